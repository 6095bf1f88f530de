/*
 * Runs RecordPlayer's recording actions on the looper it is built with, so opening, resuming,
 * pausing, seeking and the position poll run one at a time, in message order, on that thread.
 */
package com.lorsavex.sdk.player;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lorsavex.sdk.util.CLog;

class RecordHandler extends Handler {
    final RecordPlayer player;
    RecordHandler(RecordPlayer player, Looper looper) {
        super(looper);
        this.player = player;
    }
    @Override
    public void handleMessage(Message msg) {
        // 4097 opens the stream with the timeline text, 4098 resumes, 4099 pauses through
        // createWorkerHandler, 4100 seeks to arg1 and 4101 runs the once-a-second position update;
        // other codes are only logged.
        switch (msg.what) {
            case 4097: {
                player.openRecord((String) msg.obj);
                break;
            }
            case 4098: {
                player.startPlayback();
                break;
            }
            case 4099: {
                player.createWorkerHandler();
                break;
            }
            case 4100: {
                player.doSeek(msg.arg1);
                break;
            }
            case 4101: {
                player.closeRecord();
                break;
            }
            default:
                CLog.d("unknown action: " + msg.what);
                break;
        }

    }
}
