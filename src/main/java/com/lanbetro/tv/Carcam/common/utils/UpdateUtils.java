package com.lanbetro.tv.Carcam.common.utils;

import android.util.Log;

public class UpdateUtils {

	private static final String TAG = "UpdateUtils";

	public static boolean newcheckIfUserShouldUpdate(String Lastest, String Now) {
		if (Lastest == null || Now == null) {
			return false;
		}

		boolean result = false;
		StringBuilder b = new StringBuilder(Lastest);
		b.deleteCharAt(1);
		b.deleteCharAt(2);
		b.deleteCharAt(3);

		Lastest = b.toString();
		char l = 0;
		char n = 0;
		for (int i = 0; i < Lastest.length(); i++) {
			l = Lastest.charAt(i);// 当前最新版本
			n = Now.charAt(i);// 设备当前版本
			if (l > n) {
				result = true;
				return result;
			} else if (l < n) {
				result = false;
				return result;
			} else {
				continue;
			}
		}
		return result;
	}

	/**
	 * 
	 * @Title: compareVersion
	 * @Description: 比较版本大小
	 * @param localVer
	 * @param newVer
	 */
	public static boolean compareVersion(String localVer, String newVer) {
		// Returns true only when a part of newVer is larger as an integer, e.g. "11.02.00" over
		// "11.01.00". The loop follows newVer's length; missing localVer parts count as 0.
		if (localVer == null || newVer == null) {
			return false;
		} else {
			// This check is always true because newVer was already checked for null above.
			if (newVer != null) {
				Log.e(TAG, localVer + " : " + newVer);
				String[] locals = localVer.split("\\."); // 当前版本号 11.01.00
				String[] news = newVer.split("\\."); // 搜索出来的版本号 11.02.00
				for (int i = 0; i < news.length; i++) {
					int lastest = Integer.parseInt(news[i]);
					int now = i < locals.length ? Integer.parseInt(locals[i]) : 0;
					Log.e(TAG, "本地 ： " + localVer + " # " + "服务器 ： "
							+ newVer);
					if (lastest > now) {
						return true;
					} else if (lastest < now) {
						return false;
					} else {
						continue;
					}
				}
				return false;
			} else {
				return true;
			}
		}
	}

}
