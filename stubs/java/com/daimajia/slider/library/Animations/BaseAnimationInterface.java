/*
 * Stand-in for AndroidImageSlider's BaseAnimationInterface (com.daimajia.slider.library). The
 * served 1.1.5 AAR needs Picasso.with and support-v4, which can't run beside this app's Picasso
 * and androidx. The slider calls it with each slide that comes into view.
 */
package com.daimajia.slider.library.Animations;

import android.view.View;

public interface BaseAnimationInterface {

    void onNextItemAppear(View view);
}
