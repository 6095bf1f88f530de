/*
 * Runs on the player's private worker thread and turns command codes posted by CommonPlayer and
 * LivePlayer into calls on the player, so connecting, opening and closing the native players and
 * recording happen one at a time in posting order. Codes are plain ints, so a new command needs a
 * distinct value and a case here.
 */
package com.lorsavex.sdk.player;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lorsavex.sdk.util.CLog;

class WorkerHandler extends Handler {
    public static final int MSG_CONNECT = 16;
    public static final int MSG_OPEN_VIDEO_PLAYER = 4;
    public static final int MSG_START_RECORDING = 6;
    public static final int MSG_STOP_RECORDING = 7;
    /**
     * 静音
     */
    public static final int MSG_CLOSE_AUDIO_PLAYER = 8;
    /**
     * 取消静音
     */
    public static final int MSG_OPEN_AUDIO_PLAYER = 9;

    /**
     * 开始播放包括，connect，及以下几项
     */
    public static final int MSG_START_PLAYBACK = 3;
    /**
     * 快速停止 直接调平台接口断开rtp连接
     */
    public static final int MSG_STOP_PLAYBACK = 2;
    public static final int MSG_RESUME_RECORD = 17;
    /**
     * The player whose package methods each case calls.
     */
    final CommonPlayer player;


    final static int MSG_RESET_PLAYER = 18;

    WorkerHandler(final CommonPlayer player, Looper looper) {
        super(looper);
        this.player = player;
    }

    @Override
    public void handleMessage(Message msg) {
        CLog.v("##### handle message:" + msg);
        switch (msg.what) {
            // MSG_START_PLAYBACK goes through startPlayback, which calls connect, while
            // MSG_CONNECT calls connect directly.
            case MSG_START_PLAYBACK:
                player.startPlayback();
                break;
            case MSG_OPEN_VIDEO_PLAYER:
                player.openVideoPlayer();
                break;
            // The queued stop; stop() bypasses it while a connect is in progress.
            case MSG_STOP_PLAYBACK:
                player.performStop();
                break;

            case MSG_OPEN_AUDIO_PLAYER:
                player.openAudioPlayer();
                break;
            case MSG_CLOSE_AUDIO_PLAYER:
                player.closeAudioPlayer();
                break;

            case MSG_START_RECORDING:
                // msg.obj must be the filename String sent by startLocalRecord.
                player.openRecord((String) msg.obj);
                break;
            case MSG_STOP_RECORDING:
                player.closeRecord();
                break;
            case MSG_CONNECT:
                player.connect();
                break;
            case MSG_RESUME_RECORD:
                player.resumeRecord();
                break;
            case MSG_RESET_PLAYER:
                // resetPlayer rebuilds both handlers, so commands posted after this go to the new
                // worker handler.
                player.resetPlayer();
                // no break: falls through to the default log
            default:
                CLog.d("unknown action: " + msg.what);
                break;
        }
    }
}
