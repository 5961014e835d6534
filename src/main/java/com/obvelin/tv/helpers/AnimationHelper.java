/*
 * Runs short view animations for sliding, rotating, scaling, bouncing, flipping, shaking, fading
 * and pulsing. Each method starts its animators immediately and returns. The methods that hide or
 * re-fade after a delay post to a Handler created on the calling thread, so they must be called
 * from a thread with a Looper, normally the UI thread.
 */
package com.obvelin.tv.helpers;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;

import com.obvelin.tv.R;
import com.obvelin.tv.widgets.MyBounceInterpolator;

public class AnimationHelper {

    public static void slideDownView(View v) {
        // Moving by twice the view's height puts it fully below its resting place. Visibility is
        // left unchanged.
        v.animate()
                .translationY(v.getHeight() * 2)
                .setInterpolator(new AccelerateInterpolator(2))
                .start();
    }

    public static void slideUpView(View v) {
        // The view is made visible before it slides back to translation 0, so it shows even if it
        // was hidden earlier.
        v.setVisibility(View.VISIBLE);
        v.animate()
                .translationY(0)
                .setInterpolator(new DecelerateInterpolator(2))
                .start();
    }

    public static void rotateAndShrinkView(View v) {
        // Rotates about the view's centre, one full turn every 200 ms, repeating without end.
        Animation anim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setDuration(200);

        ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(v, "scaleX", 0.2f);
        ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(v, "scaleY", 0.2f);
        scaleDownX.setDuration(400);
        scaleDownY.setDuration(400);

        v.startAnimation(anim);
        scaleDownX.start();
        scaleDownY.start();

        // Hides the view at 500 ms, 100 ms after the 400 ms shrink to 0.2 scale has finished.
        new Handler().postDelayed(() -> v.setVisibility(View.GONE), 500);
    }

    public static void rotateAndExpandView(View v) {
        v.setVisibility(View.VISIBLE);
        Animation anim = new RotateAnimation(360, 0, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // One repeat means the 200 ms turn plays twice, 400 ms in all, matching the scale-up
        // duration.
        anim.setRepeatCount(1);
        anim.setDuration(200);

        ObjectAnimator expandX = ObjectAnimator.ofFloat(v, "scaleX", 1f);
        ObjectAnimator expandY = ObjectAnimator.ofFloat(v, "scaleY", 1f);
        expandX.setDuration(400);
        expandY.setDuration(400);

        v.startAnimation(anim);
        expandX.start();
        expandY.start();
    }

    public static Animation bounceView(Context context, View v) {
        if (v == null)
            return null;

        Animation myAnim = AnimationUtils.loadAnimation(context, R.anim.bounce);
        // Passed to MyBounceInterpolator together with 5.
        double amount = 0.2;
        // This value replaces whatever duration the bounce resource declares.
        myAnim.setDuration(500);

        MyBounceInterpolator interpolator = new MyBounceInterpolator(amount, 5);
        myAnim.setInterpolator(interpolator);
        v.startAnimation(myAnim);

        return myAnim;
    }

    public static void flipView(View v) {
        // A full 360-degree turn back to 0 in 100 ms, so the view ends facing the same way it
        // started.
        ObjectAnimator anim = ObjectAnimator.ofFloat(v, "rotationY", 360, 0);
        anim.setDuration(100);
        anim.setRepeatCount(0);
        anim.start();
    }

    public static void shakeView(View v) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(v, "translationX",
                0, 5, -5, 5, -5, 3, -3, 2, -2, 0);
        anim.setDuration(150);
        anim.start();
    }

    public static void fadeView(View v) {
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(v, "alpha", 1f, .1f);
        fadeOut.setDuration(200);

        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(v, "alpha", .1f, 1f);
        fadeIn.setDuration(200);

        fadeOut.start();

        new Handler().postDelayed(new Runnable() {
            public void run() {
                // Posted at 199 ms, just before the 200 ms fade-out ends, so alpha goes down to
                // 0.1 and straight back to 1 without a pause.
                fadeIn.start();
            }
        }, 199);
    }

    public static void pulseHeart(View heart) {
        // With REVERSE, each cycle grows to 1.3x and shrinks back.
        pulseHeart(heart, 1.3f, 310, ValueAnimator.INFINITE);
    }

    public static void pulseHeart(View heart, float times, int duration, int repeatCount) {
        // With a single value per property, the animator scales from the view's current scale to
        // times.
        final ObjectAnimator likeAnimation = ObjectAnimator.ofPropertyValuesHolder(
                heart,
                PropertyValuesHolder.ofFloat("scaleX", times),
                PropertyValuesHolder.ofFloat("scaleY", times));

        likeAnimation.setDuration(duration);
        likeAnimation.setRepeatCount(repeatCount);
        likeAnimation.setRepeatMode(ValueAnimator.REVERSE);
        likeAnimation.start();
    }

    public static void animateView(Context context, int animId, View view) {
        Animation animation = AnimationUtils.loadAnimation(context, animId);
        view.startAnimation(animation);
    }
}
