/*
 * Runnable that starts the cloud service for an LYService. It stores the token on the service,
 * calls PlatformAPI.startCloudService, and reports the outcome to an optional listener.
 */
package com.lorsavex.sdk.cloud;

import android.os.SystemClock;

import com.lorsavex.sdk.CallBackListener;
import com.lorsavex.sdk.exception.LYException;
import com.lorsavex.sdk.util.CLog;

class StartCloudTask implements Runnable {
	final LYService service;
	final String userToken;
	final String config;
	final CallBackListener listener;

	StartCloudTask(LYService service, String userToken, String config,
			CallBackListener listener) {
		this.service = service;
		this.userToken = userToken;
		this.config = config;
		this.listener = listener;
	}

	public void run() {
		int result;
		// Stored before the call, so the token stays set even when the start fails.
		service.userToken = userToken;
		long begin_time = SystemClock.elapsedRealtime();
		result = PlatformAPI.getInstance().startCloudService(service.userToken, config);
		long end_time = SystemClock.elapsedRealtime();
		CLog.v("startCloudService result" + result + " mUserToken:"
				+ service.userToken + " config" + config);
		// On success, onCloudServiceStarted is called whether or not a listener is supplied.
		if (result == 0) {
			service.onCloudServiceStarted();
		}
		if (listener != null) {
			if (result == 0) {
				// Elapsed milliseconds of the start call; for example, begin 1000 and end 1250
				// give 250.
				listener.onSuccess(end_time - begin_time);
			} else {
				// A nonzero result becomes the error code, with its text looked up through
				// LYService.getErrorMsg.
				listener.onError(new LYException(result, LYService
						.getErrorMsg(result)));
			}
		}
	}
}
