/*
 * Lets the user drag one child, the view with id container_traces_images, inside this
 * RelativeLayout by handing touches to a ViewDragHelper. onInterceptTouchEvent resets the helper
 * on down or cancel and then asks it whether to take over the gesture, and onTouchEvent passes
 * every event to it. The inner callback picks which child may be captured and clamps where it can
 * go. Horizontally that is between the left padding and the right edge. Vertically it runs from
 * topLimit down to a lower bound that interval pushes past the layout's bottom.
 */
package com.lanbetro.tv.Carcam.ui.view.layout;

import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.DensityUtil;

public class TraceImageContainer extends RelativeLayout{
    private final String TAG="mTraceImagesContainer";
    private ViewDragHelper mDragHelper;
    private Context ctx;

    // 内容区域能够往上滑的边界值
    private int interval;
    /**
     * Smallest top offset the captured view may reach, 50 dp converted to pixels in init.
     */
    private int topLimit;

    public TraceImageContainer(Context context) {
        super(context);
        init(context);
    }

    public TraceImageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TraceImageContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * All three constructors share this, so the limits and the helper exist before any touch
     * arrives; sensitivity 1.0f gives ViewDragHelper's normal touch slop.
     */
    private void init(Context context){
        this.ctx = context;
        // Lets the child's top sink 400 dp below the point where its bottom would line up with
        // this layout's bottom.
        interval= DensityUtil.dip2px( ctx , 400 );
        topLimit= DensityUtil.dip2px( ctx , 50 );
        mDragHelper = ViewDragHelper.create(this, 1.0f, new ViewDragCallback());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_CANCEL:
                // Cancelling on each new down clears any half-tracked drag, so the helper starts
                // every touch sequence fresh.
                mDragHelper.cancel();
                Log.e(TAG, "onInterceptTouchEvent : ACTION_CANCEL  ACTION_DOWN");
                break;
        }

        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mDragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming here, which the helper needs in
        // order to keep tracking the drag.
        return true;
    }

    private class ViewDragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View view, int pointerId) {
            if (view.getId() == R.id.container_traces_images) {
                Log.e(TAG, "trigger yes");
            } else {
                Log.e(TAG, "trigger no");
            }
            // Only the child with this id can be captured; every other child stays where it is.
            return view.getId() == R.id.container_traces_images;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            System.out.println("left = " + left + ", dx = " + dx);
            // Keeps left between the left padding and width minus child width; with width 1000 px,
            // child 800 px and padding 0, left is held within 0..200. The right bound does not
            // subtract right padding.
            if (getPaddingLeft() > left) {
                left = getPaddingLeft();
            } else if ((getWidth() - child.getWidth()) < left) {
                left = getWidth() - child.getWidth();
            }
            return left;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Example at density 3: height 1200 px, child 1000 px and interval 1200 px keep top
            // between 150 and 1400. Because of the <= check, a top equal to topLimit is also
            // reassigned, to the same value.
            if (top <= topLimit) {
                top = topLimit;
            } else if ((getHeight() - child.getHeight() + interval) < top) {
                Log.e(TAG, "less than top");
                top = getHeight() - child.getHeight() + interval;
            } else {
                Log.e(TAG, "clampViewPositionVertical : " + top);
            }
            return top;
        }

        @Override
        public void onViewDragStateChanged(int state) {
            switch(state) {
                case ViewDragHelper.STATE_IDLE:
                    Log.e(TAG, "STATE_IDLE");
                    break;
                case ViewDragHelper.STATE_SETTLING:
                    Log.e(TAG, "STATE_SETTLING");
                    break;
            }
            super.onViewDragStateChanged(state);
        }
    }
}
