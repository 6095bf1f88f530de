// Stand-in for SwipeLayout (com.daimajia.swipe): a plain FrameLayout whose open/close only tell the listeners.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeLayout extends FrameLayout {

    public enum ShowMode {
        LayDown, PullOut
    }

    private final List<SimpleSwipeListener> listeners = new ArrayList<SimpleSwipeListener>();
    private ShowMode showMode = ShowMode.PullOut;
    private boolean opened;

    public SwipeLayout(Context context) {
        super(context);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
    }

    public void addSwipeListener(SimpleSwipeListener l) {
        listeners.add(l);
    }

    public void open(boolean smooth) {
        if (!opened) {
            opened = true;
            for (SimpleSwipeListener l : new ArrayList<SimpleSwipeListener>(listeners)) {
                l.onStartOpen(this);
            }
        }
    }

    public void close(boolean smooth) {
        if (opened) {
            opened = false;
            for (SimpleSwipeListener l : new ArrayList<SimpleSwipeListener>(listeners)) {
                l.onStartClose(this);
            }
        }
    }
}
