package com.lanbetro.tv.Carcam.common.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * 本机号码等手机信息
 */
public class PhoneInfo {

    private static final String TAG = "PhoneInfo";

    private final TelephonyManager telephonyManager;

    public PhoneInfo(Context context) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** 本机号码; 读不到 (无 SIM、无权限) 时返回 null */
    public String getNativePhoneNumber() {
        if (telephonyManager == null) {
            return null;
        }
        try {
            String number = telephonyManager.getLine1Number();
            if (number == null || number.trim().length() == 0) {
                return null;
            }
            return number.trim();
        } catch (SecurityException e) {
            Log.e(TAG, "no permission to read the phone number");
            return null;
        }
    }
}
