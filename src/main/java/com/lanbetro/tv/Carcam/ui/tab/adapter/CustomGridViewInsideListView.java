/*
 * A GridView that, when hasScrollBar is true, measures against an effectively unlimited AT_MOST
 * height so every row is laid out and the grid takes its full content height instead of scrolling
 * within an enclosing list.
 */
package com.lanbetro.tv.Carcam.ui.tab.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * Changes the GridView height according to the childs' number .
 */
public class CustomGridViewInsideListView extends GridView{
	public boolean hasScrollBar = true;

	public CustomGridViewInsideListView(Context context) {
		super(context);
	}

	public CustomGridViewInsideListView(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomGridViewInsideListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (hasScrollBar) {
			// MeasureSpec keeps its mode in the top two bits, so Integer.MAX_VALUE >> 2
			// (536870911) is the largest size that still fits, and AT_MOST lets the grid take only
			// the height its rows need.
			int expandSpec = View.MeasureSpec.makeMeasureSpec(
					Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
