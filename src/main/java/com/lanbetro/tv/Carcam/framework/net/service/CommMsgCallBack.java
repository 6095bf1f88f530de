/*
 * Callback that receives the outcome of an asynchronous message send as a boolean.
 */
package com.lanbetro.tv.Carcam.framework.net.service;

/**
 * 异步通讯回调接口
 */
public interface CommMsgCallBack
{
        public abstract void onCommMsgSendResult(boolean isSuccess);
}
