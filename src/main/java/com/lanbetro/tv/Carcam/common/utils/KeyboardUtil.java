/*
 * Hides or shows the soft keyboard through the system InputMethodManager. Hiding uses a window
 * token or a toggle; showing is delayed 200 ms on a Timer.
 */
package com.lanbetro.tv.Carcam.common.utils;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.Timer;
import java.util.TimerTask;

public class KeyboardUtil {
    /**
     * The context must be an Activity, because it is cast to one to find the focused view. Returns
     * false when there is no focused view, window token or input method service; otherwise returns
     * what hideSoftInputFromWindow reports.
     */
    public static boolean hideInputMethod(Context context) {
        final View v = ((Activity) context).getCurrentFocus();
        if (v == null) {
            return false;
        }
        IBinder iBinder = v.getWindowToken();
        if (iBinder == null) {
            return false;
        }
        InputMethodManager im = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (im != null) {
            return im.hideSoftInputFromWindow(iBinder,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return false;
    }

    /**
     * 隐藏软键盘
     * @param mContext
     * @param view
     */
    public static void hideKeyboard(Context mContext, View view) {
        InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
    public static void hideKeyboard(Context mContext) {
        InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
          // toggleSoftInput hides the keyboard if it is shown and shows it if it is hidden, so
          // this call can also open it.
          imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
    /**
     * 自动弹出软键盘
     * @param mContext
     * @param view
     */
    public static void openKeyboard(final Context mContext, final View view) {
        // Each call creates its own Timer, and showSoftInput runs 200 ms later on that timer's
        // background thread rather than the caller's thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) mContext
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(view, 0);
            }
        }, 200);
    }
}
