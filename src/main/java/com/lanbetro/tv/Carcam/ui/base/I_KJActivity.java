/*
 * Contract for an activity's setup steps (root view, data, widgets) and widget clicks, plus four
 * int codes for lifecycle states, DESTROY 0 through RESUME 3.
 */
package com.lanbetro.tv.Carcam.ui.base;

import android.view.View;

public interface I_KJActivity {
	
	/**
	 * 设置view
	 */
	void setRootView();

	/**
	 * 初始化bundle参数
	 * 
	 */
	void initData();

	/**
	 * 初始化在配置前就要数据
	 * 
	 */
	void initDataFromThread();

	/**
	 * 初始化控件
	 * 
	 */
	void initWidget();

	/**
	 * 控件点击
	 * 
	 * @param v
	 */
	void widgetClick(View v);
	
	
	/**
	 * activity 生命周期
	 */
    public static final int DESTROY = 0;
    public static final int PAUSE = 1;
    public static final int STOP = 2;
    public static final int RESUME = 3;
	
}
