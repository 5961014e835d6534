/*
 * Stand-in for AndroidImageSlider's BaseSliderView (com.daimajia.slider.library). The served
 * 1.1.5 AAR needs Picasso.with and support-v4, which can't run beside this app's Picasso and
 * androidx. A slide carries a bundle of data and makes the view the slider shows.
 */
package com.daimajia.slider.library.SliderTypes;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

public abstract class BaseSliderView {

    private final Context context;
    private Bundle bundle;

    protected BaseSliderView(Context context) {
        this.context = context;
    }

    public BaseSliderView bundle(Bundle bundle) {
        this.bundle = bundle;
        return this;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public Context getContext() {
        return context;
    }

    public abstract View getView();
}
