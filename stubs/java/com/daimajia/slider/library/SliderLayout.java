/*
 * Stand-in for AndroidImageSlider's SliderLayout (com.daimajia.slider.library). The served
 * 1.1.5 AAR needs Picasso.with and support-v4, which can't run beside this app's Picasso and
 * androidx. A ViewPager of slides with a dot indicator; while shown it moves to the next slide
 * every duration, wrapping round to the first, until stopAutoCycle.
 */
package com.daimajia.slider.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.daimajia.slider.library.Animations.BaseAnimationInterface;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.Transformers.BaseTransformer;

import java.util.ArrayList;
import java.util.List;

public class SliderLayout extends FrameLayout {

    public enum Transformer {
        Default
    }

    public enum PresetIndicators {
        Center_Top
    }

    private final List<BaseSliderView> slides = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ViewPager pager;
    private PagerIndicator presetIndicator;
    private PagerIndicator indicator;
    private BaseAnimationInterface animation;
    private long duration = 4000;
    private boolean autoCycle = true;

    private final Runnable nextSlide = new Runnable() {
        @Override
        public void run() {
            if (slides.size() > 1)
                pager.setCurrentItem((pager.getCurrentItem() + 1) % slides.size(), true);
            handler.postDelayed(this, duration);
        }
    };

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        pager = new ViewPager(getContext());
        pager.setAdapter(new SlidesAdapter());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        presetIndicator = new PagerIndicator(getContext());
        addView(presetIndicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        presetIndicator.setViewPager(pager);
        indicator = presetIndicator;
    }

    public void addSlider(BaseSliderView slide) {
        slides.add(slide);
        pager.getAdapter().notifyDataSetChanged();
    }

    public void stopAutoCycle() {
        autoCycle = false;
        handler.removeCallbacks(nextSlide);
    }

    /**
     * Time each slide stays, in milliseconds.
     */
    public void setDuration(long duration) {
        this.duration = duration;
        if (autoCycle && isAttachedToWindow()) {
            handler.removeCallbacks(nextSlide);
            handler.postDelayed(nextSlide, duration);
        }
    }

    public PagerIndicator getPagerIndicator() {
        return indicator;
    }

    public void setPagerTransformer(boolean reverseDrawingOrder, BaseTransformer transformer) {
        pager.setPageTransformer(reverseDrawingOrder, transformer);
    }

    /**
     * Default is the pager's own sliding, with no transformer.
     */
    public void setPresetTransformer(Transformer transformer) {
        // The preset passed in is ignored and any transformer is cleared, whereas
        // AndroidImageSlider's setPresetTransformer applies the transformer that matches the
        // preset.
        pager.setPageTransformer(false, null);
    }

    public void setPresetIndicator(PresetIndicators presetIndicators) {
        presetIndicator.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        presetIndicator.setVisibility(View.VISIBLE);
        indicator = presetIndicator;
    }

    /**
     * The given indicator, placed anywhere in the layout, replaces the built-in one.
     */
    public void setCustomIndicator(PagerIndicator indicator) {
        presetIndicator.setVisibility(View.GONE);
        indicator.setViewPager(pager);
        this.indicator = indicator;
    }

    public void setCustomAnimation(BaseAnimationInterface animation) {
        this.animation = animation;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoCycle) {
            handler.removeCallbacks(nextSlide);
            handler.postDelayed(nextSlide, duration);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(nextSlide);
        super.onDetachedFromWindow();
    }

    private class SlidesAdapter extends PagerAdapter {

        private Object shown;

        @Override
        public int getCount() {
            return slides.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = slides.get(position).getView();
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        /**
         * Called with the page in view; a page newly in view gets the custom animation.
         */
        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            if (object != shown) {
                shown = object;
                if (animation != null)
                    animation.onNextItemAppear((View) object);
            }
        }
    }
}
