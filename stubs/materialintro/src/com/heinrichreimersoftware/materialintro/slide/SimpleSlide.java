// Stand-in for material-intro's SimpleSlide (the library is not served by Maven Central), written
// from the app's callers (tools/MyIntro): a slide is a layout resource whose views named mi_title,
// mi_description and mi_image get the slide's title, description and image, on the slide's
// background colour.
package com.heinrichreimersoftware.materialintro.slide;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class SimpleSlide {

    private final int title;
    private final int description;
    private final int image;
    private final int background;
    private final int backgroundDark;
    private final int layout;

    private SimpleSlide(Builder builder) {
        title = builder.title;
        description = builder.description;
        image = builder.image;
        background = builder.background;
        backgroundDark = builder.backgroundDark;
        layout = builder.layout;
    }

    /** The colour resource of the slide's dark background, 0 when none was given. */
    public int getBackgroundDark() {
        return backgroundDark;
    }

    /** Inflates the slide's layout into a page of the given pager and fills it in. */
    public View createView(Context context, ViewGroup container) {
        View view = LayoutInflater.from(context).inflate(layout, container, false);
        TextView titleView = (TextView) view.findViewById(id(context, "mi_title"));
        TextView descriptionView = (TextView) view.findViewById(id(context, "mi_description"));
        ImageView imageView = (ImageView) view.findViewById(id(context, "mi_image"));
        if (titleView != null && title != 0) {
            titleView.setText(title);
        }
        if (descriptionView != null && description != 0) {
            descriptionView.setText(description);
        }
        if (imageView != null && image != 0) {
            imageView.setImageResource(image);
        }
        if (background != 0) {
            view.setBackgroundColor(ContextCompat.getColor(context, background));
        }
        return view;
    }

    private static int id(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static class Builder {
        private int title;
        private int description;
        private int image;
        private int background;
        private int backgroundDark;
        private int layout;

        public Builder title(int titleRes) {
            title = titleRes;
            return this;
        }

        public Builder description(int descriptionRes) {
            description = descriptionRes;
            return this;
        }

        public Builder image(int imageRes) {
            image = imageRes;
            return this;
        }

        public Builder background(int backgroundRes) {
            background = backgroundRes;
            return this;
        }

        public Builder backgroundDark(int backgroundDarkRes) {
            backgroundDark = backgroundDarkRes;
            return this;
        }

        public Builder layout(int layoutRes) {
            layout = layoutRes;
            return this;
        }

        public SimpleSlide build() {
            return new SimpleSlide(this);
        }
    }
}
