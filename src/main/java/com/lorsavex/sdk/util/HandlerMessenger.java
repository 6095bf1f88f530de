/*
 * Static helpers that build a Message from the target Handler's pool and send it. With a null
 * handler they return false without touching anything; otherwise they pass on the Handler's own
 * result, which is false when its looper is quitting. Several methods are plain aliases of another
 * overload.
 */
package com.lorsavex.sdk.util;

import android.os.Handler;
import android.os.Message;

/**
 * Sends messages to a handler that may be null (a released player): then nothing is sent.
 */
public class HandlerMessenger {

    public static boolean sendMessage(Handler handler, int what) {
        return handler != null && handler.sendEmptyMessage(what);
    }

    public static boolean sendEmptyMessage(Handler handler, int what) {
        return sendMessage(handler, what);
    }

    public static boolean sendEmptyMessageDelayed(Handler handler, int what, long delayMs) {
        return handler != null && handler.sendEmptyMessageDelayed(what, delayMs);
    }

    public static boolean sendMessage(Handler handler, int what, Object obj) {
        return handler != null && handler.sendMessage(handler.obtainMessage(what, obj));
    }

    public static boolean send(Handler handler, int what, Object obj) {
        return sendMessage(handler, what, obj);
    }

    /** The message's what is replaced; its args and obj are kept. */
    public static boolean sendMessage(Handler handler, int what, Message message) {
        // The source message is only read for arg1, arg2 and obj. It is never sent itself, and it
        // is not read at all when the handler is null.
        if (handler == null) {
            return false;
        }
        Message m = handler.obtainMessage(what, message.arg1, message.arg2, message.obj);
        return handler.sendMessage(m);
    }

    public static boolean sendMessage(Handler handler, int what, int arg1) {
        // arg2 is always 0 in this overload.
        return handler != null && handler.sendMessage(handler.obtainMessage(what, arg1, 0));
    }

    public static boolean sendMessage(Handler handler, int what, int arg1, int arg2, Object obj) {
        return handler != null && handler.sendMessage(handler.obtainMessage(what, arg1, arg2, obj));
    }

    public static boolean sendMessageWithArgs(Handler handler, int what, int arg1, int arg2, Object obj) {
        return sendMessage(handler, what, arg1, arg2, obj);
    }
}
