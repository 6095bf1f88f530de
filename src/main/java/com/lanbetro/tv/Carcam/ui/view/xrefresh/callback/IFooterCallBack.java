/*
 * Contract a footer view implements so the refresh view can show or hide it, move it between
 * states, hand it the listener when more is not loaded automatically, and read its height.
 */
package com.lanbetro.tv.Carcam.ui.view.xrefresh.callback;

import com.lanbetro.tv.Carcam.ui.view.xrefresh.XRefreshView;

public interface IFooterCallBack {

    void hide();

    void show();

    /**
     * 不自动加载更多的时候回调该接口
     */
    void callWhenNotAutoLoadMore(XRefreshView.XRefreshViewListener xRefreshViewListener);

    void onStateReady();

    void onStateRefreshing();

    void onStateFinish();

    void onStateComplete();


    /**
     * 获取当前FooterView的高度
     */
    int getFooterHeight();

}
