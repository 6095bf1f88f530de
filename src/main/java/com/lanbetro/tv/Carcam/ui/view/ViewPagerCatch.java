/*
 * Passes touches to ViewPager but catches IllegalArgumentException and
 * ArrayIndexOutOfBoundsException from dispatch, so such an event is reported as not handled
 * instead of crashing.
 */
package com.lanbetro.tv.Carcam.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewPagerCatch extends ViewPager {
    public ViewPagerCatch(Context context) {
        super(context);
    }

    public ViewPagerCatch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            return super.dispatchTouchEvent(ev);
        } catch (IllegalArgumentException e) {
        } catch (ArrayIndexOutOfBoundsException e) {
        }
        // Reached only after a caught exception; false tells the parent that the event was not
        // consumed.
        return false;
    }
}
