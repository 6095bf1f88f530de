// Stand-in for SwipeLayout (com.daimajia.swipe): listener with empty callbacks.
package com.daimajia.swipe;

public class SimpleSwipeListener {
    public void onStartOpen(SwipeLayout layout) {
    }

    public void onStartClose(SwipeLayout layout) {
    }
}
