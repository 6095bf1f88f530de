/*
 * Supplies a service base for the DefaultService framework that builds a PreferencesUtil in
 * onCreate and refuses binding by returning null from onBind. Login-elsewhere and service-stop
 * notices both go to one private handler. An argument exception resets the host name of both
 * AsyncTaskLoader and AsyncTaskCommitter to Constant.SERVICE_URL. Status-code exceptions are
 * offered first to the overridable onSpecifyStatusCode hook. onStartCommand returns
 * START_NOT_STICKY, so the system does not recreate the service after killing it.
 */
package com.lanbetro.tv.Carcam.framework.net.websocket;

import android.content.Intent;
import android.os.IBinder;

import cn.dorrarel.framework.DefaultService;
import cn.dorrarel.framework.pojos.IResult;

import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.net.websocket.task.AsyncTaskCommitter;
import com.lanbetro.tv.Carcam.framework.net.websocket.task.AsyncTaskLoader;

public class BaseService extends DefaultService {

	/**
	 * Stays null until onCreate runs, so a subclass must call super.onCreate() before it reads
	 * this field or getPreferencesHelper().
	 */
	protected PreferencesUtil mPreHelper;

	@Override public void onCreate() {
		super.onCreate();
		mPreHelper = new PreferencesUtil(this);


	}

	protected PreferencesUtil getPreferencesHelper() {
		return mPreHelper;
	}

	@Override public IBinder onBind(Intent intent) {
		return null;
	}

	@Override public void onLoginOtherNotice(String msg) {
		serverException(msg);
	}

	@Override public void onServiceStopException(String msg) {
		serverException(msg);
	}

	@Override public boolean preResolveResult(IResult result) {
		return false;
	}

	private void serverException(String msg) {

	}

	@Override public void onArguemntException() {
		AsyncTaskLoader.setHostName(Constant.SERVICE_URL);
		AsyncTaskCommitter.setHostName(Constant.SERVICE_URL);
	}

	@Override public void onInvalidTokenException() {

	}

	/**
	 * Declared final so that subclasses change status-code handling through onSpecifyStatusCode
	 * and not by overriding this entry point.
	 */
	@Override public final void onSpecifyStatusCodeException(int code,
															 String msg) {
		if (!onSpecifyStatusCode(code, msg)) {

		}

	}

	/**
	 * @param code The code of this exception.
	 * @param msg  The Message of this exception.
	 * @return true if this exception has been handled here.
	 */
	protected boolean onSpecifyStatusCode(int code, String msg) {
		// The default handles no codes, so every code is reported as unhandled to
		// onSpecifyStatusCodeException.
		return false;
	}

	@Override public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		return START_NOT_STICKY;
	}



}
