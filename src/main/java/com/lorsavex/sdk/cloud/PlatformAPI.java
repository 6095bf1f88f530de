/*
 * Single shared gateway to the cloud platform. It loads the native libraries once, when the class
 * is loaded, and exposes lower-camel wrappers over private upper-camel methods that forward to
 * NativeCloudStandIn. It covers service start and stop, online status, camera preview processing,
 * stream connect and disconnect, pushing encoded video and audio, and device AP connection.
 * Incoming messages arrive as JSON through MessageNativeCallback(String) and go to a static
 * message listener and then to a per-instance connected listener.
 */
package com.lorsavex.sdk.cloud;

import com.lorsavex.sdk.util.CLog;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformAPI {

	private static PlatformAPI instance;
	private onConnectedListener connectedListener;

	static {
		// A failed load is caught, so the libraries after it in this list are skipped while class
		// loading still completes.
		try {
			System.loadLibrary("ffmpeg_topvdn");
			System.loadLibrary("SDK_topvdn");
			System.loadLibrary("jplayer_topvdn");
			System.loadLibrary("crypto_topvdn");
			System.loadLibrary("ssl_topvdn");
		} catch (UnsatisfiedLinkError e) {
			// native libraries absent: NativeCloudStandIn stands in for their calls
		}
	}

	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static PlatformAPI getInstance() {
		if (instance == null) {
			instance = new PlatformAPI();
		}
		return instance;
	}

	private PlatformAPI() {
	}

	/**
	 * Missing keys become an empty string or 0 through optString and optInt. Nothing is parsed
	 * unless a message listener is set, so the connected listener hears nothing without one.
	 * Malformed JSON is only logged.
	 */
	public void MessageNativeCallback(String message) {
		CLog.i("MessageNativeCallback:message=" + message);
		if (messageListener != null) {
			try {
				JSONObject jason = new JSONObject(message);
				IService.CloudMessage cloudMessage = new IService.CloudMessage(
						jason.optString("Name"), jason.optString("Message"),
						jason.optInt("SrcID"));
				messageListener.accept(cloudMessage);

				if (connectedListener != null) {
					// Only the Name field is passed on; for example {"Name":"X","SrcID":3} gives
					// accept("X").
					connectedListener.accept(cloudMessage.Name);
				}
			} catch (JSONException e) {
				CLog.v(e.getMessage());
			}
		}
	}

	/**
	 * No-argument overload, called by setCloudMessageListener before a non-null listener is
	 * stored.
	 */
	private void MessageNativeCallback() { NativeCloudStandIn.MessageNativeCallback(this); }

	private int StartCloudService(String UserToken, String options) { return NativeCloudStandIn.StartCloudService(this, UserToken, options); }

	public int startCloudService(String userToken, String options) {
		return StartCloudService(userToken, options);
	}

	public void StopCloudService() { NativeCloudStandIn.StopCloudService(this); }

	public int GetOnlineStatus() { return NativeCloudStandIn.GetOnlineStatus(this); }

	private int ProcessCameraPreview(int width, int height, int stride,
			int orientation, int format, ByteBuffer pY, int y_size,
			ByteBuffer pUV, int uv_size) { return NativeCloudStandIn.ProcessCameraPreview(this, width, height, stride, orientation, format, pY, y_size, pUV, uv_size); }

	public int processCameraPreview(int width, int height, int stride,
			int orientation, int format, ByteBuffer pY, int y_size,
			ByteBuffer pUV, int uv_size) {
		return ProcessCameraPreview(width, height, stride, orientation, format,
				pY, y_size, pUV, uv_size);

	}

	private int Connect(String schemeID, String roomID) { return NativeCloudStandIn.Connect(this, schemeID, roomID); }

	/**
	 * Returns the connection id; LYLiveBroadcast treats a negative value as an error code.
	 */
	public int connect(String schemeID, String roomID) {
		return Connect(schemeID, roomID);
	}

	private void Disconnect(int connectionID) { NativeCloudStandIn.Disconnect(this, connectionID); }

	public void disconnect(int connectionID) {
		Disconnect(connectionID);
	}

	private String GetSDKVersion() { return NativeCloudStandIn.GetSDKVersion(this); }

	public String getSdkVersion() {
		return GetSDKVersion();
	}

	/**
	 * Static, so it is shared by every instance, unlike connectedListener.
	 */
	private static AcceptMessageListener messageListener;

	public void setCloudMessageListener(AcceptMessageListener listener) {
		if (listener != null) {
			// The native hook runs before the field is assigned; passing null skips the hook and
			// only clears the listener.
			MessageNativeCallback();
		}
		messageListener = listener;
	}

	public void setOnConnectedListener(onConnectedListener listener) {
		connectedListener = listener;
	}

	private void SetNativeLoggingEnabled(boolean isEnable) { NativeCloudStandIn.SetNativeLoggingEnabled(this, isEnable); }

	private int ConnectDeviceAP(String UserName, String Password,
			int Port, String Server) { return NativeCloudStandIn.ConnectDeviceAP(this, UserName, Password, Port, Server); }

	public boolean connectDeviceAp(String UserName, String Password, int Port,
			String Server) {
		// Only a return of exactly 0 counts as success, and any other code becomes false.
		if (0 == ConnectDeviceAP(UserName, Password, Port, Server)) {
			return true;
		}
		return false;
	}

	private int UpdateToken(String UserToken) { return NativeCloudStandIn.UpdateToken(this, UserToken); }

	private static int PushVideoData(int connectionID, ByteBuffer data,
			int length, long time, int frame_type, int compress, int rate) { return NativeCloudStandIn.PushVideoData(connectionID, data, length, time, frame_type, compress, rate); }

	/**
	 * frameType and time arrive in the opposite order from PushVideoData's parameters, and rate is
	 * always passed as 0.
	 */
	public boolean pushVideoData(int connectID, ByteBuffer data, int length,
			int frameType, long time, int compress) {
		CLog.i("pushVideoDataTime:" + time);
		// the native layer gets the current time, not the given timestamp
		int result = PushVideoData(connectID, data, length,
				System.currentTimeMillis(), frameType, compress, 0);
		CLog.d("pushVideoData result" + result);
		// Any non-negative native result counts as success.
		if (result >= 0) {
			return true;
		}
		return false;
	}

	private static int PushAudioData(int connectionID, ByteBuffer data,
			int length, long time, int compress, int rate) { return NativeCloudStandIn.PushAudioData(connectionID, data, length, time, compress, rate); }

	public boolean pushAudioData(int connectionID, ByteBuffer data, int length,
			long time, int compressType) {
		// As with video, the given time is only logged; the native call gets the current
		// wall-clock time and a rate of 0.
		int result = PushAudioData(connectionID, data, length,
				System.currentTimeMillis(), compressType, 0);
		CLog.d("pushAudioData result " + result + "datatime" + time
				+ "encodertype" + compressType);
		if (result >= 0) {
			return true;
		}
		return false;

	}

	public interface onConnectedListener {
		void accept(String name);
	}
}
