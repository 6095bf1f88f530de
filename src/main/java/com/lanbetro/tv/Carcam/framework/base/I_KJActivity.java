/*
 * Declares the setup steps every activity implements: setting the root view, preparing widgets,
 * loading data on the main thread and off it, and handling clicks. It also carries int codes for
 * lifecycle states.
 */
package com.lanbetro.tv.Carcam.framework.base;

import android.view.View;

/**
 * 类描述:所有Activity实现此接口
 */
public interface I_KJActivity {
    /**
     * 在此处理setContentView这一步操作,用于子类重新此方法处理多重布局
     */
    void setRootView();

    /**
     * 在此对view进行初始化,如setListener,findViewById等操作
     */
    void initWidget();

    /**
     * 在此初始化Data数据
     */
    void initData();

    /**
     * 初始化不需要在主线程进行的操作
     */
    void initDataFromThread();

    /**
     * 不要手动调该方法,系统会自动调用 点击事件监听
     *
     * @param v 被点击的view
     */
    void widgetClick(View v);

    /**
     * Activity生命周期状态
     */
    int DESTROY = 0;
    int PAUSE = 1;
    int STOP = 2;
    int RESUME = 3;
}
