/*
 * A hardware callback whose success passes wifiName and whose failure passes a message.
 */
package com.lanbetro.tv.Carcam.framework.callback;

/**
 * 类描述: 多个硬件交互回调
 */
public interface IMoreHwCallback {

    void MoreSuccess(String wifiName);

    void MoreFail(String errorMsg);

}
