package com.lormevio.ui;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Counts a number from one value to another over the animation's duration, reporting each
 * current value to its listener (the view it runs on is not transformed).
 */
public class NumberAnimation extends Animation {

    /**
     * Told the current value on every animation frame.
     */
    public interface AnimationListener {
        void onAnimation(float proportion);
    }

    private final float mFrom;
    private final float mTo;
    private final AnimationListener mListener;

    public NumberAnimation(float from, float to, AnimationListener listener) {
        mFrom = from;
        mTo = to;
        mListener = listener;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        mListener.onAnimation(mFrom + (mTo - mFrom) * interpolatedTime);
    }
}
