/*
 * Wraps a native player. Playback, audio, recording, scale, volume, snapshot, seek and parameter
 * calls are forwarded to NativePlayerStandIn together with this instance, and calls scoped to one
 * stream take a long callId. Status updates come back through the three-argument
 * PlayStatusNativeCallback, which logs them and passes them to the listener set by
 * setNativeCallbackListener. getErrorMsgByType maps error codes -1 to -4 to Chinese messages.
 */
package com.lorsavex.sdk.player;

import com.lorsavex.sdk.util.CLog;

class MediaPlayerAPI {

	static {
		// The libraries load in this order. If one fails, the loads after it are skipped.
		try {
			System.loadLibrary("ffmpeg_topvdn");
			System.loadLibrary("SDK_topvdn");
			System.loadLibrary("jplayer_topvdn");
		} catch (UnsatisfiedLinkError e) {
			// native libraries absent: NativePlayerStandIn stands in for their calls
		}
	}
	
	public long OpenVideoPlayer(int type, int mediaType, int connectTimeout,
			int rtpMaxGapDuration, int recvTo, int rtspTransprotMode) { return NativePlayerStandIn.OpenVideoPlayer(this, type, mediaType, connectTimeout, rtpMaxGapDuration, recvTo, rtspTransprotMode); }

	public void CloseVideoPlayer(long callId) { NativePlayerStandIn.CloseVideoPlayer(this, callId); }

	public int OpenAudioPlayer(long callId) { return NativePlayerStandIn.OpenAudioPlayer(this, callId); }
	

	public void CloseAudioPlayer(long callId) { NativePlayerStandIn.CloseAudioPlayer(this, callId); }


	public int OpenRecord(String fileName, long callId) { return NativePlayerStandIn.OpenRecord(this, fileName, callId); }

	public void CloseRecord(long callId) { NativePlayerStandIn.CloseRecord(this, callId); }
	

	public void Pause() { NativePlayerStandIn.Pause(this); }


	public void Resume() { NativePlayerStandIn.Resume(this); }


	/**
	 * 设置播放屏幕参数
	 * @param scale
	 */
	public void SetScale(float scale) { NativePlayerStandIn.SetScale(this, scale); }

	public float GetScale() { return NativePlayerStandIn.GetScale(this); }


	public int SetVolume(int vol) { return NativePlayerStandIn.SetVolume(this, vol); }


	public int GetVolume() { return NativePlayerStandIn.GetVolume(this); }


	public int Snapshot(String fileName, long callId) { return NativePlayerStandIn.Snapshot(this, fileName, callId); }

	/**
	 * 获取视频编码数据格式
	 */
	
	public String GetStreamMediaParam(int type) { return NativePlayerStandIn.GetStreamMediaParam(this, type); }
	
	 /**
	  * A lower-case alias that only forwards to GetStreamMediaParam.
	  */
	 public String getStreamMediaParam(int type) {
	    	return GetStreamMediaParam(type);
	 }

	public int Seek(long callId, long pos) { return NativePlayerStandIn.Seek(this, callId, pos); }

	/**
	 * just for native callback.
	 */
	public void PlayStatusNativeCallback() { NativePlayerStandIn.PlayStatusNativeCallback(this); }
	
	/**
	 * Null until set. Status callbacks that arrive earlier are logged and otherwise ignored.
	 */
	INativeCallbackListener listener;
	
	public void setNativeCallbackListener(INativeCallbackListener listener){
		this.listener = listener;
	}
	
	public interface INativeCallbackListener{
		 public void PlayStatusNativeCallback(int status, int posHigh32, int posLow32);
	}
	
	public void PlayStatusNativeCallback(int status, int posHigh32, int posLow32) {
		
		CLog.v("message=" + status + ":messagePara1=" + posHigh32+ ":messagePara2=" + posLow32);
		
		if(listener!=null)
			listener.PlayStatusNativeCallback(status,posHigh32,posLow32);
    }
	
	public int GetPlayPos(long callId) { return NativePlayerStandIn.GetPlayPos(this, callId); }


	public void SetPlayerParam(int type, int param, long callId) { NativePlayerStandIn.SetPlayerParam(this, type, param, callId); }

	/**
	 * Static, so unlike the instance calls it passes no player object, only the callId and its two
	 * arguments.
	 */
	public static int InitSurface(long callId, int version, int type) { return NativePlayerStandIn.InitSurface(callId, version, type); }

	public static void DrawVideo(long callId) { NativePlayerStandIn.DrawVideo(callId); }
	
	

	/**
	 * Any code outside -1 to -4, including 0 and positive values, yields an empty string rather
	 * than null. For example, -2 yields the no-playback-data message.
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
