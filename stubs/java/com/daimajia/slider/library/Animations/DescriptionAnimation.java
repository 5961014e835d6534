/*
 * Stand-in for AndroidImageSlider's DescriptionAnimation (com.daimajia.slider.library). The
 * served 1.1.5 AAR needs Picasso.with and support-v4, which can't run beside this app's Picasso
 * and androidx. The description, the top-most child of the slide (drawn over its image), fades
 * and rises in when the slide appears; a slide with one view animates as a whole.
 */
package com.daimajia.slider.library.Animations;

import android.view.View;
import android.view.ViewGroup;

public class DescriptionAnimation implements BaseAnimationInterface {

    @Override
    public void onNextItemAppear(View view) {
        View description = view;
        if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 1)
            description = ((ViewGroup) view).getChildAt(((ViewGroup) view).getChildCount() - 1);
        description.setAlpha(0f);
        description.setTranslationY(description.getHeight() / 2f);
        description.animate().alpha(1f).translationY(0f).setDuration(400).start();
    }
}
