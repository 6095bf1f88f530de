/*
 * Only onMeasure differs from ListView.
 */
package com.lanbetro.tv.Carcam.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView for the settings screen, which sits inside a ScrollView: it measures itself tall
 * enough for all its rows, so the page scrolls as a whole and the list never scrolls by itself.
 */
public class SettingListView extends ListView {

	public SettingListView(Context context) {
		super(context);
	}

	public SettingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SettingListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size that fits beside the two mode bits of a
		// MeasureSpec. Under an AT_MOST this large, ListView measures every row and reports their
		// summed height.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
