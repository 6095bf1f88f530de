/*
 * Static wrappers that send every message to android Log under one tag at the chosen level.
 */
package com.lorsavex.sdk.util;

import android.util.Log;

/**
 * SDK log helper: every line goes to the "LYSDK" tag.
 */
public class CLog {
    private static final String TAG = "LYSDK";

    public static void v(String msg) {
        // String.valueOf turns a null message into the text null before it reaches Log.
        Log.v(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
