/*
 * Stand-in for AndroidImageSlider's BaseTransformer (com.daimajia.slider.library). The served
 * 1.1.5 AAR needs Picasso.with and support-v4, which can't run beside this app's Picasso and
 * androidx. Each page's position goes to onTransform.
 */
package com.daimajia.slider.library.Transformers;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public abstract class BaseTransformer implements ViewPager.PageTransformer {

    /**
     * position is 0 for the shown page, -1 one page to its left, 1 one page to its right.
     */
    protected abstract void onTransform(View view, float position);

    @Override
    public void transformPage(View page, float position) {
        onTransform(page, position);
    }
}
