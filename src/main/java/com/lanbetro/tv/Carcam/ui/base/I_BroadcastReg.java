package com.lanbetro.tv.Carcam.ui.base;

/**
 * 注册广播/接收广播接口
 *
 */
public interface I_BroadcastReg {
	
	/**
	 * 注册广播
	 */
	void registerBroadcast();
	
	/**
	 * 退出广播
	 */
	void unRegisterBroadcast();
	
}
