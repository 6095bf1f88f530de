/*
 * Receives the xUtils file-download callbacks for a firmware package and turns progress, success
 * and failure into messages on the Handler given to setHandler. Before the download starts,
 * callers set the handler, ModelType, and whichever version, message, md5, mode and ROM file name
 * values should be kept. On success, each non-null value is written to preferences under a key
 * built from ModelType, and then message 3 is sent. Progress goes out as message 1 carrying a
 * whole percentage, and failure as message 4.
 */
package com.lanbetro.tv.Carcam.ui.tab.biz;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;

import java.io.File;

/**
 * 固件下载回调
 */
public class NewDownloadHVpackageLisnter extends RequestCallBack<File> {
	private Context context = null;
	private Handler hvHandler = null;

	private PreferencesUtil preferencesUtil;
	// 要存储的key数据
	private String newVer = null;
	private String ModelType;
	public void setModelType(String ModelType) {
		this.ModelType = ModelType;
	}

	public NewDownloadHVpackageLisnter(Context context) {
		this.context = context;
		preferencesUtil = new PreferencesUtil(context);
	}

	public void setHandler(Handler handler) {
		this.hvHandler = handler;
	}

	public String getRomFileName() {
		return romFileName;
	}

	public void setRomFileName(String romFileName) {
		this.romFileName = romFileName;
	}

	private String romFileName = null;

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	private String mode = null;

	public String getNewVer() {
		return newVer;
	}

	public void setNewVer(String newVer) {
		this.newVer = newVer;
	}

	public int getDownloadMode() {
		return downloadMode;
	}

	public void setDownloadMode(int downloadMode) {
		this.downloadMode = downloadMode;
	}

	private int downloadMode = -1;
	private String update_message = null;

	public String getUpdate_message() {
		return update_message;
	}

	public void setUpdate_message(String update_message) {
		this.update_message = update_message;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	private String md5 = null;

	public static final int mode_mc1 = 220;
	public static final int mode_mc2 = 221;
	public static final int mode_mc3 = 222;

	@Override
	public void onLoading(long total, long current, boolean isUploading) {
		super.onLoading(total, current, isUploading);
		Message msg1 = Message.obtain();
		msg1.what = 1;
		// The percentage is truncated, not rounded: 1023 of 2048 bytes gives 49.95, which is sent
		// as 49.
		msg1.obj = (int) (((double) current / (double) total) * 100);
		hvHandler.sendMessage(msg1);
	}

	/**
	 * Keys are "key_" + ModelType + a suffix, so ModelType "X" stores the md5 under "key_X_md5",
	 * and a null ModelType yields "key_null_..." through string concatenation. Null fields are
	 * skipped, so no write is made for them and any value stored earlier under that key is not
	 * touched.
	 */
	@Override
	public void onSuccess(ResponseInfo<File> responseInfo) {
		// 判断是否有要存储的内容，有则存储
		if (newVer != null)
			preferencesUtil.setString("key_"+ModelType+"_hardVersion", newVer);
		if (update_message != null)
			preferencesUtil.setString("key_"+ModelType+"_message",
					update_message);
		if (md5 != null)
			preferencesUtil.setString("key_"+ModelType+"_md5", md5);
		if (mode != null)
			preferencesUtil.setString("key_"+ModelType+"_mode", mode);
		if (romFileName != null)
			preferencesUtil.setString("key_"+ModelType+"_romFileName",
					romFileName);

		// 传递消息到Handler
		hvHandler.sendEmptyMessage(3);
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		hvHandler.sendEmptyMessage(4);
	}

}
