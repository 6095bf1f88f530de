package com.lanbetro.tv.Carcam.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 跳转activity
 * 	1.showActivity 跳转
 *  2.skipActivity 跳转并 finish 本 Activity
 */
public interface I_SkipActivity {

	/**
	 * 跳转 
	 * 
	 * @param aty
	 * @param cls
	 */
	void showActivity(Activity aty, Class<?> cls);

	/**
	 * 跳转
	 * 
	 * @param aty
	 * @param it
	 */
	void showActivity(Activity aty, Intent it);

	/**
	 * 带参数跳转
	 * 
	 * @param aty
	 * @param pCls
	 * @param pBundle
	 */
	void showActivity(Activity aty, Class<?> pCls, Bundle pBundle);

	/**
	 * 跳转,并在跳转Activity中，finish 本 Activity
	 *
	 * @param aty
	 * @param pCls
	 */
	void skipActivity(Activity aty, Class<?> pCls);

	/**
	 * 跳转,并在跳转Activity中，finish 本 Activity
	 *
	 * @param aty
	 * @param pIntent
	 */
	void skipActivity(Activity aty, Intent pIntent);

	/**
	 * 带参数跳转,并在跳转Activity中，finish 本 Activity
	 * 
	 * @param aty
	 * @param pCls
	 * @param pBundle
	 */
	void skipActivity(Activity aty, Class<?> pCls, Bundle pBundle);
	
	
}
