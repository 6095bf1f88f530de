package com.lanbetro.tv.Carcam.framework.base;

/**
 * 类描述:是否使用广播
 */
public interface I_BroadcastReg {
    /**
     * 注册广播
     */
    void registerBroadcast();

    /**
     * 销毁广播
     */
    void unRegisterBroadcast();
}
