/*
 * Runs on the main looper and turns the numeric codes sent by CommonPlayer, LivePlayer and
 * NativeCallbackBridge into listener callbacks. Playback codes are also posted to the default
 * EventBus as a PlayMessage tagged with the player's current playType, and recording codes as
 * CodeResult, ExceptionResult or RecordSizeEvent. Each listener is called only when set, and codes
 * with no case here are ignored.
 */
package com.lorsavex.sdk.player;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lorsavex.sdk.exception.LYException;
import com.lorsavex.sdk.state.CodeResult;
import com.lorsavex.sdk.state.ExceptionResult;
import com.lorsavex.sdk.state.PlayMessage;
import com.lorsavex.sdk.state.RecordSizeEvent;
import com.lorsavex.sdk.util.CLog;

import org.greenrobot.eventbus.EventBus;

class EventHandler extends Handler {

    /**
     * Listener fields are read at dispatch time, so a listener replaced after a message was posted
     * is the one that gets called.
     */
    final CommonPlayer player;

    EventHandler(final CommonPlayer player, Looper looper) {
        super(looper);
        this.player = player;
    }

    @Override
    public void handleMessage(Message msg) {
        CLog.d("=====" + msg);

        switch (msg.what) {
            // msg.obj must be an LYException or null, as sent by LivePlayer's failed connect or
            // the bridge's native errors; any other type throws ClassCastException.
            case 1:
                CLog.i("ON_ERROR  = " + msg.what + " arg1 = " + msg.arg1);

                EventBus.getDefault().post(new PlayMessage(player.playType, msg));
                if (player.errorListener != null) {
                    player.errorListener.onError(player, (LYException) msg.obj);
                }

                break;
            // arg1 is the delay from connect start to prepared in ms, as computed by the bridge,
            // e.g. 1000 and 1800 give 800.
            case 4099:

                CLog.i("ON_PREPARED  = " + msg.what + " arg1 = " + msg.arg1);
                CLog.i("ON_PREPARED--2:" + Thread.currentThread().getId() + Thread.currentThread().getName());

                EventBus.getDefault().post(new PlayMessage(player.playType, msg));
                if (player.preparedListener != null) {
                    player.preparedListener.onPrepared(player, msg.arg1);
                }
                break;
            // arg1 is the connect time in ms and arg2 the fd, set by LivePlayer.connect; here the
            // listener runs before the EventBus post, the reverse of the other cases.
            case 4098:

                CLog.i("ON_CONNECTING_END  = " + msg.what);
                if (player.connectedListener != null) {
                    player.connectedListener.onConnected(player, msg.arg1, msg.arg2);
                }
                EventBus.getDefault().post(new PlayMessage(player.playType, msg));
                break;
            // Sent by the bridge for native status 2; onInfo receives what and arg1.
            case 4101:

                EventBus.getDefault().post(new PlayMessage(player.playType, msg));


                CLog.i("ON_CLOSED  !!!!!!!!!!!!!!!!!!!!");
                if (player.infoListener != null) {
                    player.infoListener.onInfo(player, msg.what, msg.arg1);
                }
                break;
            // Buffering start and end pass arg2, not arg1, to onInfo, with 8193 or 8194 as the
            // what.
            case 8193:
                EventBus.getDefault().post(new PlayMessage(player.playType, msg));
                if (player.infoListener != null) {
                    CLog.i("Buffering info debug MEDIA_INFO_BUFFERING_START   ******************  ON_BEGIN_BUFFERING = " + msg.what + " arg1 = " + msg.arg1);
                    player.infoListener.onInfo(player, 8193, msg.arg2);
                }
                break;
            case 8194:
                EventBus.getDefault().post(new PlayMessage(player.playType, msg));

                if (player.infoListener != null) {
                    CLog.i("Buffering info debug MEDIA_INFO_BUFFERING_END   ******************  ON_END_BUFFERING = " + msg.what + " arg1 = " + msg.arg1);
                    player.infoListener.onInfo(player, 8194, msg.arg2);
                }
                break;

            case 8192:
                // playback completed
                EventBus.getDefault().post(new PlayMessage(player.playType, msg));
                if (player.completionListener != null) {
                    player.completionListener.onCompletion(player);
                }
                break;

            // arg1 is the same progress value the bridge stored in bufferPercentage.
            case 8195:
                // buffering progress
                EventBus.getDefault().post(new PlayMessage(player.playType, msg));
                if (player.bufferingUpdateListener != null) {
                    player.bufferingUpdateListener.onBufferingUpdate(player, msg.arg1);
                }
                break;
            case 8196:
                // seek succeeded
                EventBus.getDefault().post(new PlayMessage(player.playType, msg));
                if (player.seekCompleteListener != null) {
                    player.seekCompleteListener.onSeekSuccess(player, msg.arg1);
                }
                break;

            case 8197:
                // seek failed
                EventBus.getDefault().post(new PlayMessage(player.playType, msg));
                if (player.seekCompleteListener != null) {
                    player.seekCompleteListener.onSeekError((LYException) msg.obj);
                }
                break;

            // Only posted to EventBus; no listener is called.
            case 8198:
                EventBus.getDefault().post(new PlayMessage(player.playType, msg));
                break;

            // 12288 is sent by openRecord and 12290 by closeRecord; the CodeResult is 0 for start
            // and 1 for stop.
            case 12288:
                // local recording started
                EventBus.getDefault().post(new CodeResult(0));
                if (player.localRecordListener != null) {
                    player.localRecordListener.onRecordStart(player);
                }
                break;

            case 12290:
                // local recording stopped
                EventBus.getDefault().post(new CodeResult(1));
                if (player.localRecordListener != null) {
                    player.localRecordListener.onRecordStop(player);
                }
                break;

            // msg.obj is cast to LYException, as for code 1.
            case 12291:
                // local recording failed
                EventBus.getDefault().post(new ExceptionResult((LYException) msg.obj));
                if (player.localRecordListener != null) {
                    player.localRecordListener.onRecordError(player, (LYException) msg.obj);
                }
                break;

            // arg1 and arg2 go unchanged to both the event and the listener.
            case 12289:
                // local recording size changed
                EventBus.getDefault().post(new RecordSizeEvent(msg.arg1, msg.arg2));
                if (player.localRecordListener != null) {
                    player.localRecordListener.onRecordSizeChange(player, msg.arg1, msg.arg2);
                }
                break;

            default:
                break;
        }
    }
}
