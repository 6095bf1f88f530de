// Stand-in for libVLC (native video player): hands player events to the registered handlers
// (message data: int "event"). This plain player sends none by itself.
package org.videolan.libvlc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

public class EventHandler {
    public static final int MediaPlayerPlaying = 260;
    public static final int MediaPlayerPaused = 261;
    public static final int MediaPlayerStopped = 262;
    public static final int MediaPlayerEndReached = 265;
    public static final int MediaPlayerEncounteredError = 266;
    public static final int MediaPlayerVout = 274;

    private static final EventHandler sInstance = new EventHandler();

    private final ArrayList<Handler> mHandlers = new ArrayList<Handler>();

    public static EventHandler getInstance() {
        return sInstance;
    }

    public synchronized void addHandler(Handler handler) {
        if (handler != null && !mHandlers.contains(handler)) {
            mHandlers.add(handler);
        }
    }

    public synchronized void removeHandler(Handler handler) {
        mHandlers.remove(handler);
    }

    public synchronized void callback(int event, Bundle b) {
        b.putInt("event", event);
        for (Handler h : mHandlers) {
            Message msg = Message.obtain();
            msg.setData(new Bundle(b));
            h.sendMessage(msg);
        }
    }
}
