/*
 * Contract for a presenter of shared helpers: timer-driven animations, SharedPreferences reads and
 * writes, dialogs, version and phone-number checks, GPS JSON handling and activity navigation. The
 * preference methods take the SharedPreferences instance as a parameter, and getSPinstance
 * supplies that instance from a Context.
 */
package com.lanbetro.tv.Carcam.presenter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.CallBack.ILoginModeCallBack;
import com.lanbetro.tv.Carcam.presenter.model.jour;

import java.util.Timer;

public interface IBasePresenter {
	void countdown_animation(Timer timer,int parameterOfHandler);
	//等待小圆点类动画
	void textView_waiting_animation(Timer timer);
	void killTimer(Timer timer);
	
	
	
	//获取时间
	String getTime();
	//到达这一界面前，需要做的一些判断事项，同时也修改显示
	void changeLoginMode(Context ctx,TextView register,TextView login,int backToMain,ILoginModeCallBack callback);
	/**
	 * Typed pairs follow: setSP and getSP handle ints, setSPString and getSPString handle strings,
	 * and setBoolean and getBoolean handle booleans, each against a caller-supplied key.
	 */
	void setSP(SharedPreferences sp,String key,int value);
	void setSPString(SharedPreferences sp,String key,String value);
	boolean getBoolean(SharedPreferences sp,String key);
	void setBoolean(SharedPreferences sp,String key,boolean value);
	int getSP(SharedPreferences sp,String key);
	String getSPString(SharedPreferences sp,String key);
	SharedPreferences getSPinstance(Context ctx);
	void logoutButton(Context ctx,Button ibt);
	//查找jour文件夹下的实体bean类
	jour readSerializableObject(String fileName, String className);
	//处理获取下来的gps数据
	void processGpsRawData(Context ctx,String jsonRawData);
	String getVersion(Context ctx);
	boolean isMobile(String number);
	AlertDialog getDialog(Context ctx,View view);
	void activeButton(Context ctx,View.OnClickListener pa,Button bt);
	/**
	 * hideJump names the target activity by its fully qualified class name as a string.
	 * explicitJump takes the Class object instead, and explicitJumpWithBundle also passes a
	 * Bundle.
	 */
	void hideJump(Context ctx,String activity_qualified_name);
	void explicitJump(Context ctx,Class activity_to_jump);
	void explicitJumpWithBundle(Context ctx,Class activity_to_jump,Bundle bundle);

}
