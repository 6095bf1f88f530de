/*
 * Contract a header view implements so the refresh view can show or hide it, report drag progress,
 * switch it among normal, ready, refreshing and finished states, pass the last refresh time and
 * read its height.
 */
package com.lanbetro.tv.Carcam.ui.view.xrefresh.callback;

public interface IHeaderCallBack {

    void hide();

    void show();

    /**
     * 头部拖动得回调
     */
    void onHeaderMove(double fractionToTop, int lastFractionToTop, int currentFractionToTop);

    /**
     * 开始刷新时调用
     */
    void onStateRefreshing();

    /**
     * 设置刷新时间
     * @param lastRefreshTime
     */
    void setRefreshTime(long lastRefreshTime);

    void onStateFinish();

    /**
     * 还原
     */
    void onStateNormal();

    /**
     * 准备就绪
     */
    void onStateReady();

    /**
     * 获取当前HeaderView的高度
     */
    int getHeaderHeight();

}
