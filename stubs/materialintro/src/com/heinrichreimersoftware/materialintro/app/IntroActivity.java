// Stand-in for material-intro's IntroActivity (the library is not served by Maven Central), written
// from the app's callers (tools/MyIntro, activitys/MainIntroActivity): the slides are pages of a
// ViewPager built in code, under it a bar with back, call-to-action and next buttons. Back and next
// move one slide; the call-to-action button finishes the intro.
package com.heinrichreimersoftware.materialintro.app;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.heinrichreimersoftware.materialintro.slide.SimpleSlide;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class IntroActivity extends AppCompatActivity {

    /** Tint mode that colours the call-to-action label; any other mode colours its background. */
    private static final int TINT_TEXT = 1;

    private final List<SimpleSlide> slides = new ArrayList<>();
    private ViewPager pager;
    private Button buttonBack;
    private Button buttonNext;
    private Button buttonCta;
    private int ctaTintMode;
    private int scrollDuration = -1;
    private Interpolator scrollInterpolator;

    private final PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return slides.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is a plain view the slide builds here, so nothing keeps its state across a
            // screen rebuild; the real material-intro library shows each slide as a fragment
            // instead.
            View page = slides.get(position).createView(IntroActivity.this, container);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pager = new ViewPager(this);
        pager.setId(ViewCompat.generateViewId());
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tintCta();
            }
        });

        buttonBack = new AppCompatButton(this);
        buttonBack.setText("قبلی");
        buttonNext = new AppCompatButton(this);
        buttonNext.setText("بعدی");
        buttonCta = new AppCompatButton(this);
        buttonCta.setText("شروع");
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == buttonCta) {
                    finish();
                } else {
                    // ViewPager keeps the index inside the slides.
                    pager.setCurrentItem(pager.getCurrentItem() + (v == buttonNext ? 1 : -1), true);
                }
            }
        };
        buttonBack.setOnClickListener(onClick);
        buttonNext.setOnClickListener(onClick);
        buttonCta.setOnClickListener(onClick);

        LinearLayout bar = new LinearLayout(this);
        bar.addView(buttonBack);
        bar.addView(buttonCta, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(buttonNext);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    public void addSlide(SimpleSlide slide) {
        slides.add(slide);
        adapter.notifyDataSetChanged();
        tintCta();
    }

    public void setButtonBackVisible(boolean visible) {
        buttonBack.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setButtonNextVisible(boolean visible) {
        buttonNext.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setButtonCtaVisible(boolean visible) {
        buttonCta.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setButtonCtaLabel(CharSequence label) {
        buttonCta.setText(label);
    }

    /** 1 tints the call-to-action label with the slide's dark colour, other values its background. */
    public void setButtonCtaTintMode(int tintMode) {
        ctaTintMode = tintMode;
        tintCta();
    }

    public void setPageScrollDuration(long duration) {
        scrollDuration = (int) duration;
        installScroller();
    }

    public void setPageScrollInterpolator(int interpolatorRes) {
        scrollInterpolator = AnimationUtils.loadInterpolator(this, interpolatorRes);
        installScroller();
    }

    private void tintCta() {
        if (slides.isEmpty() || slides.get(pager.getCurrentItem()).getBackgroundDark() == 0) {
            return;
        }
        int color = ContextCompat.getColor(this, slides.get(pager.getCurrentItem()).getBackgroundDark());
        if (ctaTintMode == TINT_TEXT) {
            buttonCta.setTextColor(color);
        } else {
            ViewCompat.setBackgroundTintList(buttonCta, ColorStateList.valueOf(color));
        }
    }

    /** ViewPager has no setter for its page scroller, so the field is replaced. */
    private void installScroller() {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(pager, new PageScroller());
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Scrolls pages with the chosen interpolator and, when one was set, the chosen duration. */
    private class PageScroller extends Scroller {
        PageScroller() {
            super(IntroActivity.this, scrollInterpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, scrollDuration >= 0 ? scrollDuration : duration);
        }
    }
}
