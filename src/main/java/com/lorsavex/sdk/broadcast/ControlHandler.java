/*
 * Runs broadcast connect and disconnect away from the caller's thread. LYLiveBroadcast posts
 * message 1 or 2 to this handler on the BackgroundExecutor looper, and each message is handled in
 * arrival order by calling back into that broadcast.
 */
package com.lorsavex.sdk.broadcast;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lorsavex.sdk.util.CLog;

class ControlHandler extends Handler {
    final LYLiveBroadcast broadcast;

    ControlHandler(LYLiveBroadcast broadcast, Looper looper) {
        super(looper);
        this.broadcast = broadcast;
    }

    @Override
    public void handleMessage(Message message) {
        CLog.v("##### handle message:" + message);
        switch (message.what) {
            case 1:
                broadcast.connect();
                break;
            case 2:
                broadcast.disconnect();
                break;
            default: {
                CLog.d("unknown action: " + message.what);
            }
        }
    }
}
