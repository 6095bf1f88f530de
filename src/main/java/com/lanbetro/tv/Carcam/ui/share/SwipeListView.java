/*
 * A ListView whose rows slide left to reveal a right-hand panel mRightViewWidth pixels wide.
 * onInterceptTouchEvent records where each gesture starts and which row it hit, keeping the row of
 * the previous gesture in mPreItemView. onTouchEvent fixes the drag direction once the finger has
 * moved far enough, drags the row with scrollTo, and on release animates it open with showRight or
 * leaves it. An open panel is closed by hiddenRight when another row is touched, a vertical move
 * starts, or the row is tapped left of the panel. Each open or close runs on a new MoveHandler
 * that posts itself a message every mDurationStep ms, and scroll-idle events go to an optional
 * listener.
 */
package com.lanbetro.tv.Carcam.ui.share;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class SwipeListView extends ListView implements AbsListView.OnScrollListener {
	
	private final String TAG = "SwipeListView";

	private float mFirstX;
	private float mFirstY;

	private boolean mIsShown;

	/**
	 * Null until the current gesture's direction is decided; then true for horizontal and false
	 * for vertical.
	 */
	private Boolean mIsHorizontal;

	/**
	 * Row hit by the previous gesture; onTouchEvent compares it with mCurrentItemView to tell
	 * whether the open panel belongs to the row now touched.
	 */
	private View mPreItemView;
	private View mCurrentItemView;

	/**
	 * Width of the hidden panel in pixels, and so also the scrollX a row reaches when fully open.
	 */
	private int mRightViewWidth = 300;

	/**
	 * Animation length and tick in ms, so a full move takes about mDuration / mDurationStep = 10
	 * ticks.
	 */
	private final int mDuration = 100;
	private final int mDurationStep = 10;

	public SwipeListView(Context context) {
		super(context);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		float y = ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Log.e(TAG, "onInterceptTouchEvent : ACTION_DOWN");
			// Reset on every new gesture so that onTouchEvent judges the direction afresh.
			mIsHorizontal = null;
			mFirstX = x;
			mFirstY = y;
			int motionPosition = pointToPosition((int) mFirstX, (int) mFirstY);
			// Outside any row pointToPosition returns -1, and then both row references keep their
			// old values.
			if (motionPosition >= 0) {
				// Children exist only for visible rows, so the child index is the adapter position
				// minus the first visible position.
				View currentItemView = getChildAt(motionPosition
						- getFirstVisiblePosition());
				mPreItemView = mCurrentItemView;
				mCurrentItemView = currentItemView;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			Log.e(TAG, "onInterceptTouchEvent : ACTION_UP ：ACTION_CANCEL");
			if (mIsShown
					&& (mPreItemView != mCurrentItemView || isHitCurItemLeft(x))) {
				System.out.println("1---> hiddenRight");
				Log.e(TAG, "情况一");
				hiddenRight(mPreItemView);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			Log.e(TAG, "onInterceptTouchEvent : ACTION_MOVE");
			float dx = x - mFirstX;
			float dy = y - mFirstY;
			// Takes over the gesture only after at least 5 px on both axes; for example dx=20,
			// dy=2 does not qualify here and is left to super.
			if (Math.abs(dx) >= 5 && Math.abs(dy) >= 5) {
				return true;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	private boolean isHitCurItemLeft(float x) {
		// True when x lies left of the panel; for example, with a width of 1080 and a panel of 300
		// this means x < 780.
		if (x < getWidth() - mRightViewWidth) {
			return true;
		}
		return false;
	}

	private boolean judgeScrollDirection(float dx, float dy) {
		boolean canJudge = true;

		// A direction is fixed only past 30 px and when that axis is more than twice the other:
		// dx=40, dy=15 is horizontal, while dx=40, dy=25 stays undecided.
		if (Math.abs(dx) > 30 && Math.abs(dx) > (Math.abs(dy) * 2)) {
			mIsHorizontal = true;
		} else if (Math.abs(dy) > 30 && Math.abs(dy) > (Math.abs(dx) * 2)) {
			mIsHorizontal = false;
		} else {
			canJudge = false;
		}

		return canJudge;
	}

	/**
	 * Returns false for a gesture starting on a footer row while footers may not swipe; footer
	 * positions are the last getFooterViewsCount() of getCount().
	 */
	private boolean judgeFooterView(float x, float y) {
		if (!mIsFooterCanSwipe) {
			int pos = pointToPosition((int) x, (int) y);
			if (pos >= getCount() - getFooterViewsCount()) {
				return false;
			}
		}
		return true;
	}

	private boolean judgeHeaderView(float x, float y) {
		if (!mIsHeaderCanSwipe) {
			int pos = pointToPosition((int) x, (int) y);
			if (pos >= 0 && pos < getHeaderViewsCount()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean ret = true;
		float x = ev.getX();
		float y = ev.getY();
		
		// Rows that may not swipe get plain list handling; the check uses the gesture's start
		// point, not the current one.
		if(!judgeFooterView(mFirstX, mFirstY) || !judgeHeaderView(mFirstX, mFirstY)) {
			ret = super.onTouchEvent(ev);
			return ret;
		}
		
		switch (ev.getAction()) {

		case MotionEvent.ACTION_DOWN:
			Log.e(TAG, "onTouch : ACTION_DOWN");
			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			Log.e(TAG, "onTouch : ACTION_UP : ACTION_CANCEL");
			clearPressedState();
			// Any open panel is closed first; if the drag qualifies, the current row is opened
			// again just below.
			if (mIsShown) {
				Log.e(TAG, "情况四");
				hiddenRight(mPreItemView);
			}
			// Opens the panel after a leftward drag of more than half its width (more than 150 px
			// for 300), then sends super a cancel so the release is not taken as a click.
			if (mIsHorizontal != null && mIsHorizontal) {
				if (mFirstX - x > mRightViewWidth / 2) {
					showRight(mCurrentItemView);
				} else {
					Log.e(TAG, "情况五");
				}
				MotionEvent cancelEvent = MotionEvent.obtain(ev);
				cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancelEvent);
				return ret;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = x - mFirstX;
			float dy = y - mFirstY;

			// The direction is judged only once per gesture; until it can be, moves pass to super.
			if (mIsHorizontal == null) {
				if (!judgeScrollDirection(dx, dy)) {
					break;
				}
			}

			if (mIsHorizontal) {
				if (mIsShown && mPreItemView != mCurrentItemView) {
					Log.e(TAG, "情况二");
					hiddenRight(mPreItemView);
				}
				// For a row that is already open, dx is shifted by the panel width so the drag
				// goes on from the open position; for example dx=+100 becomes -200.
				if (mIsShown && mPreItemView == mCurrentItemView) {
					dx -= mRightViewWidth;
				}
				// Only leftward drags within the panel width move the row; the negated dx gives a
				// positive scrollX, which shifts the content left.
				if (dx < 0 && dx > -mRightViewWidth) {
					if (mCurrentItemView != null) {
						mCurrentItemView.scrollTo(-(int) dx, 0);
					}
				}
				// Returning here keeps the list from scrolling vertically while a row is dragged
				// sideways.
				return ret;
			} else {
				if (mIsShown) {
					Log.e(TAG, "情况三");
					hiddenRight(mPreItemView);
				}
			}
			break;
		}
		
		ret = super.onTouchEvent(ev);
		return ret;

	}

	/**
	 * Clears the highlight that the drag would otherwise leave on the touched row and on the list.
	 */
	private void clearPressedState() {
		if (mCurrentItemView != null) {
			mCurrentItemView.setPressed(false);
			setPressed(false);
			refreshDrawableState();
		}
	}

	@SuppressLint("HandlerLeak")
	class MoveHandler extends Handler {
		View view;
		int fromX;
		int toX;
		int stepX = 0;	
		private boolean mIsInAnimation = false;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			boolean finish = false;
			if (stepX == 0) {// init data
				if (mIsInAnimation) {
					return;
				}
				mIsInAnimation = true;
				view = (View) msg.obj;
				fromX = msg.arg1;
				toX = msg.arg2;
				//计算步长，保证时间一定，步长会变化
				stepX = (int) ((toX - fromX) * mDurationStep * 1.0 / mDuration);
				if (stepX < 0 && stepX > -1) {
					stepX = -1;
				} else if (stepX > 0 && stepX < 1) {
					stepX = 1;
				}
				//边际情况，直接滚动
				if (Math.abs(toX - fromX) < 10) {
					Log.e(TAG, "Just Scroll");
					view.scrollTo(toX, 0);
					animatioOver();
					return;
				}
			}
			fromX += stepX;
			
			// Overshooting ends the run and snaps to toX; going 300 to 0 by -30 reaches 0, then
			// the next tick gives -30, which finishes at 0.
			if ((stepX > 0 && fromX > toX)
					|| (stepX < 0 && fromX < toX)) {
				finish = true;
			}
			if (finish) {
				fromX = toX;
			}
			view.scrollTo(fromX, 0);
			invalidate();
			if (!finish) {
				this.sendEmptyMessageDelayed(0, mDurationStep);

			} else {
				animatioOver();
			}

		}
		
		//一些最终处理
		private void animatioOver() {
			mIsInAnimation = false;
			stepX = 0;
		}
	}

	/**
	 * Each call builds its own MoveHandler, so rows animate with separate state; mIsShown is set
	 * at once, before the animation ends.
	 */
	private void showRight(View view) {
		if (view != null) {
			MoveHandler handler = new MoveHandler();
			Message msg = handler.obtainMessage();
			msg.obj = view;
			msg.arg1 = view.getScrollX();
			msg.arg2 = mRightViewWidth;
			msg.sendToTarget();
			mIsShown = true;
		}
	}

	public View getmCurrentItemView() {
		return mCurrentItemView;
	}

	/**
	 * Animates the given view's scrollX back to 0, and does nothing before any row has been
	 * touched.
	 */
	public void hiddenRight(View view) {
		Log.e(TAG, "hiddenRight");
		if (mCurrentItemView != null && view != null) {
			MoveHandler handler = new MoveHandler();
			Message msg = handler.obtainMessage();
			msg.obj = view;
			msg.arg1 = view.getScrollX();
			msg.arg2 = 0;
			msg.sendToTarget();
			mIsShown = false;
		}
	}

	/**
	 * Makes this view its own scroll listener and forwards only SCROLL_STATE_IDLE to the given
	 * listener.
	 */
	public void setzOnScrollStateChangedListener(ZOnScrollStateChangedListener zOnScrollStateChangedListener) {
		this.zOnScrollStateChangedListener = zOnScrollStateChangedListener;
		super.setOnScrollListener(this);
	}

	private ZOnScrollStateChangedListener zOnScrollStateChangedListener;

	public interface ZOnScrollStateChangedListener{
		void onScrollStateChanged(AbsListView view, int scrollState);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}
	/**
	 * The listener passed in is ignored, so this view stays registered as its own scroll listener.
	 */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		super.setOnScrollListener(this);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		// 当不滚动时
		case OnScrollListener.SCROLL_STATE_IDLE:
			if(zOnScrollStateChangedListener!=null) {
				zOnScrollStateChangedListener.onScrollStateChanged(view,scrollState);
			}
			break;
		// 正在滚动时
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			break;
		// 手指抬起但是还在滚动时
		case OnScrollListener.SCROLL_STATE_FLING:
			break;
		}
	}

	public int getRightViewWidth() {
		return mRightViewWidth;
	}

	public void setRightViewWidth(int mRightViewWidth) {
		this.mRightViewWidth = mRightViewWidth;
	}

	/**
	 * Header and footer rows cannot swipe unless these flags are set through the setters below.
	 */
	private boolean mIsFooterCanSwipe = false;
	private boolean mIsHeaderCanSwipe = false;

	public void setFooterViewCanSwipe(boolean canSwipe) {
		this.mIsFooterCanSwipe = canSwipe;
	}
	
	public void setHeaderViewCanSwipe(boolean canSwipe) {
		this.mIsHeaderCanSwipe = canSwipe;
	}
	
	public void setFooterAndHeaderCanSwipe(boolean isFooterCanSwipe, boolean isHeaderCanSwipe) {
		this.mIsHeaderCanSwipe = isHeaderCanSwipe;
		this.mIsFooterCanSwipe = isFooterCanSwipe;
	}
}
