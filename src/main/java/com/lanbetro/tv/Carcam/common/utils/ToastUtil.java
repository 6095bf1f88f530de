/*
 * Shows a short toast from a string resource id or from a text. It returns silently without a
 * context, and the text form also returns silently without text.
 */
package com.lanbetro.tv.Carcam.common.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 短提示
 */
public class ToastUtil {

    public static void getShortToast(Context context, int resId) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void getShortToastByString(Context context, String text) {
        if (context == null || text == null) {
            return;
        }
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
