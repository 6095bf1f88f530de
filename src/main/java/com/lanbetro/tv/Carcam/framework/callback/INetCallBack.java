/*
 * Reports an Apache HttpResponse and its status code, on success or on failure.
 */
package com.lanbetro.tv.Carcam.framework.callback;

import org.apache.http.HttpResponse;

/**
 * 类描述: 网络回调接口
 */
public interface INetCallBack {

    void onSuccess(HttpResponse response, int statusCode);

    void onFail(HttpResponse response, int statusCode);
}
