/*
 * Contract for third-party sign-in and sharing through WeChat, Weibo and QQ. Weibo authorization
 * takes an Activity, and its result comes back through WeiboCallBack with the activity-result
 * arguments. Its INetCallBack comes from the framework.callback package, not the CallBack package
 * that the factory uses.
 */
package com.lanbetro.tv.Carcam.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanbetro.tv.Carcam.framework.callback.INetCallBack;

public interface IThridPresenter {
	//微信分享
	void WeChat(Context ctx);
	void getWeChatTokenByCode(Context ctx,String weChatPassCode,INetCallBack iSc);
	//start Authorization
	void WeiboAuth(Activity ctx);
	void WeiboCallBack(int requestCode, int resultCode, Intent data);
	void qqAuth(Activity ctx);
	void shareQQ();
	void shareSina();
}
