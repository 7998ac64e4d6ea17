/*
 * Shows a three-slide introduction where the call-to-action button is the only visible button,
 * then opens MainMenu when the activity finishes. onCreate sets up the buttons, the label font and
 * the page animation before adding the slides. attachBaseContext wraps the context with
 * Calligraphy so its font handling reaches this activity's views.
 */
package com.zenlebex.hozebook.tools;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TypefaceSpan;

import com.heinrichreimersoftware.materialintro.app.IntroActivity;
import com.heinrichreimersoftware.materialintro.slide.SimpleSlide;
import com.zenlebex.hozebook.MainMenu;
import com.zenlebex.hozebook.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MyIntro extends IntroActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setButtonBackVisible(false);
        setButtonNextVisible(false);
        setButtonCtaVisible(true);
        setButtonCtaTintMode(1);
        TypefaceSpan font = null;
        // The sans-serif-medium family is only requested on Lollipop and later; older versions get
        // the "sans serif" family.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            font = new TypefaceSpan("sans-serif-medium");
        } else {
            font = new TypefaceSpan("sans serif");
        }

        SpannableString ctaLabel = SpannableString.valueOf("شروع");
        // The span runs from index 0 to the label's full length, so the whole button text uses the
        // chosen font.
        ctaLabel.setSpan(font, 0, ctaLabel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setButtonCtaLabel(ctaLabel);

        // Each slide transition takes 500 milliseconds.
        setPageScrollDuration(500);
        // android.R.interpolator.fast_out_slow_in exists only from API 21, so older devices keep
        // the library's default interpolator.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setPageScrollInterpolator(android.R.interpolator.fast_out_slow_in);
        }

        // All three slides share the slide_canteen layout and use one color for both background
        // and backgroundDark. They appear in the order they are added.
        addSlide(new SimpleSlide.Builder()
                .title(R.string.slide_1)
                .description(R.string.slide_1_sub)
                .image(R.drawable.s1)
                .background(R.color.slide_3)
                .backgroundDark(R.color.slide_3)
                .layout(R.layout.slide_canteen)
                .build());
        addSlide(new SimpleSlide.Builder()
                .title(R.string.slide_2)
                .description(R.string.slide_2_sub)
                .image(R.drawable.s2)
                .background(R.color.slide_2)
                .backgroundDark(R.color.slide_2)
                .layout(R.layout.slide_canteen)
                .build());
        addSlide(new SimpleSlide.Builder()
                .title(R.string.slide_3)
                .description(R.string.slide_3_sub)
                .image(R.drawable.s3)
                .background(R.color.slide_1)
                .backgroundDark(R.color.slide_1)
                .layout(R.layout.slide_canteen)
                .build());
    }

    /**
     * Leaving the slides returns to the main screen, which closed itself when they covered it.
     */
    @Override
    public void finish() {
        // Every call to finish(), from the button or elsewhere, starts a new MainMenu before this
        // activity closes.
        startActivity(new Intent(this, MainMenu.class));
        super.finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context here lets Calligraphy apply its fonts to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
