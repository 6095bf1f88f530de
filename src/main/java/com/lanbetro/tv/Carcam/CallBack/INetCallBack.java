/*
 * Callback that receives an Apache HttpResponse and a caller-supplied index, on success or on
 * failure.
 */
package com.lanbetro.tv.Carcam.CallBack;

import org.apache.http.HttpResponse;

public interface INetCallBack
{
	public void onSuccess(HttpResponse httpResponse, int index);
	public void onFail(HttpResponse response, int index);

}
