/*
 * Moves its first child down as the user drags from the top, and reports the drag to a listener.
 * onInterceptTouchEvent takes the gesture from the child once the finger has moved down past the
 * touch slop while the child cannot scroll up. onTouchEvent then moves the child and sets the
 * state from the offset. On release, it either holds the child at the refresh distance and reports
 * a refresh, or sends the child back and may report a load. headerState and headerOffset are the
 * state these steps share.
 */
package com.lanbetro.tv.Carcam.ui.view.xrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Pull-to-refresh container: pulling its content down from the top past a threshold and letting
 * go starts a refresh, reported to the listener until stopRefresh is called.
 */
public class XRefreshView extends LinearLayout {

    public interface XRefreshViewListener {
        void onRefresh();

        void onLoadMore(boolean isSlience);

        /** direction > 0 when the content was pulled down. */
        void onRelease(float direction);

        void onHeaderMove(double headerMovePercent, int offsetY);
    }

    /** Pull distance, in pixels before damping, that arms a refresh. */
    private static final int REFRESH_DISTANCE_DP = 60;
    private static final float OFFSET_RADIO = 1.8f;

    private XRefreshViewListener listener;
    /**
     * The state is NORMAL when idle or below the threshold, READY once the offset reaches
     * refreshDistance, and REFRESHING from release until stopRefresh.
     */
    private XRefreshViewState headerState = XRefreshViewState.STATE_NORMAL;
    private boolean forbidRefresh = false;
    private boolean pullLoadEnable = false;
    private boolean loadingMore = false;
    /**
     * Stays -1 until a running refresh has been stopped, then holds the wall-clock milliseconds of
     * that stop.
     */
    private long lastRefreshTime = -1;
    private float lastY = -1;
    /**
     * Holds the raw Y at ACTION_DOWN. Both interception and release direction are measured from
     * it, not from the last move.
     */
    private float downY = -1;
    /**
     * Holds the child's current translation in pixels, which is never negative; moveContent keeps
     * it in step with the view.
     */
    private int headerOffset = 0;
    private int touchSlop;
    private int refreshDistance;

    public XRefreshView(Context context) {
        this(context, null);
    }

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // This is 60 dp in pixels, for example 120 px at density 2.0. It is compared with the
        // damped offset.
        refreshDistance = (int) (REFRESH_DISTANCE_DP * context.getResources().getDisplayMetrics().density);
    }

    public void setXRefreshViewListener(XRefreshViewListener listener) {
        this.listener = listener;
    }

    /** While true, pulling does nothing (e.g. during a multi-selection). */
    public void setZForbidenRefresh(boolean forbid) {
        this.forbidRefresh = forbid;
    }

    public void setPullLoadEnable(boolean enable) {
        this.pullLoadEnable = enable;
    }

    public long getLastRefreshTime() {
        return lastRefreshTime;
    }

    public XRefreshViewState getHeaderState() {
        return headerState;
    }

    public void stopRefresh() {
        // The time is recorded only when a refresh was running, so stopping an idle view keeps the
        // earlier time.
        if (headerState == XRefreshViewState.STATE_REFRESHING) {
            lastRefreshTime = System.currentTimeMillis();
        }
        headerState = XRefreshViewState.STATE_NORMAL;
        // The child jumps straight back to offset 0, with no animation.
        moveContent(0);
    }

    public void stopLoadMore() {
        // Clears the flag that blocks a second onLoadMore; until this call, further upward
        // releases report no load.
        loadingMore = false;
    }

    private String hint;
    private int hintProgress;
    private boolean hintBarHidden = true;
    private boolean hintTextVisible = false;

    /** Text of the hint bar (e.g. the sync progress "n/m"). */
    public void zUpdateHint(String hint) {
        this.hint = hint;
    }

    public String getZHint() {
        return hint;
    }

    /** Progress 0..100 of the item being synced, shown in the hint bar. */
    public void ZUpdateProgress(int progress) {
        this.hintProgress = progress;
    }

    public void ZSetHideHintBar(boolean hide) {
        this.hintBarHidden = hide;
    }

    public void ZSetHintTextViewVisibility(boolean visible) {
        this.hintTextVisible = visible;
    }

    private View content() {
        // Only the first child is moved and checked for scrolling; any other children are ignored.
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private boolean contentAtTop() {
        View child = content();
        // With no child, the layout counts as being at the top, so a pull is still allowed.
        return child == null || !child.canScrollVertically(-1);
    }

    private boolean contentAtBottom() {
        View child = content();
        return child == null || !child.canScrollVertically(1);
    }

    private boolean canPull() {
        // A pull does nothing while pulling is forbidden or while a refresh is still showing.
        return !forbidRefresh && headerState != XRefreshViewState.STATE_REFRESHING;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Both marks are reset on every down, so a new gesture starts with zero delta.
                downY = lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getRawY() - downY;
                // Total travel from the down point must exceed the slop. With a 16 px slop, a 20
                // px downward drag takes the gesture from the child; shorter or upward moves stay
                // with the child.
                if (dy > touchSlop && canPull() && contentAtTop()) {
                    // lastY moves to the point where the gesture is taken, so the pull counts only
                    // the distance beyond it.
                    lastY = ev.getRawY();
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getRawY();
                // Claiming the down event makes sure this view receives the rest of the gesture
                // when no child takes it.
                return true;
            case MotionEvent.ACTION_MOVE: {
                // lastY is -1 after a release, so the first move of the next gesture seeds it
                // here.
                if (lastY == -1) lastY = ev.getRawY();
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // An open header follows moves in both directions. A closed header opens only on a
                // downward move with the child at the top.
                if (canPull() && (headerOffset > 0 || (dy > 0 && contentAtTop()))) {
                    // The move is damped and clamped. From offset 50, a 36 px move down gives 50 +
                    // 20 = 70, and a large move up stops at 0.
                    moveContent(Math.max(0, headerOffset + (int) (dy / OFFSET_RADIO)));
                    // Going back below the threshold before release returns the state to NORMAL.
                    headerState = headerOffset >= refreshDistance
                            ? XRefreshViewState.STATE_READY : XRefreshViewState.STATE_NORMAL;
                    if (listener != null) {
                        // The percent is 1.0 at the threshold. For example, 60 px of offset over a
                        // 120 px distance reports 0.5.
                        listener.onHeaderMove((double) headerOffset / refreshDistance, headerOffset);
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // The value is positive when the finger ends below where it went down, and
                // negative for an upward swipe.
                float direction = ev.getRawY() - downY;
                lastY = -1;
                if (listener != null) listener.onRelease(direction);
                if (headerState == XRefreshViewState.STATE_READY) {
                    headerState = XRefreshViewState.STATE_REFRESHING;
                    // The child is held at exactly the threshold while the refresh runs.
                    moveContent(refreshDistance);
                    if (listener != null) listener.onRefresh();
                } else if (headerState != XRefreshViewState.STATE_REFRESHING) {
                    moveContent(0);
                    // A load needs an upward swipe that ends with the child at its bottom. It
                    // fires only once until stopLoadMore.
                    if (pullLoadEnable && !loadingMore && direction < 0 && contentAtBottom()) {
                        loadingMore = true;
                        if (listener != null) listener.onLoadMore(false);
                    }
                }
                return true;
            }
        }
        return super.onTouchEvent(ev);
    }

    private void moveContent(int offset) {
        headerOffset = offset;
        View child = content();
        // Translation moves only the drawing; the child's layout bounds stay where they were.
        if (child != null) child.setTranslationY(offset);
    }
}
