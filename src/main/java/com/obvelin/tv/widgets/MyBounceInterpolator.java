package com.obvelin.tv.widgets;

import android.view.animation.Interpolator;

public class MyBounceInterpolator implements Interpolator {

    //The amplitude is by default set to 1, which is the normal amplitude. To
    // increase the bounciness of the animation, you can increase this value.

    //The frequency is by default set to 10. You can decrease this value to increase
    // the starting momentum of the animation. You can do this with an increased
    // amplitude value or by itself to get an increased starting momentum.

    double mAmplitude = 1;
    double mFrequency = 10;

    public MyBounceInterpolator(double amplitude, double frequency) {
        mAmplitude = amplitude;
        mFrequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        // f(t) = 1 - e^(-t/amplitude) * cos(frequency*t). f(0) is 0 and f settles toward 1. With
        // amplitude 1, frequency 10 and t=1, f is about 1.31, an overshoot. Amplitude must not be
        // zero.
        return (float) (-1 * Math.pow(Math.E, -time/ mAmplitude) *
                Math.cos(mFrequency * time) + 1);
    }
}
