/*
 * Drives a live push. startBroadcasting queues a connect on ControlHandler's background looper,
 * which reports back through CallbackHandler on the main looper. When the connect succeeds,
 * CallbackHandler starts recording with the returned connection id and marks the broadcast live.
 * stopBroadcasting stops recording at once and then queues the disconnect. Fields without an
 * access modifier are shared with both handlers, so they are written and read on the caller's
 * thread, the background looper and the main looper.
 */
package com.lorsavex.sdk.broadcast;

import android.content.Context;
import android.os.Handler;

import com.lorsavex.sdk.av.AVRecorder;
import com.lorsavex.sdk.av.ICameraOperation;
import com.lorsavex.sdk.av.SessionConfig;
import com.lorsavex.sdk.cloud.PlatformAPI;
import com.lorsavex.sdk.exception.LYException;
import com.lorsavex.sdk.util.BackgroundExecutor;
import com.lorsavex.sdk.util.HandlerMessenger;
import com.lorsavex.sdk.util.Preconditions;
import com.lorsavex.sdk.view.LYGLCameraView;

public class LYLiveBroadcast extends AVRecorder implements ICameraOperation,
		ILiveBroadcast {
	private Context context;
	/**
	 * Created with the object, so every connect and disconnect runs one at a time on the shared
	 * background looper.
	 */
	private Handler controlHandler = new ControlHandler(this,
			BackgroundExecutor.getInstance().getLooper());
	private Handler callbackHandler;
	BroadcastListener listener;
	String streamUrl = "";
	/**
	 * startAudioRecording and startVideoRecording pass this unchanged, so before any connect they
	 * pass 0, and after a failed connect they pass the negative error code.
	 */
	int connectionId;
	boolean broadcasting = false;
	/** Set by stopBroadcasting, so a connect that succeeds after it starts no recording. */
	boolean stopRequested = false;

	public LYLiveBroadcast(Context aContext,
			SessionConfig aConfig) {
		super(aConfig);
		Preconditions.checkNotNull(aContext);

		this.context = aContext;
		initHandler();
	}

	final void disconnect() {
		PlatformAPI platformAPI = PlatformAPI.getInstance();
		platformAPI.disconnect(connectionId);
		HandlerMessenger.sendMessage(callbackHandler, 4098);
	}

	final void connect() {
		// 4097 is sent before the blocking connect, so onBroadcastStart fires whether or not the
		// connect succeeds.
		HandlerMessenger.sendMessage(callbackHandler, 4097);
		if (streamUrl != null) {
			PlatformAPI platformAPI = PlatformAPI.getInstance();
			// The second argument is always empty here, and a negative return is an error code
			// that is carried into the LYException.
			connectionId = platformAPI.connect(streamUrl, "");
			if (connectionId < 0) {
				HandlerMessenger.sendMessage(
						callbackHandler,
						4100,
						new LYException(connectionId, "推流服务器连接失败"));
			} else {
				HandlerMessenger.sendMessage(callbackHandler,
						4099);
			}
		} else {
			// Reached only when startBroadcasting was given null, and the error code is then -1.
			HandlerMessenger.sendMessage(callbackHandler,
					4100,
					new LYException(-1, "推流地址获取失败"));
		}
	}

	private void initHandler() {
		callbackHandler = new CallbackHandler(this, this.context.getMainLooper());
	}

	@Override
	public boolean isBroadcasting() {
		return broadcasting;
	}

	@Override
	public void release() {
		super.release();
	}

	@Override
	public void setBroadcastListener(BroadcastListener listener) {
		this.listener = listener;
	}

	@Override
	public void setLocalPreview(LYGLCameraView surfaceView) {
		attachPreview(surfaceView);
	}

	@Override
	public void startAudioRecording() {
		startAudioEncoder(connectionId);
	}

	@Override
	public void startBroadcasting(String streamUrl) {
		this.streamUrl = streamUrl;
		stopRequested = false;
		HandlerMessenger
				.sendMessage(controlHandler, 1);
	}

	@Override
	public void startVideoRecording() {
		startVideoEncoder(connectionId);
	}

	@Override
	public void stopAudioRecording() {
		stopAudioEncoder();
	}

	@Override
	public void stopBroadcasting() {
		// Encoding stops on the calling thread before the disconnect is queued, so no frames are
		// pushed to a closing connection; a connect still in progress starts none.
		stopRequested = true;
		if (isRecording()) {
			stopRecording();
		}
		HandlerMessenger.sendMessage(controlHandler,
				2);
	}

	@Override
	public void stopVideoRecording() {
		stopVideoEncoder();
	}
}
