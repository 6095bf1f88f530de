/*
 * Keeps the push service's account values in one private preferences file, apart from the app's
 * other preferences. Every call opens that file by name, so all methods share its contents. Each
 * write is committed at once.
 */
package com.lanbetro.tv.Carcam.framework.net.websocket;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 类描述: 消息推送服务用到的账号数据(userid、token、各设备的报警开关),单独存在一个SharedPreferences文件里。
 */
public class AppPrefs {

    private static final String PREFS_NAME = "app_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * commit() writes synchronously on the calling thread, and its boolean success result is
     * ignored here.
     */
    public static void putSharedString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    public static String getSharedString(Context context, String key) {
        // Returns null for a key that was never stored or that clear removed.
        return prefs(context).getString(key, null);
    }

    public static void putSharedInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).commit();
    }

    public static int getSharedInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    /** 退出登录时清空 */
    public static void clear(Context context) {
        // Removes every key in this file only; preferences kept in other files stay as they are.
        prefs(context).edit().clear().commit();
    }
}
