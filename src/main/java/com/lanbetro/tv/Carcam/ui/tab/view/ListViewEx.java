/*
 * ListView variant whose onMeasure replaces the parent's height spec with a very large AT_MOST
 * spec.
 */
package com.lanbetro.tv.Carcam.ui.tab.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在 ScrollView / 列表项里的 ListView：按全部内容的高度测量，自己不滚动
 */
public class ListViewEx extends ListView {

    public ListViewEx(Context context) {
        super(context);
    }

    public ListViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The same spec as GridViewEx: the shifted value stays clear of the mode bits, so every
        // row is measured and the list reports their total height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
