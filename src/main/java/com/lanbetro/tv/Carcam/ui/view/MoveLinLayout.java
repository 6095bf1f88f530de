/*
 * Moves itself with translationX as the finger drags, clamped to travel, and reports a fraction
 * only on release, not while moving. setIsTouch(false) hands touches to LinearLayout's own
 * handling instead.
 */
package com.lanbetro.tv.Carcam.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The clip selector laid over the thumbnail strip: dragged sideways within its parent, it reports
 * its position as a fraction from 0 (left end) to 1 (right end).
 */
public class MoveLinLayout extends LinearLayout {

    public interface MoveSeekListenner {
        void setOnSeekbarListenner(double progress);
    }

    private MoveSeekListenner listenner;
    private boolean isTouch = true;
    private float lastX;

    public MoveLinLayout(Context context) {
        super(context);
    }

    public MoveLinLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListenner(MoveSeekListenner listenner) {
        this.listenner = listenner;
    }

    public void setIsTouch(boolean isTouch) {
        this.isTouch = isTouch;
    }

    /** Room the selector can travel in: the parent's width less its own. */
    private int travel() {
        View parent = (View) getParent();
        if (parent == null) return 0;
        return Math.max(0, parent.getWidth() - getWidth());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isTouch) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen x is used because the view itself moves, and a view-relative x would
                // shift with each translation.
                lastX = event.getRawX();
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getRawX() - lastX;
                lastX = event.getRawX();
                int travel = travel();
                // The clamp keeps the selector inside the parent on both sides.
                float x = Math.max(0, Math.min(travel, getTranslationX() + dx));
                setTranslationX(x);
                return true;
            }
            case MotionEvent.ACTION_UP: {
                int travel = travel();
                if (listenner != null) {
                    // For example, a 1000 px parent and a 200 px selector give a travel of 800,
                    // and a translation of 400 reports 0.5. A selector as wide as its parent
                    // reports 0 instead of dividing by zero.
                    listenner.setOnSeekbarListenner(travel == 0 ? 0 : getTranslationX() / travel);
                }
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
