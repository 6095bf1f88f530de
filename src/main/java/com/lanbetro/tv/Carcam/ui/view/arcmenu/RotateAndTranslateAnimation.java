/*
 * initialize records the view's centre as the pivot, and applyTransformation builds each frame's
 * matrix from the interpolated offsets and angle. The pivot is therefore valid only after
 * initialize has run.
 */
package com.lanbetro.tv.Carcam.ui.view.arcmenu;

import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Moves a view by (fromXDelta..toXDelta, fromYDelta..toYDelta) pixels while turning it from
 * fromDegrees to toDegrees about its centre.
 */
public class RotateAndTranslateAnimation extends Animation {
    private final float mFromXDelta;
    private final float mToXDelta;
    private final float mFromYDelta;
    private final float mToYDelta;
    private final float mFromDegrees;
    private final float mToDegrees;
    private float mPivotX;
    private float mPivotY;

    public RotateAndTranslateAnimation(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta,
                                       float fromDegrees, float toDegrees) {
        mFromXDelta = fromXDelta;
        mToXDelta = toXDelta;
        mFromYDelta = fromYDelta;
        mToYDelta = toYDelta;
        mFromDegrees = fromDegrees;
        mToDegrees = toDegrees;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        mPivotX = width / 2f;
        mPivotY = height / 2f;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Each value is a linear blend between its from and to values; for example, 0 to 360
        // degrees at time 0.25 gives 90.
        float dx = mFromXDelta + (mToXDelta - mFromXDelta) * interpolatedTime;
        float dy = mFromYDelta + (mToYDelta - mFromYDelta) * interpolatedTime;
        float degrees = mFromDegrees + (mToDegrees - mFromDegrees) * interpolatedTime;
        Matrix matrix = t.getMatrix();
        if (degrees != 0) {
            // setRotate replaces the whole matrix, and reset does the same at zero degrees, so no
            // earlier frame's values carry over.
            matrix.setRotate(degrees, mPivotX, mPivotY);
        } else {
            matrix.reset();
        }
        // The shift is applied after the turn, so the view rotates about its own centre and that
        // centre then moves by dx, dy.
        matrix.postTranslate(dx, dy);
    }
}
