/*
 * Control contract for a live broadcast: separate start and stop for video and audio encoding and
 * for pushing to a stream, plus listener and preview binding, reset and release.
 */
package com.lorsavex.sdk.broadcast;

import com.lorsavex.sdk.av.SessionConfig;
import com.lorsavex.sdk.view.LYGLCameraView;

public interface ILiveBroadcast {
	void startVideoRecording();

	void stopVideoRecording();

	void startAudioRecording();

	void stopAudioRecording();

	void startBroadcasting(String streamId);

	void stopBroadcasting();

	boolean isBroadcasting();

	void setBroadcastListener(BroadcastListener listener);

	void reset(SessionConfig config);

	void release();

	void setLocalPreview(LYGLCameraView surfaceView);
}
