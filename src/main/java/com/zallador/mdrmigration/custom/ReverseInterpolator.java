package com.zallador.mdrmigration.custom;

import android.view.animation.Interpolator;

/**
 * Runs an animation backwards: input 0 gives 1 and input 1 gives 0.
 */
public class ReverseInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float input) {
        // For example, 0.25 gives 0.75, so the animation ends where it would start.
        return 1.0f - input;
    }
}
