/*
 * Wraps Android Base64 to give one-line text with no line breaks; null input returns null.
 */
package com.lanbetro.tv.Carcam.common.utils;

import android.util.Base64;

/**
 * Base64 编码 (单行, 无换行符)
 */
public class Base64Utils {

    public static String encode(byte[] data) {
        if (data == null) {
            return null;
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
