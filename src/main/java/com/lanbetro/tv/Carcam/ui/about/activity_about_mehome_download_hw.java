/*
 * Shows the recorder model's newest firmware details and downloads its firmware package to local
 * storage. A tap on the download view starts thead_updateFirmware with the model code from the
 * "zzService" preferences. HwJsonListener reads the reply body, parses it into a map and hands it
 * to downloadMc, which either skips the download or starts an xUtils HttpUtils download that
 * reports to HwDownloadingListener. Every toast, text change and the progress dialog goes through
 * the one Handler, so the network callbacks only post message codes. After a successful download
 * the version, notes, md5, mode and ROM name are saved per model under "key_<model>_..."
 * preference keys.
 */
package com.lanbetro.tv.Carcam.ui.about;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.JsonUtils;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.SomeUtils;
import com.lanbetro.tv.Carcam.common.utils.UpdateUtils;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.callback.INetCallBack;
import com.lanbetro.tv.Carcam.framework.net.task.thead_updateFirmware;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;

public class activity_about_mehome_download_hw extends BaseActivity {
	private final String TAG = activity_about_mehome_download_hw.class.getSimpleName();
	@BindView(id = R.id.titleTv)
	private TextView title;// 标题
	@BindView(id = R.id.model_indicator)
	private TextView model_indicator;// 型号
	@BindView(id = R.id.tv_lastest)
	private TextView tv_lastest;// 最新固件
	@BindView(id = R.id.update_info)
	private TextView update_info;// 更新说明
	private String ModelType;
	/**
	 * Picks which MC file the cancel button deletes; it starts at 0, which matches none of the
	 * mode_mc cases, so no file is deleted while it holds 0.
	 */
	private int mode = 0;
	private final int mode_mc1 = 1;
	private final int mode_mc2 = 2;
	private final int mode_mc3 = 3;
	/**
	 * Message codes for the handler below; the three NONEEDDOWNLOAD codes all show the same
	 * already-latest toast.
	 */
	private final int MESSAGE_HWDOWNLOAD_COMPLETE = 122;
	private final int MESSAGE_HWDOWNLOAD_FAIL = 124;
	private final int MESSAGE_UPDATE_PROGRESS = 123;
	private final int MESSAGE_MC1_NONEEDDOWNLOAD = 125;
	private final int MESSAGE_MC2_NONEEDDOWNLOAD = 126;
	private final int MESSAGE_MC3_NONEEDDOWNLOAD = 127;
	private final int MESSAGE_UPDATE_UI = 128;
	private final int MESSAGE_SHOW_DIALOG = 129;
	private final int MESSAGE_TIP_PUSHHARDWARE = 200;
	/**
	 * Handle of the running download, kept so the dialog's cancel button can stop it.
	 */
	private HttpHandler downloadTaskQueue;
	private PreferencesUtil preferencesUtil;
	private HwDownloadingListener hwDownloadingListener;
	private TextView tv_hardversion_downloading_progress;
	private ProgressBar pb_downloading_hv;
	private HwJsonListener hwJsonListener;
	private Dialog dialog;

	/**
	 * Bound to the thread that creates the activity, so download and JSON callbacks post codes
	 * here instead of touching views themselves.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MESSAGE_MC1_NONEEDDOWNLOAD:
			case MESSAGE_MC2_NONEEDDOWNLOAD:
			case MESSAGE_MC3_NONEEDDOWNLOAD:
				Toast.makeText(activity_about_mehome_download_hw.this, getResources().getString(R.string.UpdateTarAlreadyLastest),
						Toast.LENGTH_SHORT).show();
				break;
			case MESSAGE_HWDOWNLOAD_COMPLETE:
				try {
					Toast.makeText(activity_about_mehome_download_hw.this, getResources().getString(R.string.hv_download_success), Toast.LENGTH_SHORT)
							.show();
					if (dialog != null) {
						dialog.dismiss();
					}
				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}
				break;

			case MESSAGE_HWDOWNLOAD_FAIL:

				try {
					Toast.makeText(activity_about_mehome_download_hw.this, getResources().getString(R.string.hv_download_fail), Toast.LENGTH_SHORT).show();
					if ((dialog != null) && dialog.isShowing()) {
						dialog.dismiss();
					}
				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}

				break;
			// msg.obj is the whole percent from onLoading; the two views are assigned in
			// getDownloadingTip, which runs when MESSAGE_SHOW_DIALOG is handled.
			case MESSAGE_UPDATE_PROGRESS:
				int temp = (Integer) msg.obj;
				tv_hardversion_downloading_progress.setText(temp + "%");
				pb_downloading_hv.setProgress(temp);
				break;

			// Reads the notes and version that downloadMc put in the Bundle under "message" and
			// "hwver".
			case MESSAGE_UPDATE_UI:
				Bundle b = msg.getData();
				String message = b.getString("message");
				String hwver = b.getString("hwver");
				update_info.setText(message);
				tv_lastest.setText(hwver);

				break;
			case MESSAGE_SHOW_DIALOG:
				// A new dialog is built each time and replaces the field that the cancel, success
				// and failure paths dismiss; isFinishing keeps it from showing on an activity that
				// is closing.
				dialog = getDialog(activity_about_mehome_download_hw.this, getDownloadingTip());
				try {
					if (!isFinishing()) {
						dialog.show();
					}
				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}
				break;

			case MESSAGE_TIP_PUSHHARDWARE:

				// 弹toast
				Toast.makeText(activity_about_mehome_download_hw.this, getResources().getString(R.string.TipPushHW), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	public void initData() {
		super.initData();
		title.setText(getString(R.string.hw_download));
		// The model code "md" forms every per-model key below; when it is absent those keys
		// contain the text "null".
		ModelType = getSharedPreferences("zzService", MODE_PRIVATE).getString("md", null);
		Log.e(TAG, (ModelType == null) ? "Null" : ModelType);
		if (ModelType != null) {
			model_indicator.setText(ModelType);
		}
		preferencesUtil = new PreferencesUtil(this);

		SharedPreferences sp_about_update = preferencesUtil.getPreferences();
		// Shows the cached version and notes so the screen has content before any reply arrives;
		// onSuccess rewrites the _message key after a download.
		String lastest_version = sp_about_update.getString("key_" + ModelType + "_LastVersion", "");
		String update_qm = sp_about_update.getString("key_" + ModelType + "_message", "");
		tv_lastest.setText(lastest_version);
		update_info.setText(update_qm);

		hwJsonListener = new HwJsonListener();
		hwDownloadingListener = new HwDownloadingListener();

	}

	@Override
	protected void onDestroy() {
		// Drops queued messages so no toast or dialog appears after the activity is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_about_mehome_download_hw);
	}

	/**
	 * Takes the map built by JsonUtils.parseHw; a null map does nothing. It first pushes the
	 * offered version and notes to the screen, then decides whether this model's tar must be
	 * fetched.
	 */
	public void downloadMc(Map<String, String> map) {
		if (map != null) {
			// 初始化相关参数
			String hwver = map.get("hwver");
			String message = map.get("message");
			String package_url = map.get("package_url");
			String md5 = map.get("md5");
			String mode = map.get("mode");
			String romfilename = map.get("romfilename");
			String name = map.get("name");
			Message message1 = new Message();
			Bundle b = new Bundle();
			b.putString("message", message);
			b.putString("hwver", hwver);
			message1.setData(b);
			message1.what = MESSAGE_UPDATE_UI;
			handler.sendMessage(message1);

			// 3 文件下载门槛处判断，如果下载,如果文件已经下载过就不需要下载

			int mc_mode = -1;
			String path = Constant.z_constant.HardFirmWare_SD_PATH_HEAD + ModelType + ".tar";
			int noty = MESSAGE_MC1_NONEEDDOWNLOAD;
			// Version saved by the last successful download for this model, or null before any.
			String local_ver = preferencesUtil.getString("key_" + ModelType + "_hardVersion", null);
			Log.e(TAG, local_ver + " : " + hwver);
			// The download is skipped only when the tar exists and UpdateUtils.compareVersion
			// returns false for the saved and offered versions; otherwise the package is fetched
			// again into the same path.
			if (SomeUtils.ifFileExist(path) && !UpdateUtils.compareVersion(local_ver, hwver)) {
				Log.e(TAG, name + " 不需要下载");

				// 判断 记录仪的版本和本地的版本加压包比较
				String hv = getSharedPreferences("zzService", MODE_PRIVATE).getString("hv", null);
				Log.e(TAG, hv + " : " + local_ver);
				if (compareMachineHVLocalPackageVersion(hv, local_ver)) {
					handler.sendEmptyMessage(MESSAGE_TIP_PUSHHARDWARE);// 告诉用户要去推送固件
				} else {
					// 已经最新或者1运行固件比自身高
					handler.sendEmptyMessage(noty);
				}

			} else {
				Log.e(TAG, "MC1固件需要下载");

				// 2 传递md5, newVersion, romname到监听器里面
				hwDownloadingListener.setRomFileName(romfilename);
				hwDownloadingListener.setDownloadMode(mc_mode);
				hwDownloadingListener.setNewVer(hwver);
				hwDownloadingListener.setUpdate_message(message);
				hwDownloadingListener.setMd5(md5);
				hwDownloadingListener.setMode(mode);
				HttpUtils http = new HttpUtils();
				downloadTaskQueue = http.download(package_url, path, hwDownloadingListener);
				// The dialog is queued after the download starts, and its cancel button uses the
				// downloadTaskQueue set on the line above.
				handler.sendEmptyMessage(MESSAGE_SHOW_DIALOG);
			}
		}

	}

	/**
	 * Returns true only when the package version is higher than the recorder's. Each dotted part
	 * of downloadedVersion is compared in order with the single digit at the same index of
	 * machineHv, and the first unequal pair decides; all equal gives false. Example: machineHv
	 * "123" and downloadedVersion "1.3.0" give 1 equals 1, then 3 > 2, so true. Both must be
	 * non-null, machineHv needs at least as many characters as there are parts, and all must be
	 * digits, or the split, index or parseInt throws.
	 */
	private boolean compareMachineHVLocalPackageVersion(String machineHv, String downloadedVersion) {
		boolean z = false;
		char[] hvs = machineHv.toCharArray();

		String[] locals = downloadedVersion.split("\\.");
		for (int i = 0; i < locals.length; i++) {
			int lastest = Integer.parseInt(locals[i]);
			int now = Integer.parseInt(String.valueOf(hvs[i]));
			Log.e(TAG, "记录仪 ：" + now + "固件 : " + lastest);
			if (lastest > now) {
				z = true;
				break;
			} else if (lastest < now) {
				z = false;
				break;
			}
		}
		return z;
	}

	/**
	 * Inflates the progress layout and keeps its text and bar in fields that
	 * MESSAGE_UPDATE_PROGRESS writes to.
	 */
	private View getDownloadingTip() {
		View view = View.inflate(this, R.layout.dialog_hardversion_download, null);
		RelativeLayout rl_cancel = (RelativeLayout) view.findViewById(R.id.rl_cancel);
		tv_hardversion_downloading_progress = (TextView) view.findViewById(R.id.tv_hardversion_downloading_progress);
		pb_downloading_hv = (ProgressBar) view.findViewById(R.id.pb_downloading_hv);
		pb_downloading_hv.setVisibility(View.VISIBLE);
		rl_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if (dialog != null) {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
						// Stops the transfer, then removes the partial file chosen by mode; any
						// exception is only printed.
						downloadTaskQueue.cancel();
						switch (mode) {
						case mode_mc1:
							// 删除下载的内容
							SomeUtils.deleteFile(Constant.z_constant.MC1_sd_path);
							break;
						case mode_mc2:
							SomeUtils.deleteFile(Constant.z_constant.MC2_sd_path);
							break;
						case mode_mc3:
							// 删除下载的内容
							SomeUtils.deleteFile(Constant.z_constant.MC3_sd_path);
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		return view;

	}

	/**
	 * Requests the firmware details for the saved model, with the reply going to hwJsonListener;
	 * nothing happens when "md" is absent.
	 */
	public void downloadHW(View v) {
		Log.e(TAG, "触发下载固件的josn，拼起来");
		String md = getSharedPreferences("zzService", MODE_PRIVATE).getString("md", null);
		Log.e(TAG, "md : " + ((md == null) ? "Null" : md));
		if (md != null) {
			new thead_updateFirmware(md, hwJsonListener).start();
		}

	}

	/**
	 * Receives the xUtils events for one download; the setters must be called before download() so
	 * that onSuccess saves the right values.
	 */
	class HwDownloadingListener extends RequestCallBack<File> {

		private String newVer = null;
		private int downloadMode = -1;
		private String update_message = null;
		private String md5 = null;
		private String mode = null;
		private String romFileName = null;

		public void setRomFileName(String romFileName) {
			this.romFileName = romFileName;
		}

		public String getMode() {
			return mode;
		}

		public void setMode(String mode) {
			this.mode = mode;
		}

		public String getMd5() {
			return md5;
		}

		public void setMd5(String md5) {
			this.md5 = md5;
		}

		public void setUpdate_message(String update_message) {
			this.update_message = update_message;
		}

		public void setDownloadMode(int downloadMode) {
			this.downloadMode = downloadMode;
		}

		public void setNewVer(String newVer) {
			this.newVer = newVer;
		}

		@Override
		public void onStart() {
			super.onStart();
			Log.e(TAG, "准备开始");
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			super.onLoading(total, current, isUploading);
			// Whole percent, truncated: total 2000 and current 500 give 25.0, which is sent as 25.
			double position = (double) current / (double) total * 100;
			Double temp = position;
			int progress = temp.intValue();
			Message msg = Message.obtain();
			msg.what = MESSAGE_UPDATE_PROGRESS;
			msg.obj = progress;
			handler.sendMessage(msg);
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			Log.e(TAG, "固件下载成功byte");
			// Completion is posted before the preferences are written; each value is saved only
			// when set, so a null field keeps the older stored value.
			handler.sendEmptyMessage(MESSAGE_HWDOWNLOAD_COMPLETE);
			// 存储版本号
			if (newVer != null) {
				preferencesUtil.setString("key_" + ModelType + "_hardVersion", newVer);
			}
			// 存储更新包说明
			if (update_message != null) {
				preferencesUtil.setString("key_" + ModelType + "_message", update_message);
			}
			// 存储md5
			if (md5 != null) {
				preferencesUtil.setString("key_" + ModelType + "_md5", md5);
			}
			// 存储mode
			if (mode != null) {
				preferencesUtil.setString("key_" + ModelType + "_mode", mode);
			}

			// 存romFileName
			if (romFileName != null) {
				preferencesUtil.setString("key_" + ModelType + "_romFileName", romFileName);
			}

		}

		@Override
		public void onFailure(HttpException e, String strMsg) {
			Log.e(TAG, "固件下载失败 : " + strMsg);

			handler.sendEmptyMessage(MESSAGE_HWDOWNLOAD_FAIL);

		}

	}

	/**
	 * Reads the whole reply body as a string, parses it with JsonUtils.parseHw and passes the map
	 * to downloadMc; any exception is printed and nothing more happens, and a failed request is
	 * only logged.
	 */
	class HwJsonListener implements INetCallBack {

		@Override
		public void onFail(HttpResponse response, int mode) {
			Log.e(TAG, "固件json获取失败");
		}

		@Override
		public void onSuccess(HttpResponse response, int mode) {
			HttpEntity entity = response.getEntity();
			String t;
			try {
				t = EntityUtils.toString(entity);
				Log.e(TAG, "固件json获取成功" + t);
				Map<String, String> map = JsonUtils.parseHw(t);
				downloadMc(map);
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Uses the TranDialog style, and touches outside the dialog do not close it.
	 */
	public Dialog getDialog(Context context, View view) {
		Dialog dialog = new Dialog(context, R.style.TranDialog);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

}
