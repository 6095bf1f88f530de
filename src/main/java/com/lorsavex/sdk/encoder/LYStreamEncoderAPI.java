/*
 * Wraps native video and audio encoders behind a lazily created singleton. Each init method logs
 * its arguments, calls the matching native init and treats a return of 0 as success. The uninit
 * methods call the native teardown. The native library is loaded when the class initialises,
 * before any native method can run.
 */
package com.lorsavex.sdk.encoder;

import com.lorsavex.sdk.util.CLog;

public class LYStreamEncoderAPI {
	private native int InitVideoEncoder(int width, int height, int kbps, int fps, int hardMode, int aTranspose);
	private native void UninitVideoEncoder();

	private native int InitAudioEncoder(int sampleRate, int channel, int bitPerSample);
	private native void UninitAudioEncoder();
	
	public static native void SetVideoBitrate(int bitrate);
	
	private static LYStreamEncoderAPI instance;
	 static {
	    	System.loadLibrary("SDK_topvdn");
	  }
	 
	public static LYStreamEncoderAPI getInstance(){
		if(instance == null)
			instance = new LYStreamEncoderAPI();
		return instance;
	}
	
	public boolean initAudioEncoder(int sampleRate, int channel, int bitPerSample){
		CLog.i(" sampleRate=" + sampleRate + " channel= " + channel );
		return InitAudioEncoder(sampleRate, channel, bitPerSample)==0;
	}
	
	public boolean initVideoEncoder(int width, int height, int kbps, int fps, boolean hardMode, int aTranspose){
		CLog.i(" width=" + width + " height= " + height + " bitrate=" + kbps + " isHardEncode=" + hardMode +  " aTranspose" + aTranspose);
		// The native side takes the hard-mode flag as an int, so true is passed as 1 and false as
		// 0.
		return InitVideoEncoder(width, height, kbps, fps, hardMode?1:0, aTranspose)==0;
	}
	
	public void uninitVideoEncoder(){
		UninitVideoEncoder();
	}
	
	public void uninitAudioEncoder(){
		UninitAudioEncoder();
	}
}
