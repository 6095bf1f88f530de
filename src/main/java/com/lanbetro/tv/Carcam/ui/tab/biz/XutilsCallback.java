/*
 * Firmware download callback for xUtils that records completion in the "FrameHardVersion" shared
 * preferences and reports to a Handler. onStart clears the newPackageDownloaded flag and onSuccess
 * sets it and stores hardVersion, so within this class the flag becomes true only after a finished
 * download. Progress, success and failure go to the Handler given to setHandler as pb_hv_refresh,
 * hv_download_success and hv_download_fail.
 */
package com.lanbetro.tv.Carcam.ui.tab.biz;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

/**
 * 固件下载回调
 * 
 */
public class XutilsCallback extends RequestCallBack<File> {
	private Context context = null;
	private Handler hvHandler = null;
	private String hardVersion;
	private final String TAG = "XutilsCallback";
	/**
	 * These message codes have the same values as the 1, 3 and 4 sent by
	 * NewDownloadHVpackageLisnter.
	 */
	public static final int pb_hv_refresh = 1;
	public static final int create_downloading_dialog = 2;
	public static final int hv_download_success = 3;
	public static final int hv_download_fail = 4;

	public static final String spName = "FrameHardVersion";

	public XutilsCallback(Context context) {
		this.context = context;
	}

	public void setHandler(Handler handler) {
		this.hvHandler = handler;
	}

	public String getHardVersion() {
		return hardVersion;
	}

	public void setHardVersion(String hardVersion) {
		this.hardVersion = hardVersion;
	}

	@Override
	public void onStart() {
		Log.e(TAG, "开始下载固件");
		SharedPreferences sp = this.context.getSharedPreferences(spName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// The flag is reset before any bytes arrive, so a cancelled or failed download does not
		// leave an earlier true value in place.
		editor.putBoolean("newPackageDownloaded", false);
		editor.commit();
		super.onStart();
	}

	@Override
	public void onLoading(long total, long current, boolean isUploading) {
		super.onLoading(total, current, isUploading);
		Log.e(TAG, "正在下载固件 ：" + current + "/" + total);
		Message msg = Message.obtain();
		msg.what = pb_hv_refresh;
		// The percentage is a truncated whole number: 300 of 400 bytes gives 75.
		msg.obj = (int) (((double) current / (double) total) * 100);
		hvHandler.sendMessage(msg);

	}

	@Override
	public void onSuccess(ResponseInfo<File> responseInfo) {
		Log.e(TAG, "下载固件成功");
		SharedPreferences sp = this.context.getSharedPreferences(spName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		Log.e(TAG, "最后保存 ：" + hardVersion);
		editor.putBoolean("newPackageDownloaded", true);

		// A null hardVersion is stored as an empty string rather than being left unchanged.
		editor.putString("hardVersion", hardVersion != null ? hardVersion : "");

		editor.commit();

		// 传递消息到Handler
		hvHandler.sendEmptyMessage(hv_download_success);
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		Log.e(TAG, "下载固件失败");
		Log.e(TAG, msg);
		hvHandler.sendEmptyMessage(hv_download_fail);
	}

	@Override
	public void onCancelled() {
		super.onCancelled();
		Log.e(TAG, "取消下载固件");
	}

}
