/*
 * Reads the default display's width and height in pixels by filling a fresh DisplayMetrics from
 * the activity's window manager.
 */
package com.lanbetro.tv.Carcam.ui.view.bmenu.utility;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 类描述：设备屏幕信息
 */
public class DeviceUtility {

	/**
	 * 屏幕尺寸
	 *
	 * @return {宽, 高}（像素）
	 */
	public static int[] getScreenSize(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return new int[]{dm.widthPixels, dm.heightPixels};
	}
}
