/*
 * Lays every adapter item out in one row and scrolls the row by a single pixel offset. A
 * GestureDetector turns drags into changes of mOffsetX, clamped to the mMaxX that onLayout works
 * out from the row's total width. It also turns single taps into tapItem calls by hit-testing the
 * children. rebuild creates one view per item, with no recycling, on setAdapter and on every data
 * change the observer reports.
 */
package com.lanbetro.tv.Carcam.ui.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向排列的列表：项从左到右排开，可左右拖动；点一项时同时通知点击和选中监听
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    /**
     * How far the row is scrolled left, in px, from 0 to mMaxX.
     */
    private int mOffsetX;
    /**
     * Largest useful offset, set by onLayout. It is 0 before the first layout, which blocks
     * scrolling until then.
     */
    private int mMaxX;
    private final GestureDetector mGesture;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event keeps the rest of the gesture coming to this view.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // GestureDetector reports dx as old x minus new x, so dragging left gives a
                // positive dx and raises the offset, which moves the row left.
                mOffsetX = Math.max(0, Math.min(mMaxX, mOffsetX + (int) dx));
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Children are already shifted by the offset, so their bounds match tap
                // coordinates directly. The child index equals the adapter position because
                // rebuild adds items in order.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
                            && e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
                        tapItem(child, i);
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /** 点中第 position 项：先点击监听，再选中监听 */
    void tapItem(View child, int position) {
        // Children exist only when there is an adapter, so mAdapter is set whenever a tap reaches
        // here.
        long id = mAdapter.getItemId(position);
        if (getOnItemClickListener() != null) {
            getOnItemClickListener().onItemClick(this, child, position, id);
        }
        if (getOnItemSelectedListener() != null) {
            getOnItemSelectedListener().onItemSelected(this, child, position, id);
        }
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter is detached first so its later changes no longer rebuild this view.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        mOffsetX = 0;
        rebuild();
    }

    private void rebuild() {
        // Adding and removing in layout skips a layout request per child; the single requestLayout
        // below covers the whole rebuild.
        removeAllViewsInLayout();
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                View child = mAdapter.getView(i, null, this);
                LayoutParams lp = child.getLayoutParams();
                if (lp == null) {
                    lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                addViewInLayout(child, -1, lp, true);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        // Each child may be as tall as this view allows, or any height when the parent sets no
        // limit. Widths are unconstrained, so each item keeps its natural width.
        int childHeightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
            height = Math.max(height, child.getMeasuredHeight());
        }
        // An exact height is kept; otherwise the tallest child sets the height. The width always
        // takes the spec's size.
        int h = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : height;
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = -mOffsetX;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        // x + mOffsetX is the row's total width, so five 200 px items in a 600 px view give mMaxX
        // 400. A row narrower than the view gives 0.
        mMaxX = Math.max(0, x + mOffsetX - (r - l));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGesture.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
