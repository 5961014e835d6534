/*
 * Stand-in for com.daasuu:EasingInterpolator. The artifact is not served by any registry here,
 * and ShineButton 1.0.0 builds one with Ease.QUART_OUT for its shine and click animators.
 */
package com.daasuu.ei;

import android.animation.TimeInterpolator;

public class EasingInterpolator implements TimeInterpolator {

    private final Ease ease;

    public EasingInterpolator(Ease ease) {
        this.ease = ease;
    }

    @Override
    public float getInterpolation(float input) {
        switch (ease) {
            case QUART_OUT:
            default:
                // f(t) = 1 - (1 - t)^4: fast start, slow finish. f(0) = 0, f(0.5) = 0.9375, f(1) = 1.
                float t = 1 - input;
                return 1 - t * t * t * t;
        }
    }
}
