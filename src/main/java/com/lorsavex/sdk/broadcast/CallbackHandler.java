package com.lorsavex.sdk.broadcast;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lorsavex.sdk.exception.LYException;
import com.lorsavex.sdk.util.CLog;

class CallbackHandler extends Handler {
	final LYLiveBroadcast broadcast;

	CallbackHandler(LYLiveBroadcast broadcast, Looper looper) {
		super(looper);
		this.broadcast = broadcast;
	}

	@Override
	public void handleMessage(Message message) {
		CLog.v("##### handle message:" + message);
		// With no listener, state changes still apply; only the callbacks are skipped.
		switch (message.what) {
		case 4097:
			if (broadcast.listener != null) {
				broadcast.listener.onBroadcastStart();
			}
			break;

		// Recording begins only after the connection succeeds, using the id it returned, and
		// only while no stop was asked for since.
		case 4099:
			if (broadcast.stopRequested) {
				break;
			}
			broadcast.startRecording(broadcast.connectionId);
			broadcast.broadcasting = true;
			if (broadcast.listener != null) {
				broadcast.listener.onBroadcastLive();
			}
			break;

		case 4098:
			broadcast.broadcasting = false;
			if (broadcast.listener != null) {
				broadcast.listener.onBroadcastStop();
			}
			break;

		case 4100: {
			// Message 4100 always carries an LYException in obj.
			if (broadcast.listener != null) {
				broadcast.listener.onBroadcastError((LYException) message.obj);
			}
			break;
		}

		default:
			CLog.d("unknown action: " + message.what);
		}
	}
}
