/*
 * Runs the app's main tabbed screen and the dash-camera firmware update flow around it, plus a
 * background refresh of an ad image. On start it looks up the latest firmware for the stored
 * recorder model, online or from cached preferences. It caches that firmware's version, MD5, mode
 * and download URL under keys built from the model. If the package is already on the SD card with
 * a matching MD5, it asks whether to push it; otherwise it downloads the package. A confirmed push
 * is re-verified and sent over the bound TCP service on a worker thread, and the recorder's reply
 * code arrives through EventBus and is shown in a dialog. A single dialog_hv field holds whichever
 * progress or result dialog is current, and hvHandler serialises all dialog changes onto the main
 * thread.
 */
package com.lanbetro.tv.Carcam.ui.tab;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.bean.AdImage;
import com.lanbetro.tv.Carcam.common.bean.FirmwareBean;
import com.lanbetro.tv.Carcam.common.bean.ZServiceMessage;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.FileUtils;
import com.lanbetro.tv.Carcam.common.utils.JsonUtils;
import com.lanbetro.tv.Carcam.common.utils.NetUtil;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.SomeUtils;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.common.utils.ToastUtil;
import com.lanbetro.tv.Carcam.common.utils.UpdateUtils;
import com.lanbetro.tv.Carcam.framework.callback.IMoreHwCallback;
import com.lanbetro.tv.Carcam.framework.callback.INetCallBack;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;
import com.lanbetro.tv.Carcam.framework.net.service.TCPService;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;
import com.lanbetro.tv.Carcam.framework.net.websocket.GetMsgService;
import com.lanbetro.tv.Carcam.service.MeHomeService;
import com.lanbetro.tv.Carcam.ui.tab.base.BaseFragmentActivity;
import com.lanbetro.tv.Carcam.ui.tab.biz.NewDownloadHVpackageLisnter;
import com.lanbetro.tv.Carcam.ui.tab.biz.XutilsCallback;
import com.lanbetro.tv.Carcam.ui.view.dialog.WeiPaiFirstDialog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.videolan.libvlc.VLCApplication;

/**
 * Acts as its own click, network and firmware-info callback, so replies from ApiUtils-style
 * helpers land back in the same firmware-processing methods.
 */
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener, INetCallBack,
		IMoreHwCallback {
	public static final String TAG = "MainActivity";
	/**
	 * Shared wrapper around app preferences; holds the cached firmware fields read by the push
	 * step and written by the version check.
	 */
	private PreferencesUtil preferencesUtil;
	private String hv_download_success2, hv_download_fail2;
	private XutilsCallback xCallBack;
	/**
	 * The one firmware-related dialog on screen; getDialog dismisses the previous one before a
	 * replacement is assigned here.
	 */
	private Dialog dialog_hv;
	/**
	 * Download target used only by the older download path (downloadHVpackage), inside app-private
	 * storage rather than the SD firmware directory.
	 */
	private String localMachineHardWarePackageUri;
	/**
	 * ServiceConnection created in onResume and unbound in onPause; the push step reads the TCP
	 * communication service from it, so pushing relies on the activity being resumed.
	 */
	private TCPService TCPService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "onCreate");
		preferencesUtil = new PreferencesUtil(this);
		preferencesUtil.getString("ly_uid", null);
		// The flag is set right after showing, so the intro dialog appears only on the first
		// launch with this preference store.
		boolean firstShowWeipaike = preferencesUtil.getBoolean(
				"firstShowWeipaike", false);
		if (!firstShowWeipaike) {

			new WeiPaiFirstDialog(this).show();
			preferencesUtil.setBoolean("firstShowWeipaike", true);
		}
		// init must run before downloadAd and EventBus registration because it creates hvHandler's
		// collaborators and may already post a push-tip message.
		init();
		downloadAd();

		EventBus.getDefault().register(this);
		// The services are started rather than bound, so they keep running independently of this
		// activity's lifecycle.
		startService(new Intent(this, MeHomeService.class));/*启动后台服务*/
		startService(new Intent(this, GetMsgService.class));
	}

	/**
	 * A fresh connection object is made on each call; onPause unbinds the previous one, keeping
	 * bind and unbind paired per resume.
	 */
	private void BindLaoXieService() {
		TCPService = new TCPService();
		Intent i = new Intent(this, TCPCommService.class);
		bindService(i, TCPService, Context.BIND_AUTO_CREATE);
	}

	/**下载广告*/
	private void downloadAd() {
		Log.e(TAG, "downloadAd");
		// The ad request is issued from the shared VLCApplication pool instead of the caller's
		// thread.
		Runnable r = new Runnable() {
			@Override
			public void run() {
				ApiUtils.GetAdImgs(new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (responseInfo != null && responseInfo.result != null) {
							final AdImage adimgs;
							try {
								// A malformed reply is dropped silently, leaving the stored ad and
								// timestamp untouched so the next call tries again.
								adimgs = JSON.parseObject(responseInfo.result, AdImage.class);
							} catch (JSONException e) {
								return;
							}
							if (adimgs == null) {
								Log.d("zwh", "下载图片失败");
								return;
							} else if (adimgs.data != null) {
								String lastTime = preferencesUtil.getString("adtime", "");
								// The server's time value acts as a change marker: the image is
								// fetched only when it differs from the one saved after the last
								// successful download.
								if (!lastTime.equals(adimgs.data.time)) {//如果最后修改时间有变化，就重新下载
									Log.d("zwh","广告变了，开始下载");
									if(adimgs.data.link != null){
										preferencesUtil.setString("adimg", adimgs.data.link);
									}
									if (adimgs != null) {
										HttpUtils http = new HttpUtils();
										if (adimgs.data.images_hd != null) {
											// Downloads to a ".tmp" sibling first so an
											// interrupted transfer never replaces the ad image
											// that is currently in place.
											http.download(adimgs.data.images_hd, new File(Constant.SDPath.PATH_AD_IMAGE + ".tmp").getAbsolutePath(),
													new RequestCallBack<File>() {
														@Override
														public void onSuccess(ResponseInfo<File> responseInfo) {
															Log.d("zwh","广告图片下载成功");
															if(FileUtils.isExist(new File(Constant.SDPath.PATH_AD_IMAGE))) {
																FileUtils.deleteFile(new File(Constant.SDPath.PATH_AD_IMAGE));//如果已经存在，先删除
															}
															FileUtils.renameToNewFile(Constant.SDPath.PATH_AD_IMAGE + ".tmp", Constant.SDPath.PATH_AD_IMAGE);
															// The timestamp is saved only after the rename, so a
															// failed download leaves the old time and the next
															// check retries.
															if(adimgs.data.time != null ) {
																preferencesUtil.setString("adtime", adimgs.data.time);//将这次的时间保存到sharedpreferences

															}

														}

														@Override
														public void onFailure(HttpException error, String msg) {
															Log.d("zwh","广告图片下载失败");

														}


													});

										}

									}
								} else {
									Log.d("zwh","广告没变，不用下载");
								}
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
			}
		};
		VLCApplication.poolProxy.execute(r);

	}

	private TextView tv_tip_downloading;

	private ProgressBar pb_downloading_hv;

	/**
	 * Cancels the firmware download tracked in xHttpHandler and deletes its partial file, which is
	 * named from the model stored in "zzService" (for model "X1" the path is
	 * HardFirmWare_SD_PATH_HEAD + "X1.tar").
	 */
	class cancel_download_hw_listener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Log.e(TAG, "取消固件下载触发");

			if (xHttpHandler != null) {

				xHttpHandler.cancel();
				if (dialog_hv != null){
					dialog_hv.dismiss();
				}

				SharedPreferences preferences = getSharedPreferences("zzService", 0);
				String md = preferences.getString("md", null);

				String filePath = Constant.z_constant.HardFirmWare_SD_PATH_HEAD+md+".tar";
				SomeUtils.deleteFile(filePath);
			}else{
				Log.e(TAG, "XhTTP IS NULL");
			}

		}
	}




	/**
	 * Builds the "keep connected" view shown while the package is pushed; its cancel area is
	 * hidden so the push cannot be dismissed from this view.
	 */
	private View getHwPushingDialog() {
		View view = View.inflate(this, R.layout.dialog_checking_hv, null);
		TextView tv_hv_check_getdialog = (TextView) view.findViewById(R.id.tv_hv_check_getdialog);
		tv_hv_check_getdialog.setText(getString(R.string.fireware_keep_connection));

		RelativeLayout rl_cancel = (RelativeLayout) view.findViewById(R.id.rl_cancel);
		rl_cancel.setVisibility(View.INVISIBLE);
		return view;
	}

	/**
	 * Reuses the checking layout as a result dialog: the spinner is hidden, the check icon shown,
	 * and the cancel button relabelled as a confirm button that just dismisses.
	 */
	private View getHwDownloadSuccessDialog(String info) {
		View view = View.inflate(this, R.layout.dialog_checking_hv, null);
		TextView tv_hv_check_getdialog = (TextView) view.findViewById(R.id.tv_hv_check_getdialog);
		tv_hv_check_getdialog.setText(info);

		TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		tv_cancel.setText(getString(R.string.certain));

		ProgressBar ck_spinner = (ProgressBar) view.findViewById(R.id.ck_spinner);
		ck_spinner.setVisibility(View.GONE);

		ImageView yes_yel = (ImageView) view.findViewById(R.id.yes_yel);
		yes_yel.setVisibility(View.VISIBLE);

		RelativeLayout rl_cancel = (RelativeLayout) view.findViewById(R.id.rl_cancel);
		rl_cancel.setOnClickListener(new downloadSuccessListener());
		return view;
	}

	class downloadSuccessListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			try {
				if (dialog_hv != null) {
					dialog_hv.dismiss();
				}
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		}
	}

	/**
	 * Dismiss errors are caught and logged so that tearing down a stale dialog never interrupts
	 * building the next one.
	 */
	private void KillHvDialog() {
		try {
			if (dialog_hv != null) {
				dialog_hv.dismiss();
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * Stores the progress bar and percentage label in fields so that handler message 1 can update
	 * this dialog while the download runs.
	 */
	private View getHVdialogView() {
		View view = View.inflate(this, R.layout.dialog_hardversion_download, null);
		pb_downloading_hv = (ProgressBar) view.findViewById(R.id.pb_downloading_hv);
		pb_downloading_hv.setVisibility(View.VISIBLE);

		View divisionView = view.findViewById(R.id.division);
		divisionView.setVisibility(View.GONE);
		tv_tip_downloading = (TextView) view.findViewById(R.id.tv_hardversion_downloading_progress);

		RelativeLayout btn_cancel = (RelativeLayout) view.findViewById(R.id.rl_cancel);
		btn_cancel.setOnClickListener(new cancel_download_hw_listener());
		return view;
	}

	/**
	 * Confirm routes through hvHandler rather than pushing directly, so the connection check in
	 * MESSAGE_HV_STARTING_PUSH is applied before any transfer begins.
	 */
	private View CreateDialogViewFirmWarePushTip() {

		View view = View.inflate(this, R.layout.dialog_checking_hv_pushtip, null);
		RelativeLayout rl_cancel = (RelativeLayout) view.findViewById(R.id.rl_cancel);
		RelativeLayout rl_certain = (RelativeLayout) view.findViewById(R.id.rl_certain);
		rl_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KillHvDialog();
			}
		});

		rl_certain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e(TAG, "推送升级包");
				KillHvDialog();
				hvHandler.sendEmptyMessage(MESSAGE_HV_STARTING_PUSH);
			}
		});
		return view;
	}

	final private int MESSAGE_HV_PUSH_TIP = 1001;
	final private int MESSAGE_HV_STARTING_PUSH = 1002;
	/**
	 * Created as a field during construction on the main thread, so every dialog change done here
	 * runs on the UI thread even when the message comes from a download callback.
	 */
	private Handler hvHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Shown when a verified package is already on disk; the user chooses whether to
				// push it.
				case MESSAGE_HV_PUSH_TIP:
					KillHvDialog();
					dialog_hv = getDialog(MainActivity.this, CreateDialogViewFirmWarePushTip());
					dialog_hv.show();
					break;
				case MESSAGE_HV_STARTING_PUSH:
					// Pushing needs a live recorder link; without one only a toast appears and no
					// dialog changes.
					if (!Constant.CarRecordContant.bConnected) {
						ToastUtil.getShortToast(MainActivity.this, R.string.please_connect_machine);
						return;
					}
					sendUpdateRomeToMachine();//【记录仪固件】
					break;
				// Progress update: msg.obj holds an Integer percentage, e.g. 42 sets the bar to 42
				// and the label to "42%".
				case 1:
					int position = (Integer) msg.obj;
					pb_downloading_hv.setProgress(position);
					tv_tip_downloading.setText(position + "%");
					break;
				// Opens the download progress dialog; newDownloadHVpackage and downloadHVpackage
				// send this just before starting the transfer.
				case 2:
					if (!isFinishing()) {
						dialog_hv = getDialog(MainActivity.this, getHVdialogView());
						dialog_hv.setCanceledOnTouchOutside(false);
						dialog_hv.show();
					}
					break;
				case 3:
					if (!isFinishing()) {
						dialog_hv.dismiss();

						if (!isFinishing()) {
							dialog_hv = getDialog(MainActivity.this,
									getHwDownloadSuccessDialog(getString(R.string.hv_download_success)));
							dialog_hv.show();
						}
					}
					break;
				// Download failure: shows the failure text and removes the partial package so a
				// later check starts a fresh download.
				case 4:
					if (!isFinishing()) {
						dialog_hv.dismiss();
						dialog_hv = getDialog(MainActivity.this,
								getHwDownloadSuccessDialog(getString(R.string.hv_download_fail)));
						dialog_hv.show();

						SharedPreferences preferences = getSharedPreferences("zzService", 0);
						String md = preferences.getString("md", null);
						String filePath = Constant.z_constant.HardFirmWare_SD_PATH_HEAD+md+".tar";
						SomeUtils.deleteFile(filePath);

					}
					break;

				default:
					break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * The firmware download currently in progress, kept so the cancel button can stop it.
	 */
	HttpHandler xHttpHandler;

	/**
	 * 推送升级包到记录仪
	 */
	private void sendUpdateRomeToMachine() {
		// The package path comes from the stored model, the same naming the downloader uses, so
		// push and download agree on the file.
		SharedPreferences spzzService = getSharedPreferences("zzService", 0);
		String rom_md = spzzService.getString("md", null);
		String sd_path = Constant.z_constant.HardFirmWare_SD_PATH_HEAD+rom_md+".tar";

		if (!SomeUtils.ifFileExist(sd_path)) {
			Log.e(TAG, "升级包为null");
			KillHvDialog();
			dialog_hv = getDialog(
					MainActivity.this,
					getHwDownloadSuccessDialog(getString(R.string.firware_error_not_complete)));
			dialog_hv.show();
		} else {
			preferencesUtil.getPreferences();
			String md5 = preferencesUtil
					.getString("key_"+rom_md+"_getKey_lastest_hwmd5_fetch_tail", null);
			// Without a cached server MD5 the file cannot be verified, so it is deleted and
			// update_downloaded is reset so the package is fetched again.
			if (md5 == null) {
				Log.e(TAG, "md5 is null");
				SomeUtils.deleteFile(sd_path);
				preferencesUtil.setBoolean("update_downloaded",
						false);
				KillHvDialog();
				dialog_hv = getDialog(
						MainActivity.this,
						getHwDownloadSuccessDialog(getString(R.string.firware_error_md5)));
				dialog_hv.show();
			} else {
				// 验证MD5
				String fmd5 = SomeUtils.getRightMD5(new File(sd_path));

				// The package is sent only when the file's computed MD5 equals the cached server
				// value, compared case-insensitively; on mismatch the file is discarded.
				if (fmd5 != null && fmd5.equalsIgnoreCase(md5)) {
					if (Constant.CarRecordContant.bConnected) {

						String buff = preferencesUtil
								.getString(
										"key_"+rom_md+"_getKey_lastest_hwmode_fetch_tail",
										null);

						String rom_version = preferencesUtil
								.getString("key_"+rom_md+"_getKey_lastest_hwver_fetch_tail",
										"");

						String rom_md5 = preferencesUtil
								.getString("key_"+rom_md+"_getKey_lastest_hwmd5_fetch_tail",
										"");

						// The ROM file name sent to the recorder is the last path segment of the
						// cached download URL, e.g. ".../fw/abc.tar" gives "abc.tar"; an empty URL
						// yields an empty name.
						String[] downloads = preferencesUtil
								.getString("key_"+rom_md+"_getKey_lastest_hwDownloadUrl_fetch_tail",
										"").split("\\/");

						int send_mode;
						String romFileName = downloads[downloads.length - 1];
						// A missing cached mode defaults to 0; a non-numeric one would make
						// parseInt throw.
						if (buff == null) {
							send_mode = 0;
						} else {
							send_mode = Integer.parseInt(buff);
						}
						// 去掉版本号中的分隔点，如 1.2.3.4 -> 1234
						StringBuilder sb = new StringBuilder(rom_version);
						// Each deletion shifts later characters left, so indexes 1, 2, 3 hit the
						// dots only when every version part is a single digit.
						sb.deleteCharAt(1);
						sb.deleteCharAt(2);
						sb.deleteCharAt(3);
						rom_version = sb.toString();

						Log.e(TAG, "开启线程发送 :" + romFileName + " : " + rom_md5 + " : "
								+ rom_version + " : " + send_mode);

						// The transfer runs off the UI thread; its outcome is reported later
						// through the "update_reply_code" event rather than by this thread.
						new laoxieThread(TCPService.getmTCPCommService(), romFileName, sd_path,
								rom_md5, rom_version, send_mode).start();

						dialog_hv = getDialog(MainActivity.this, getHwPushingDialog());
						dialog_hv.show();
					}
				} else {
					Log.e(TAG, "MD5 错误 : " + sd_path);
					SomeUtils.deleteFile(sd_path);
					preferencesUtil.setBoolean("update_downloaded",
							false);
					dialog_hv = getDialog(MainActivity.this,
							getHwDownloadSuccessDialog(getString(R.string.firware_error_md5)));
					dialog_hv.show();
				}
			}
		}
	}

	/**
	 * Worker thread that hands one package and its metadata to the TCP service's send call and
	 * only logs the result code.
	 */
	class laoxieThread extends Thread {
		TCPCommService laoxieService;
		String filePath;
		String romfilename, md5, hv;
		int update_mode;

		public laoxieThread(TCPCommService laoxieService, String romfilename, String filePath,
							String md5, String hv, int update_mode) {
			this.laoxieService = laoxieService;

			this.romfilename = romfilename;
			this.filePath = filePath;
			this.md5 = md5;
			this.hv = hv;
			this.update_mode = update_mode;

		}

		@Override
		public void run() {
			try {
				// A return of -1 is logged as a send error; any other value is treated as success.
				if (laoxieService.SendUpdateRomToCarcam(romfilename, filePath, md5, hv, update_mode) == -1) {

					Log.e(TAG, "SendUpdateRomToCarcam 报错");
				} else {
					Log.e(TAG, "SendUpdateRomToCarcam OK");
				}
			} catch (NullPointerException e) {
				Log.e(TAG, e.toString());
			}
			super.run();
		}
	}

	/**
	 * Posts the stored phone number on EventBus each time the screen resumes; whichever subscriber
	 * handles ZServiceMessage does the upload.
	 */
	private void uploadMachineInfo() {
		String telephone = new PreferencesUtil(this).getPhone();
		ZServiceMessage msg = new ZServiceMessage();
		msg.setTelephone(telephone);
		EventBus.getDefault().post(msg);

	}

	/**
	 * 在这里初始化
	 * 私有变量
	 */
	private void init() {
		Resources res = getResources();
		hv_download_success2 = res.getString(R.string.hv_download_success);
		hv_download_fail2 = res.getString(R.string.hv_download_fail);

		// Internal-storage path used by the older download path; the newer path writes to the SD
		// firmware directory keyed by model.
		localMachineHardWarePackageUri = this.getFilesDir().getAbsolutePath() + "/machine/update.tar";
		xCallBack = new XutilsCallback(this);
		// The callback receives hvHandler so the older download path can drive the same progress
		// and result dialogs.
		xCallBack.setHandler(hvHandler);

		preferencesUtil = new PreferencesUtil(this);

		// Online, the server is asked for the latest firmware; offline, only cached data is used
		// to decide whether a push can be offered.
		if (NetUtil.hasNetEx(MainActivity.this)) {
			checkHardVersion();
		} else {

			SharedPreferences preferences = getSharedPreferences("zzService", 0);
			String md = preferences.getString("md", null);
			String local_hv = preferences.getString("hv", null);

			// "md" and "hv" exist only once a recorder has been connected and reported its model
			// and version; until then nothing is checked.
			if (md == null || local_hv == null) {

				Log.e(TAG, "还未连接过记录仪");
			} else {
				local_hv = StringUtil.changeHVcodeReadable(local_hv);
				Log.e(TAG, "没有网络检查能否直接推送");
				String lastestVerFetched = preferencesUtil.getString(
						"key_"+md+"_getKey_lastest_hwver_fetch_tail", "0.0.0.0");
				boolean Need = UpdateUtils.compareVersion(local_hv, lastestVerFetched);

				if (Need ) {

					String path = Constant.z_constant.HardFirmWare_SD_PATH_HEAD + md + ".tar";

					String lastest_md5 = preferencesUtil.getString(
							"key_"+md+"_getKey_lastest_hwmd5_fetch_tail", "-10");

					// The push tip is offered only when the file on disk hashes to the cached MD5;
					// when no hash was cached the comparison is against the "-10" default.
					if (SomeUtils.getRightMD5(new File(path)).equalsIgnoreCase(lastest_md5)) {
						Log.e(TAG, "可以直接推送");
						hvHandler.sendEmptyMessage(MESSAGE_HV_PUSH_TIP);
					}
				}else{
					Log.e(TAG, "不能直接推送");
				}
			}
		}
	}

	/**
	 * 从event总线收到发过来的event
	 */
	public void onEventMainThread(BusEvent event) {
		// Each event text maps to a fixed tab index: record_device 0, workover 1, tofind 2,
		// register_ok_to_person_tab 3, traffic_commit_ok_to_meishijie 1.
		if (event.getText().equalsIgnoreCase("record_device")) {// 录像仪
			selTabIndex(0);
		} else if (event.getText().equalsIgnoreCase("workover")) {
			selTabIndex(1);
		} else if (event.getText().equalsIgnoreCase("tofind")) {
			selTabIndex(2);
		} else if (event.getText().equalsIgnoreCase("downloadAd")){
			downloadAd();
		}else if(event.getText().equalsIgnoreCase("bing_online_device")){
			/*1.跳转至记录仪，2.显示tip,3.3s后消失tip*/
			selTabIndex(0);
			tipsRl.setVisibility(View.VISIBLE);
			tipsRl.setBackgroundColor(getResources().getColor(R.color.smooth_green));
			tipsTv.setText("该设备绑定成功");
			// The banner is hidden 3000 ms later through hvHandler; onDestroy removes these
			// pending runnables along with queued messages.
			hvHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					tipsRl.setVisibility(View.GONE);
				}
			},3000);
		}else if(event.getText().equalsIgnoreCase("bing_failure_device")){/*绑定失败处理*/
			selTabIndex(0);
			tipsRl.setVisibility(View.VISIBLE);
			tipsRl.setBackgroundColor(getResources().getColor(R.color.setting_title));
			tipsTv.setText("绑定失败，请连接该设备");
			hvHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					tipsRl.setVisibility(View.GONE);
				}
			},3000);
		}else if(event.getText().equalsIgnoreCase("register_ok_to_person_tab")) {
			selTabIndex(3);
		}else if(event.getText().equalsIgnoreCase("traffic_commit_ok_to_meishijie")){
			selTabIndex(1);
		}


		// Checked separately from the tab chain; the reply code is read from shared state set
		// elsewhere, and each case replaces the current dialog with a message for that code.
		if (event.getText().equalsIgnoreCase("update_reply_code")) {

			switch (Constant.CarRecordContant.UpdateReplyCode) {
				// Code 0 means the recorder accepted the whole package and shows the success text;
				// every other listed code shows an error or status text.
				case 0:
					Log.e(TAG, "记录仪::升级包传输完成");
					if (dialog_hv.isShowing()) {
						dialog_hv.dismiss();
					}
					dialog_hv = getDialog(
							MainActivity.this,
							getHwDownloadSuccessDialog(getString(R.string.hv_download_success)));
					dialog_hv.show();
					break;
				case 1:
					Log.e(TAG, "记录仪::升级包名非法");
					if (dialog_hv.isShowing()) {
						dialog_hv.dismiss();
					}
					dialog_hv = getDialog(
							MainActivity.this,
							getHwDownloadSuccessDialog("升级包名非法"));
					dialog_hv.show();
					break;
				case 2:
					Log.e(TAG, "记录仪::升级包md5校验错误");
					if (dialog_hv != null) {
						if (dialog_hv.isShowing()) {
							dialog_hv.dismiss();
						}
					}
					dialog_hv = getDialog(
							MainActivity.this,
							getHwDownloadSuccessDialog("升级包md5校验错误"));
					dialog_hv.show();
					break;
				case 3:
					Log.e(TAG, "记录仪::升级包版本不符合升级要求");
					if (dialog_hv.isShowing()) {
						dialog_hv.dismiss();
					}
					dialog_hv = getDialog(
							MainActivity.this,
							getHwDownloadSuccessDialog("记录仪上已是最新版本"));
					dialog_hv.show();
					break;
				case 4:
					Log.e(TAG, "记录仪::升级包内容不符合要求");
					if (dialog_hv.isShowing()) {
						dialog_hv.dismiss();
					}
					dialog_hv = getDialog(
							MainActivity.this,
							getHwDownloadSuccessDialog("升级包内容不符合要求"));
					dialog_hv.show();
					break;
				case 5:
					Log.e(TAG, "记录仪::升级包拷贝出错");
					if (dialog_hv.isShowing()) {
						dialog_hv.dismiss();
					}
					dialog_hv = getDialog(
							MainActivity.this,
							getHwDownloadSuccessDialog("升级包拷贝出错"));
					dialog_hv.show();
					break;
				case 6:
					Log.e(TAG, "记录仪::升级包消息头错误");
					if (dialog_hv.isShowing()) {
						dialog_hv.dismiss();
					}
					dialog_hv = getDialog(
							MainActivity.this,
							getHwDownloadSuccessDialog("升级包消息头错误"));
					dialog_hv.show();
					break;
				case 7:
					Log.e(TAG, "记录仪::其他错误");
					if (dialog_hv.isShowing()) {
						dialog_hv.dismiss();
					}
					dialog_hv = getDialog(
							MainActivity.this,
							getHwDownloadSuccessDialog("其他错误"));
					dialog_hv.show();
					break;
				case 8:
					if (dialog_hv.isShowing()) {
						dialog_hv.dismiss();
					}
					dialog_hv = getDialog(
							MainActivity.this,
							getHwDownloadSuccessDialog("接收文件超时"));
					dialog_hv.show();
					break;
				case 9:
					if (dialog_hv.isShowing()) {
						dialog_hv.dismiss();
					}
					dialog_hv = getDialog(
							MainActivity.this,
							getHwDownloadSuccessDialog("记录仪存储卡空间不足"));
					dialog_hv.show();
					break;
				case 10:
					if (dialog_hv.isShowing()) {
						dialog_hv.dismiss();
					}
					dialog_hv = getDialog(
							MainActivity.this,
							getHwDownloadSuccessDialog("升级包内容没有配置型号"));
					dialog_hv.show();
					break;
				case 11:
					if (dialog_hv.isShowing()) {
						dialog_hv.dismiss();
					}
					dialog_hv = getDialog(
							MainActivity.this,
							getHwDownloadSuccessDialog("升级包型号与当前机器型号不一致"));
					dialog_hv.show();
					break;
				case 20:
					if (dialog_hv.isShowing()) {
						dialog_hv.dismiss();
					}
					dialog_hv = getDialog(
							MainActivity.this,
							getHwDownloadSuccessDialog("消息头较验出错,请重新升级"));
					dialog_hv.show();
					break;
				case 21:
					if (dialog_hv.isShowing()) {
						dialog_hv.dismiss();
					}
					dialog_hv = getDialog(
							MainActivity.this,
							getHwDownloadSuccessDialog("消息头错误"));
					dialog_hv.show();
					break;
				case 22:
					if (dialog_hv.isShowing()) {
						dialog_hv.dismiss();
					}
					dialog_hv = getDialog(
							MainActivity.this,
							getHwDownloadSuccessDialog("记录仪升级连接出错，请重新升级"));
					dialog_hv.show();
					break;
				case 23:
					if (dialog_hv.isShowing()) {
						dialog_hv.dismiss();
					}
					dialog_hv = getDialog(
							MainActivity.this,
							getHwDownloadSuccessDialog("请等待记录仪重启"));
					dialog_hv.show();
					break;
				case 24:
					if (dialog_hv.isShowing()) {
						dialog_hv.dismiss();
					}
					dialog_hv = getDialog(
							MainActivity.this,
							getHwDownloadSuccessDialog("未知错误，请重新升级"));
					dialog_hv.show();
					break;
				case 25:
					if (dialog_hv.isShowing()) {
						dialog_hv.dismiss();
					}
					dialog_hv = getDialog(
							MainActivity.this,
							getHwDownloadSuccessDialog("未知错误"));
					dialog_hv.show();
					break;

				// Codes outside 0–11 and 20–25 leave the current dialog unchanged.
				default:
					break;
			}
		}
	}


	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		Log.e(TAG, "onResume");
		// Binding here and unbinding in onPause means a push can only find the TCP service while
		// the activity is resumed.
		BindLaoXieService();
		// Reapplies the Chinese locale whenever the screen returns to the foreground.
		if (SomeUtils.isZh(this)) {
			StringUtil.SetLanguageLocale(this);
		}
		uploadMachineInfo();
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.e(TAG, "onPause");
		if (TCPService != null) {
			unbindService(TCPService);
		}
	}

	/**
	 * Asks the server for firmware info for the stored model; with no stored model no request is
	 * made.
	 */
	private void checkHardVersion() {
		SharedPreferences preferences = getSharedPreferences("zzService", 0);
		String md = preferences.getString("md", null);
		if (md != null) {
			Log.e(TAG, "检查固件 : " + md);

			// HttpConfig.TIMEOUT is static, so this value also applies to other KJHttp requests
			// made afterwards.
			HttpConfig.TIMEOUT = 500;
			Log.e(TAG, "TIME OUR :"+HttpConfig.TIMEOUT);
			KJHttp kjh = new KJHttp();
			kjh.cleanCache();


			String targetUrl = "https://camera.example/sys/hwupdate&md=" + md;
			kjh.get(targetUrl, new HttpCallBack() {

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);

					newjsonProcessHardVersion(t);

				}

				@Override
				public void onFailure(int errorNo, String strMsg) {
					super.onFailure(errorNo, strMsg);
					Log.e(TAG, "获取固件升级信息失败"+strMsg);

					SharedPreferences preferences = getSharedPreferences("zzService", 0);
					String md = preferences.getString("md", null);
					String local_hv = preferences.getString("hv", "UnKnow");

					if (md != null) {
						String lastestVerFetched = preferencesUtil.getString("key_" + md
								+ "_getKey_lastest_hwver_fetch_tail", "0.0.0.0");
						// Unlike init, the stored version is compared here without converting it
						// through changeHVcodeReadable, and it defaults to "UnKnow".
						boolean Need = UpdateUtils.compareVersion(local_hv, lastestVerFetched);
						if (Need) {
							String path = Constant.z_constant.HardFirmWare_SD_PATH_HEAD + md + ".tar";

							String lastest_md5 = preferencesUtil.getString("key_" + md
									+ "_getKey_lastest_hwmd5_fetch_tail", "-10");

							if (SomeUtils.getRightMD5(new File(path)).equalsIgnoreCase(lastest_md5)) {

								hvHandler.sendEmptyMessage(MESSAGE_HV_PUSH_TIP);
							}
						}
					}

				}
			});

		}
	}

	@Override
	public void onDestroy() {
		// Clears pending banner-hide runnables and dialog messages so none run against a destroyed
		// activity.
		hvHandler.removeCallbacksAndMessages(null);
		EventBus.getDefault().unregister(this);
		if (dialog_hv != null) {
			if (dialog_hv.isShowing()) {
				dialog_hv.dismiss();
			}
		}
		super.onDestroy();
	}

	@Override
	public void onSuccess(HttpResponse response, int mode) {

		// Only mode 2 is handled; its body goes to the older processing path, and parse and IO
		// errors are printed and dropped.
		if (mode == 2) {
			Log.d(TAG, "获取最新记录仪固件版本-----网络交互成功");
			HttpEntity entity = response.getEntity();

			try {
				String result = EntityUtils.toString(entity);
				jsonProcessHardVersion(result);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 检查服务器上的固件版本
	 */
	private  void  newjsonProcessHardVersion(String raw){

		// Returns without effect when parsing yields null or no model has been stored.
		FirmwareBean bean = JsonUtils.newjsonProcessHardVersion(this,raw);

		if(bean!=null) {
			//获取本地固件信息
			SharedPreferences preferences = getSharedPreferences("zzService", 0);
			String ModelType = preferences.getString("md", null);

			if (ModelType != null) {
				//将服务器返回的固件信息放入SP
				preferencesUtil.setString("key_" + ModelType
								+ "_getKey_lastest_hwver_fetch_tail", bean.getHwver());
				preferencesUtil.setString("key_" + ModelType
								+ "_getKey_lastest_hwmd5_fetch_tail", bean.getMd5());
				preferencesUtil.setString("key_" + ModelType
								+ "_getKey_lastest_hwmode_fetch_tail", bean.getMode());
				preferencesUtil.setString("key_" + ModelType
								+ "_getKey_lastest_hwDownloadUrl_fetch_tail",
						bean.getDownloadUrl());
				preferencesUtil.setString("key_" + ModelType
						+ "getKey_lastest_hwMessage_tail", bean.getMessage());

				String md = bean.getName();
				String local_hv = preferences.getString("hv", null);
				local_hv = StringUtil.changeHVcodeReadable(local_hv);

				// The existing file is checked under the stored model's path, while a new download
				// is named from bean.getName().
				if (UpdateUtils.compareVersion(local_hv, bean.getHwver())) {

					String path = Constant.z_constant.HardFirmWare_SD_PATH_HEAD + ModelType + ".tar";
					Log.e(TAG, path + " : " + bean.getMd5());
					if (SomeUtils.getRightMD5(new File(path)).equalsIgnoreCase(bean.getMd5())) {
						hvHandler.sendEmptyMessage(MESSAGE_HV_PUSH_TIP);
					} else {
						newDownloadHVpackage(md,bean.getDownloadUrl(),bean.getMd5(),bean.getMode(),bean.getMessage(),bean.getHwver(),bean.getRomfilename());
					}
				}
			}
		}
	}

	/**
	 * Older flow: tracks the last downloaded version in the "FrameHardVersion" preferences and
	 * re-downloads when the version changed, the downloaded flag is unset or the package file is
	 * missing.
	 */
	private void jsonProcessHardVersion(String raw) {

		FirmwareBean bean = JsonUtils.newjsonProcessHardVersion(this,raw);

		if(bean!=null) {

			//获取服务器返回的固件信息
			StringBuilder sb = new StringBuilder(bean.getHwver());
			sb.deleteCharAt(1);
			sb.deleteCharAt(2);
			sb.deleteCharAt(3);
			String hardVersion = sb.toString();

			SharedPreferences preferences = getSharedPreferences("FrameHardVersion", 0);

			if (hardVersion.equals(preferences.getString("hardVersion", ""))
					&& preferences.getBoolean("newPackageDownloaded", false)
					&& FileUtils.isExist(new File(localMachineHardWarePackageUri))) {
				Log.e(TAG, "固件版本没变化");
			} else {
				SharedPreferences.Editor edit = preferences.edit();
				edit.putString("updateMessage", bean.getMessage());
				edit.putString("download_url", bean.getDownloadUrl());
				edit.putString("machine_update_mode", bean.getMode());
				edit.putString("md5", bean.getMd5());
				edit.putString("romFileName", bean.getRomfilename());
				// The server fields are committed before the download starts because
				// downloadHVpackage reads download_url back from these same preferences.
				edit.commit();
				downloadHVpackage(hardVersion);
			}
		}
	}

	/**
	 * 固件下载的核心逻辑
     */
	private void newDownloadHVpackage(String md, String targetUrl, String md5, String hvmode,
									  String update_message, String newVer, String romFileName) {
		Log.e(TAG, "开始下载固件");
		// The download starts only when NetUtil.isWifiEx reports the Wi-Fi state it checks;
		// otherwise nothing is shown or downloaded.
		if (!NetUtil.isWifiEx(MainActivity.this)) {
			Log.e(TAG, "非外网wifi状态,取消下载");
			return;
		}
		HttpUtils http = new HttpUtils();
		String filePath = Constant.z_constant.HardFirmWare_SD_PATH_HEAD+md+".tar";
		// Any earlier package for this model is deleted first so a stale or partial file can never
		// pass the MD5 check later.
		SomeUtils.deleteFile(filePath);// 先删除

		// The listener carries everything the finished download must record (model, MD5, version,
		// mode, message, ROM name) and reports through hvHandler.
		NewDownloadHVpackageLisnter listener = new NewDownloadHVpackageLisnter(MainActivity.this);
		listener.setModelType(md);
		listener.setHandler(hvHandler);
		listener.setMd5(md5);
		listener.setNewVer(newVer);
		listener.setUpdate_message(update_message);
		listener.setMode(hvmode);
		listener.setDownloadMode(220);
		listener.setRomFileName(romFileName);

//保证显示自定义对话框显示时机
		hvHandler.sendEmptyMessage(2);
		xHttpHandler = http.download(targetUrl, Constant.z_constant.HardFirmWare_SD_PATH_HEAD+md+".tar", listener);
	}

	private void downloadHVpackage(String hardVersion) {

		// The older path downloads only when NetUtil.isWifi reports true and no recorder is
		// connected.
		if (!NetUtil.isWifi(MainActivity.this)) {
			Log.e(TAG, "非外网wifi状态,取消下载");
			return;
		}
		if ( Constant.CarRecordContant.bConnected) {
			Log.e(TAG, "非外网wifi状态,取消下载");
			return;

		} else {

			Log.e(TAG, "开始下载");
			FileUtils.deleteFile(new File(localMachineHardWarePackageUri));
			hvHandler.sendEmptyMessage(2);

			SharedPreferences preferences = getSharedPreferences("FrameHardVersion", 0);

			String downloadUrl = preferences.getString("download_url", null);
			if (downloadUrl != null) {
				xCallBack.setHardVersion(hardVersion);
				HttpUtils http = new HttpUtils();
				xHttpHandler = http.download(downloadUrl,
						new File(localMachineHardWarePackageUri).getAbsolutePath(), xCallBack);
				// The returned handler is kept so the cancel button can stop this download too.
				if (xHttpHandler == null) {
					Log.e(TAG, "XhTTP IS NULL");
				} else
					Log.e(TAG, "XhTTP IS NOT NULL");
			}
		}
	}

	@Override
	public void onFail(HttpResponse response, int mode) {
	}

	@Override
	public void MoreSuccess(String info) {
		// Firmware info delivered through the IMoreHwCallback interface takes the same processing
		// path as the direct server query.
		newjsonProcessHardVersion(info);
	}

	@Override
	public void MoreFail(String error) {
		Log.e(TAG, "获取最新固件信息失败:"+error);
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Dismisses any current firmware dialog first, so at most one is shown; the new dialog uses
	 * the TranDialog style and ignores outside touches.
	 */
	public Dialog getDialog(Context context, View view) {
		KillHvDialog();
		Dialog dialog = new Dialog(context, R.style.TranDialog);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.e(TAG, "onConfigurationChanged : " + newConfig.locale.getLanguage());
		super.onConfigurationChanged(newConfig);
		// Reapplies the Chinese locale after a configuration change, then logs the resulting
		// language.
		if (SomeUtils.isZh(this)) {
			StringUtil.SetLanguageLocale(this);
		}
		Log.e(TAG, getResources().getConfiguration().locale.getLanguage());
	}
}
