/*
 * Receives status codes from the native player and turns them into uiHandler messages for
 * EventHandler, updating the player's playing, preparedTime and bufferPercentage fields on the
 * way. Types -1 to -4 become error code 1 with an LYException, 1 to 6 map to prepared, closed,
 * completed and buffering codes, and other types are dropped. player.uiHandler is read at each
 * call, so after recreateHandlers events go to the new handler.
 */
package com.lorsavex.sdk.player;

import android.os.SystemClock;

import com.lorsavex.sdk.exception.LYException;
import com.lorsavex.sdk.util.CLog;
import com.lorsavex.sdk.util.HandlerMessenger;

class NativeCallbackBridge implements MediaPlayerAPI.INativeCallbackListener {
    final CommonPlayer player;

    NativeCallbackBridge(CommonPlayer player) {
        this.player = player;
    }

    @Override
    public void PlayStatusNativeCallback(int messageType, int arg1, int arg2) {
        CLog.i("messageType:" + messageType + " messagePara1:" + arg1 + " messagePara2:" + arg2);
        switch (messageType) {
            case -1:
            case -2:
            case -3:
            case -4: {
                // native error, forwarded to the UI handler as an error event
                String errorMessage = MediaPlayerAPI.getErrorMsgByType(messageType);
                // The native type is the exception code, e.g. -3 gives LYException(-3, text from
                // getErrorMsgByType).
                HandlerMessenger.sendMessage(player.uiHandler, 1, new LYException(messageType, errorMessage));
                break;
            }
            case 1:
                // prepared
                player.playing = true;
                player.preparedTime = SystemClock.elapsedRealtime();
                // arg1 is the ms from connectStartTime to now, cast to int, e.g. 1000 and 1800
                // give 800.
                HandlerMessenger.sendMessage(player.uiHandler, 4099, (int) (player.preparedTime - player.connectStartTime), 0, null);
                CLog.i("ON_PREPARED--1:" + Thread.currentThread().getId() + Thread.currentThread().getName());
                break;
            case 2:
                // closed
                HandlerMessenger.sendMessage(player.uiHandler, 4101);
                break;
            case 3:
                // playback completed
                HandlerMessenger.sendMessage(player.uiHandler, 8192);
                break;
            case 4: {
                // buffering started
                player.bufferPercentage = 0;
                HandlerMessenger.sendMessage(player.uiHandler, 8193);
                break;
            }
            case 5: {
                // buffering finished
                player.bufferPercentage = 100;
                HandlerMessenger.sendMessage(player.uiHandler, 8194);
                break;
            }
            case 6: {
                // buffering progress
                player.bufferPercentage = arg1;
                HandlerMessenger.sendMessage(player.uiHandler, 8195, arg1);
                break;
            }
            default:
                break;
        }
    }
}
