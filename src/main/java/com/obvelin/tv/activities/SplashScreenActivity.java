/*
 * Builds on the base splash screen by starting a slide-to-right animation on the rotate_image view
 * after the base onCreate runs; the animation is skipped if the layout has no such view.
 */
package com.obvelin.tv.activities;

import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.obvelin.tv.R;

public class SplashScreenActivity extends BaseSplashScreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView animImageView = findViewById(R.id.rotate_image);
        Animation aniSlide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_to_right);
        if(animImageView != null){
            animImageView.startAnimation(aniSlide);
        }
    }
}
