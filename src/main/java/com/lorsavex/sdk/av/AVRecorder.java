/*
 * Abstract recorder that builds an audio encoder and a video encoder from a SessionConfig and
 * forwards recording, preview, filter, bitrate and camera calls to them. The video encoder object
 * also serves as the camera operation. Starting runs audio before video, and stop, release and
 * reset go to whichever encoders exist.
 */
package com.lorsavex.sdk.av;

import android.hardware.Camera;
import android.util.Log;

import com.lorsavex.sdk.CallBackListener;
import com.lorsavex.sdk.util.Preconditions;
import com.lorsavex.sdk.view.LYGLCameraView;

import java.util.List;

/** 音视频录制管理器 */
public abstract class AVRecorder {

	private final String logTag = "AVRecorder";

	protected boolean audioEnabled;
	protected ICameraOperation operation;
	protected ICameraEncoder encoder;
	protected AudioEncoder audioEncoder;
	protected SessionConfig config;
	protected boolean videoEnabled;
	protected boolean previewAttached;

	/**
	 * Passed to AudioEncoder in configure; the one-argument constructor keeps this default.
	 */
	protected int encoderType = 11;

	public AVRecorder(SessionConfig config) {
		configure(config);
	}

	/**
	 * Assigned before configure, which reads it when creating the audio encoder.
	 */
	public AVRecorder(SessionConfig config, int encoderType) {
		this.encoderType = encoderType;
		configure(config);
	}

	/**
	 * Audio gets an encoder only when enabled, but both branches create a video encoder regardless
	 * of isUseVideo, so encoder is set once construction completes.
	 */
	private void configure(SessionConfig config) {
		Preconditions.checkNotNull(config);

		audioEnabled = config.isUseAudio();
		videoEnabled = config.isUseVideo();
		if (audioEnabled) {
			Log.d(logTag,  "mAudioEncoderType---" + encoderType);
			audioEncoder = new AudioEncoder(config, encoderType);
		}

		if (config.getVideoEncoderConfig().isUseCameraEncoder()) {
			Log.d(logTag,  "mAudioEncoderType---" + encoderType);
			encoder = new CameraEncoder(config);
			// encoder and operation are one object, so the cast needs CameraEncoder to implement
			// ICameraOperation.
			operation = (CameraEncoder)encoder;
		} else {
			encoder = new CameraPreviewEncoder(config);
			operation = (CameraPreviewEncoder)encoder;
		}

		this.config = config;
	}

	/** 开启音视频录制 */
	public void startRecording(final int sec) {
		// Each track starts only if its encoder exists and it was enabled at construction.
		if (null != audioEncoder || null != encoder) {
			// 音频先开启
			if (audioEncoder != null && audioEnabled) audioEncoder.startRecording(sec);
			// 视频后开启
			if (encoder != null && videoEnabled) encoder.startRecording(sec);
		}
	}

	/** 附加预览设置 */
	protected void attachPreview(LYGLCameraView view) {
		Preconditions.checkNotNull(view);
		if (encoder != null) {
			encoder.setPreviewDisplay(view);
			previewAttached = true;
		}
	}

	/** 是否录制中 */
	protected boolean isRecording() {
		boolean isRecording = false;
		// True when either encoder is recording, for example when audio alone is still running.
		if (encoder != null) isRecording = encoder.isRecording();
		if (audioEncoder != null) isRecording |= audioEncoder.isRecording();
		return isRecording;
	}

	/** 调整视频编码比特率 */
	public void adjustVideoBitrate(final int bitrate) {
		Preconditions.checkNotNull(encoder);
		encoder.adjustBitrate(bitrate);
	}

	/** 应用滤镜 */
	public void applyFilter(final int type) {
		Preconditions.checkNotNull(encoder);
		encoder.applyFilter(type);
	}

	/** 停止音视频录制 */
	protected void stopRecording() {
		// Audio stops only while it is recording; the video encoder is told to stop
		// unconditionally.
		if (audioEncoder != null && audioEncoder.isRecording()) audioEncoder.stopRecording();
		if (encoder != null) {
			Log.d("JPlayer", "stopRecording encoder");
			encoder.stopRecording();
		}
	}
	
	/**
	 * Creates the audio encoder lazily with the one-argument constructor, so encoderType is not
	 * passed, and starts it even if audioEnabled is false; a running encoder is left alone.
	 */
	protected void startAudioEncoder(final int sec) {
		if (audioEncoder == null) {
			audioEncoder = new AudioEncoder(config);
			audioEncoder.startRecording(sec);
		} else {
			if (!audioEncoder.isRecording()) audioEncoder.startRecording(sec);
		}
	}
	
	protected void stopAudioEncoder() {
		if (audioEncoder != null && audioEncoder.isRecording()) audioEncoder.stopRecording();
	}

	protected void startVideoRecording2(final int sec) {
		if (videoEnabled  && !encoder.isRecording()) encoder.startRecording(sec);
	}
	
	/**
	 * Skipped without a video encoder; otherwise the result reaches listener.
	 */
	public void captureFrame(final String cacheDir, final String fileName, final int saveWidth, final CallBackListener<String> listener) {
		if (encoder != null ) {
			encoder.captureFrame(cacheDir, fileName, saveWidth, listener);
		}
	}

	protected void stopVideoRecording2() {
		if (encoder != null && encoder.isRecording()) encoder.stopRecording();
	}

	/** 获取摄像头ID */
	public int getCurrentCamera() {
		return operation.getCurrentCamera();
	}

	/** 获取想要的摄像头 */
	public int getDesiredCamera() {
		return operation.getDesiredCamera();
	}

	/** 获取闪光灯模式 */
	public String getFlashMode() {
		return operation.getFlashMode();
	}

	/** 获取支持的预览尺寸 */
	public List<Camera.Size> getSupportedPreviewSizes() {
		return operation.getSupportedPreviewSizes();
	}

	/** 宿主Activity不在活动状态时回调 */
	public void onHostActivityPaused() {
		if (encoder != null) encoder.onHostActivityPaused();
	}
	
	/** 宿主Activity重新活动时回调 */
	public void onHostActivityResumed() {
		if (encoder != null) encoder.onHostActivityResumed();
	}

	protected void release() {
		if (encoder != null) encoder.release();
		if (audioEncoder != null) audioEncoder.release();
	}
	
	/**
	 * Updates the stored config and the existing encoders only; audioEnabled, videoEnabled and the
	 * encoder classes stay as chosen at construction.
	 */
	public void reset(SessionConfig config) {
		Preconditions.checkNotNull(config);
		this.config = config;
		if (audioEncoder != null) audioEncoder.reset(config);
		if (encoder != null) encoder.reset(config);
	}

	/** 设置摄像头 ID */
	public void setCameraType(int directionId) {
		// Checking encoder also covers operation, since configure assigns both from one object.
		Preconditions.checkNotNull(encoder);
		operation.setCameraType(directionId);
	}

	/** 设置闪光灯模式 */
	public void setFlashMode(String flashMode) {
		Preconditions.checkNotNull(encoder);
		operation.setFlashMode(flashMode);
	}

	/** 切换摄像头 */
	public void switchCamera() {
		Preconditions.checkNotNull(encoder);
		operation.switchCamera();
	}

	/** 切换闪光灯 */
	public void toggleFlash() {
		Preconditions.checkNotNull(encoder);
		operation.toggleFlashMode();
	}

	/** 切换闪光灯模式 */
	public void toggleFlashMode() {
		operation.toggleFlashMode();
	}

	/**
	 * One flag drives noise suppression, echo cancellation and gain control together; nothing
	 * happens without an audio encoder.
	 */
	public void useAudioOptimization(boolean value) {
		if (audioEncoder != null) {
			audioEncoder.setNoiseSuppression(value);
			audioEncoder.setEchoCancellation(value);
			audioEncoder.setAutoGainControl(value);
		}
	}
}
