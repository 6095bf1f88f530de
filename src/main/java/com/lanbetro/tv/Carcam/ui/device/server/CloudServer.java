/*
 * Runs the cloud link as a started service. onCreate registers for bus events, gives the SDK a
 * listener and starts the link with the token from the loaded device list; onDestroy undoes all
 * three. Each incoming message goes to dispatch, which decodes it, parses the JSON and posts a
 * typed object chosen by the keys present. A failed start is only logged, and a later restart
 * event tries again.
 */
package com.lanbetro.tv.Carcam.ui.device.server;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.ui.device.entity.BackVideo;
import com.lanbetro.tv.Carcam.ui.device.entity.FileEntity;
import com.lanbetro.tv.Carcam.ui.device.entity.GpsInfo;
import com.lanbetro.tv.Carcam.ui.device.entity.MyDevice;
import com.lorsavex.sdk.CallBackListener;
import com.lorsavex.sdk.cloud.AcceptMessageListener;
import com.lorsavex.sdk.cloud.IService;
import com.lorsavex.sdk.cloud.LYService;
import com.lorsavex.sdk.exception.LYException;

import de.greenrobot.event.EventBus;

import org.videolan.libvlc.VLCApplication;

/**
 * The long link to the video cloud while cloud devices are watched: started once the device list
 * (with the user's cloud token) is loaded. Device messages that arrive over the cloud (base64 JSON
 * like the commands sent to the devices) become bus events: GPS position, uploaded files, rear
 * camera state. "restart_cloud_service" on the bus starts the link again.
 */
public class CloudServer extends Service {
	private static final String TAG = "CloudServer";

	/**
	 * Held in a field so the same instance is set on create and cleared on destroy.
	 */
	private final AcceptMessageListener messageListener = new AcceptMessageListener() {
		@Override
		public void accept(IService.CloudMessage message) {
			dispatch(message);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Registration lets onEvent receive restart requests for the whole life of the service.
		EventBus.getDefault().register(this);
		// The listener is set before the link starts, so it is already in place when messages
		// begin.
		LYService.getInstance().setCloudMessageListener(messageListener);
		startCloud();
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		LYService.getInstance().setCloudMessageListener(null);
		// The listener is cleared before stopping, so no message reaches dispatch while the link
		// shuts down.
		LYService.getInstance().stopCloudService();
		super.onDestroy();
	}

	/**
	 * This EventBus finds handlers by the onEvent name and calls them on the posting thread. Every
	 * BusEvent arrives here, but only the restart text triggers anything.
	 */
	public void onEvent(BusEvent event) {
		if (event.getText().equalsIgnoreCase("restart_cloud_service")) {
			// Each start reads the token again from the current device list, so a reloaded list is
			// used.
			startCloud();
		}
	}

	/** Starts the cloud link with the user's cloud token from the loaded device list. */
	private void startCloud() {
		MyDevice device = VLCApplication.getInstrance().getMyDevice();
		// Any missing level means the list is not loaded; the service keeps running without a link
		// until a restart event comes after loading.
		if (device == null || device.data == null || device.data.token == null) {
			Log.d(TAG, "no cloud token: device list not loaded");
			return;
		}
		LYService.getInstance().startCloudService(device.data.token, "", new CallBackListener<Long>() {
			@Override
			public void onSuccess(Long time) {
				Log.d(TAG, "cloud service started in " + time + " ms");
				// Tells the players to restart their streams now that the link is up.
				EventBus.getDefault().post(new BusEvent("cloud_start_restart_play"));
			}

			@Override
			public void onError(LYException error) {
				// Only logged; no retry is scheduled here.
				Log.d(TAG, "cloud service failed: " + error.getCode() + " " + error.getMessage());
			}
		});
	}

	/** Decodes a device message and posts the event it stands for; others are only logged. */
	static void dispatch(IService.CloudMessage message) {
		// Null or empty payloads are dropped without logging.
		if (message == null || message.Message == null || message.Message.length() == 0) {
			return;
		}
		String json = decode(message.Message);
		JSONObject o;
		try {
			// Text that is not a JSON object throws and is logged by message name, including raw
			// text left over from a failed base64 decode.
			o = JSON.parseObject(json);
		} catch (Exception e) {
			Log.d(TAG, "not a device message: " + message.Name);
			return;
		}
		// A null parse result is dropped as well.
		if (o == null) {
			return;
		}
		// The checks run in this order, so a message carrying both gpsinfo and filename becomes
		// only a GpsInfo.
		if (o.containsKey("gpsinfo")) {
			EventBus.getDefault().post(JSON.toJavaObject(o, GpsInfo.class));
		} else if (o.containsKey("filename")) {
			EventBus.getDefault().post(JSON.toJavaObject(o, FileEntity.class));
		} else if (o.containsKey("status") && o.getIntValue("cmd") == new BackVideo().getCmd()) {
			EventBus.getDefault().post(JSON.toJavaObject(o, BackVideo.class));
		} else {
			Log.d(TAG, "device message: " + json);
		}
	}

	/** Device messages are base64 JSON; plain JSON is taken as it is. */
	private static String decode(String text) {
		String t = text.trim();
		// A leading brace marks plain JSON, so base64 decoding is skipped.
		if (t.startsWith("{")) {
			return t;
		}
		try {
			return new String(Base64.decode(t, Base64.DEFAULT), "UTF-8");
		} catch (Exception e) {
			// Text that is not valid base64 comes back trimmed, and the JSON parse then rejects
			// it.
			return t;
		}
	}
}
