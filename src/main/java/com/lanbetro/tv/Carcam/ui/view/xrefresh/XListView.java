/*
 * Adds a resizable header row and a footer row to a plain ListView. Touch moves change the height
 * of the header's inner content. On release, that height decides between starting a refresh and
 * collapsing the header. The list registers itself as its own scroll listener, which lets it track
 * the item count and start a load when scrolling stops on the footer. Every scroll callback is
 * still passed on to the caller's listener. The refreshing and loading flags keep each request
 * from starting twice before its matching stop call.
 */
package com.lanbetro.tv.Carcam.ui.view.xrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;

/**
 * ListView with a pull-down refresh header (always list position 0) and a load-more footer.
 * Pulling the first row down past the header height and letting go calls
 * {@link IXListViewListener#onRefresh()}; reaching the footer (or clicking it) calls
 * {@link IXListViewListener#onLoadMore()}. The caller ends either state with stopRefresh/stopLoadMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** Pull distance is divided by this, so the header follows the finger at a damped rate. */
	private static final float OFFSET_RADIO = 1.8f;

	/**
	 * This listener receives onRefresh and onLoadMore; when it is null, the header and footer
	 * still change state but nobody is told.
	 */
	private IXListViewListener mListViewListener;
	/**
	 * This is the caller's scroll listener, which gets every scroll callback after the list has
	 * seen it.
	 */
	private OnScrollListener mScrollListener;

	private LinearLayout mHeaderView;
	private LinearLayout mHeaderContent;
	private TextView mHeaderHint;
	private ProgressBar mHeaderProgress;
	/**
	 * This is 60 dp in pixels. It is both the pull threshold for a refresh and the height the
	 * header keeps while refreshing.
	 */
	private int mHeaderViewHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	private LinearLayout mFooterView;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	private boolean mIsFooterReady = false;

	/**
	 * Holds the raw Y of the previous touch event. It is -1 between gestures, so the first event
	 * of a new gesture seeds it instead of causing a jump.
	 */
	private float mLastY = -1;
	/**
	 * Holds the item count from the last onScroll, with header and footer included, so the
	 * footer's position can be found.
	 */
	private int mTotalItemCount;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		// Calls super directly, because this class's own setOnScrollListener only stores the
		// caller's listener.
		super.setOnScrollListener(this);
		float density = context.getResources().getDisplayMetrics().density;
		mHeaderViewHeight = (int) (60 * density);

		mHeaderView = new LinearLayout(context);
		mHeaderView.setOrientation(LinearLayout.VERTICAL);
		mHeaderContent = new LinearLayout(context);
		mHeaderContent.setGravity(Gravity.CENTER);
		mHeaderContent.setOrientation(LinearLayout.HORIZONTAL);
		mHeaderProgress = new ProgressBar(context);
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderHint = new TextView(context);
		mHeaderHint.setText(R.string.xlistview_header_hint_normal);
		mHeaderContent.addView(mHeaderProgress, new LinearLayout.LayoutParams((int) (24 * density), (int) (24 * density)));
		mHeaderContent.addView(mHeaderHint);
		// The header content starts at height 0, so the header row takes no space until a drag or
		// startRefresh gives it height.
		mHeaderView.addView(mHeaderContent, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0));
		// Bottom gravity keeps the hint at the lower edge of the growing header, next to the first
		// real row.
		mHeaderView.setGravity(Gravity.BOTTOM);
		// The header is added with no data object and cannot be selected.
		addHeaderView(mHeaderView, null, false);

		mFooterView = new LinearLayout(context);
		mFooterView.setGravity(Gravity.CENTER);
		int pad = (int) (10 * density);
		mFooterView.setPadding(pad, pad, pad, pad);
		mFooterProgress = new ProgressBar(context);
		mFooterProgress.setVisibility(View.GONE);
		mFooterHint = new TextView(context);
		mFooterHint.setText(R.string.xlistview_footer_hint_normal);
		mFooterView.addView(mFooterProgress, new LinearLayout.LayoutParams((int) (24 * density), (int) (24 * density)));
		mFooterView.addView(mFooterHint);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	@Override
	public void setAdapter(android.widget.ListAdapter adapter) {
		// The footer is added once, before the first adapter, so it is always the last row.
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
		// Footer visibility is applied again on every adapter change, following the current enable
		// flag.
		mFooterView.setVisibility(mEnablePullLoad ? View.VISIBLE : View.GONE);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// INVISIBLE hides only the hint and progress, and any header height already set stays as
		// it is.
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			// Turning loading off also clears the in-progress flag, so a load left unfinished
			// cannot block loads after loading is turned on again.
			mPullLoading = false;
			mFooterView.setVisibility(View.GONE);
		} else {
			mFooterView.setVisibility(View.VISIBLE);
			setFooterState(false);
		}
	}

	public boolean isRefreshing() {
		return mPullRefreshing;
	}

	public boolean isLoadingMore() {
		return mPullLoading;
	}

	/**
	 * This always resets the hint, the progress and the height to zero, even when no refresh was
	 * running.
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
		}
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderHint.setText(R.string.xlistview_header_hint_normal);
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
		}
		setFooterState(false);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// The list keeps itself as the real scroll listener and hands every call on.
		mScrollListener = l;
	}

	/** Starts a refresh as if the user had pulled the header down and let go. */
	public void startRefresh() {
		// A call while a refresh is running is ignored, so onRefresh fires once per refresh until
		// stopRefresh.
		if (!mEnablePullRefresh || mPullRefreshing) {
			return;
		}
		mPullRefreshing = true;
		setHeaderHeight(mHeaderViewHeight);
		mHeaderProgress.setVisibility(View.VISIBLE);
		mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// No load starts while a refresh is running or while an earlier load has not been stopped.
		if (!mEnablePullLoad || mPullLoading || mPullRefreshing) {
			return;
		}
		mPullLoading = true;
		setFooterState(true);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private void setFooterState(boolean loading) {
		mFooterProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
		// The loading state reuses the header's loading text.
		mFooterHint.setText(loading ? R.string.xlistview_header_hint_loading
				: R.string.xlistview_footer_hint_normal);
	}

	private int getHeaderHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		// The clamp stops an upward drag from making the height negative. As LayoutParams heights,
		// -1 and -2 would mean MATCH_PARENT and WRAP_CONTENT.
		if (height < 0) {
			height = 0;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
		lp.height = height;
		mHeaderContent.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Seeds mLastY when the first event this view sees is not ACTION_DOWN, so the first delta
		// is zero.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				float deltaY = ev.getRawY() - mLastY;
				mLastY = ev.getRawY();
				// A drag changes the header only at the top of the list, and only when the header
				// is already open or the finger moves down. An upward move on an open header
				// shrinks it.
				if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
						&& (getHeaderHeight() > 0 || deltaY > 0)) {
					// The move is damped, so a 90 px finger move adds 90 / 1.8 = 50 px of header.
					setHeaderHeight((int) (getHeaderHeight() + deltaY / OFFSET_RADIO));
					mHeaderHint.setText(getHeaderHeight() > mHeaderViewHeight
							? R.string.xlistview_header_hint_ready
							: R.string.xlistview_header_hint_normal);
					// Keeps the list pinned at the top while the header grows. Returning true
					// skips ListView's own scrolling for this move.
					setSelection(0);
					return true;
				}
				break;
			// Any action other than down and move ends the gesture. If the header is taller than
			// 60 dp it starts a refresh; otherwise the header collapses.
			default:
				mLastY = -1;
				if (getFirstVisiblePosition() == 0 && !mPullRefreshing) {
					if (mEnablePullRefresh && getHeaderHeight() > mHeaderViewHeight) {
						startRefresh();
					} else {
						setHeaderHeight(0);
					}
				}
				break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
		// Reaching the footer while idle starts loading the next page.
		if (scrollState == SCROLL_STATE_IDLE && mEnablePullLoad
				&& getLastVisiblePosition() == mTotalItemCount - 1 && mTotalItemCount > getHeaderViewsCount() + getFooterViewsCount()) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The count is stored before forwarding, so onScrollStateChanged can compare against it.
		mTotalItemCount = totalItemCount;
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
