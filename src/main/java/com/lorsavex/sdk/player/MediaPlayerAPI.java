package com.lorsavex.sdk.player;

import com.lorsavex.sdk.util.CLog;

class MediaPlayerAPI {

	static {
		
		System.loadLibrary("ffmpeg_topvdn");
		System.loadLibrary("SDK_topvdn");
		System.loadLibrary("jplayer_topvdn");
	}
	
	/**
	 * Returns a native call id that the other per-call methods take.
	 */
	public native long OpenVideoPlayer(int type, int mediaType, int connectTimeout,
			int rtpMaxGapDuration, int recvTo, int rtspTransprotMode);

	public native void CloseVideoPlayer(long callId);

	public native int OpenAudioPlayer(long callId);
	

	public native void CloseAudioPlayer(long callId);


	public native int OpenRecord(String fileName, long callId);

	public native void CloseRecord(long callId);
	

	public native void Pause();


	public native void Resume();


	/**
	 * 设置播放屏幕参数
	 * @param scale
	 */
	public native void SetScale(float scale);

	public native float GetScale();


	public native int SetVolume(int vol);


	public native int GetVolume();


	public native int Snapshot(String fileName, long callId);

	/**
	 * 获取视频编码数据格式
	 */
	
	public native String GetStreamMediaParam(int type);
	
	 /**
	  * Thin Java wrapper over the native query with the same type argument.
	  */
	 public String getStreamMediaParam(int type) {
	    	return GetStreamMediaParam(type);
	 }

	public native int Seek(long callId, long pos);

	/**
	 * just for native callback.
	 */
	public native void PlayStatusNativeCallback();
	
	INativeCallbackListener listener;
	
	public void setNativeCallbackListener(INativeCallbackListener listener){
		this.listener = listener;
	}
	
	public interface INativeCallbackListener{
		 public void PlayStatusNativeCallback(int status, int posHigh32, int posLow32);
	}
	
	/**
	 * The play position arrives split into high and low 32-bit halves; a listener combines them as
	 * (high << 32) | (low & 0xFFFFFFFFL).
	 */
	public void PlayStatusNativeCallback(int status, int posHigh32, int posLow32) {
		
		CLog.v("message=" + status + ":messagePara1=" + posHigh32+ ":messagePara2=" + posLow32);
		
		// With no listener set, statuses are only logged.
		if(listener!=null)
			listener.PlayStatusNativeCallback(status,posHigh32,posLow32);
    }
	
	public native int GetPlayPos(long callId);


	public native void SetPlayerParam(int type, int param, long callId);

	public static native int InitSurface(long callId, int version, int type);

	public static native void DrawVideo(long callId);
	
	

	/**
	 * Maps native error codes -1 to -4 to messages; any other code gives an empty string.
	 */
	public static String getErrorMsgByType(int type) {
		String message = "";
		switch (type) {
		case -1:
			message = "播放异常";
			break;
		case -2:
			message = "无播放数据";
			break;
		case -3:
			message = "播放流错误";
			break;
		case -4:
			message = "音频播放错误";
			break;
		}
		return message;
	}
}
