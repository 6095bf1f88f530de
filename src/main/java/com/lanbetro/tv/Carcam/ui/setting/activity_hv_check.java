/*
 * Shows the connected recorder's current hardware firmware version beside the latest stored
 * release, and pushes a downloaded firmware package to the recorder over the bound TCP
 * communication service. Device facts (model md, mac, version hv) live in the zzService
 * preferences and are refreshed by got_sys_info bus events, while per-model release data is read
 * from PreferencesUtil under keys built as "key_" + model + a suffix. Tapping the update button
 * checks the version and the package MD5, then sendUpdateRomeToMachine starts a laoxieThread that
 * transfers the file in the background. The recorder's reply arrives as an update_reply_code bus
 * event and a transfer failure as a handler message, and both dismiss the single shared dialog
 * field before showing a new result dialog, so they rely on a dialog already being set.
 */
package com.lanbetro.tv.Carcam.ui.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.JsonUtils;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.SomeUtils;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.common.utils.UpdateUtils;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.callback.INetCallBack;
import com.lanbetro.tv.Carcam.framework.net.service.TCPService;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;

/**
 * Implements INetCallBack so a server version check can report back through onSuccess and onFail,
 * and View.OnClickListener for the update button. The button is switched on and off by attaching
 * or removing this listener rather than by setEnabled.
 */
public class activity_hv_check extends BaseActivity implements INetCallBack,View.OnClickListener{
	private final String TAG = "activity_hv_check";
	@BindView(id=R.id.titleTv)
	private TextView title;
	@BindView(id=R.id.now_version)
	private TextView tv_now_version;
	@BindView(id=R.id.latest_version)
	private TextView tv_lastest;
	@BindView(id=R.id.update_content)
	private TextView update_content;
	@BindView(id=R.id.update_system)
	private Button btn_update_system;
	/**
	 * Holds the localized label prefix for the current version, not a version number; every
	 * refresh of tv_now_version prepends it to the readable hv.
	 */
	private String now_version;

	/**
	 * Assigned only by getDialogView, so that method must run before this view's text is set.
	 */
	private TextView tv_hv_check_getdialog;
	private RelativeLayout rl_cancel;
	private String targetURL;
	private String please_connect_machine;
	private String firware_error_not_complete;
	private String firware_error_md5;
	private String fireware_keep_connection;
	
	/**
	 * Message code for a fetched-release result; UpdateHandler tests for the literal 2, so the two
	 * must stay equal.
	 */
	private final int show_update_dialog=2;
	/**
	 * These codes serve both as Handler message what values and as getView modes;
	 * mode_download_complete and mode_rom_to_machine_fail render the same single-button message.
	 */
	private final static int mode_rom_to_machine_success = 91;
	private final static int mode_rom_to_machine_fail = 92;
	private final static int mode_download_complete = 90;
	private final static int mode_checkingUpdate_ineternet_fail = 789;
	private final static int mode_dialog_checking_update = 95;

	/**
	 * The only dialog handle: each new dialog replaces it, and disListener, the event handler and
	 * UpdateHandler all act on whatever it holds at that moment.
	 */
	private Dialog dialog;
	private disListener dis;
	/**
	 * Created together with the activity, so messages posted by laoxieThread and by onSuccess and
	 * onFail are handled on the main thread.
	 */
	private UpdateHandler zHandler=new UpdateHandler(this);
	private PreferencesUtil preferencesUtil;
	private hasNoUpdateListener hasNoUpdateListener;

	/**
	 * Connection object passed to bindService; sendUpdateRomeToMachine treats a null
	 * getmTCPCommService() as a failed binding.
	 */
	private TCPService tcpService;

	private int machine_mode=-1;
	private final int mode_mc1=99;
	private final int mode_mc2=100;
	private final int mode_mc3=101;
	
	@Override
	public void setRootView() {
		setContentView(R.layout.activity_system_check);
	}

	public void multi_select_mode_change(View view) {
	}

	@Override
	public void initData() {
		super.initData();
		Resources res = getResources();
		title.setText(getString(R.string.check_hv));

		now_version=res.getString(R.string.now_hv_version);
		String lastest_version=res.getString(R.string.lastest_hv_version);
		please_connect_machine=res.getString(R.string.please_connect_machine);
		firware_error_not_complete=res.getString(R.string.firware_error_not_complete);
		firware_error_md5=res.getString(R.string.firware_error_md5);
		fireware_keep_connection=res.getString(R.string.fireware_keep_connection);


		// The button starts active; when a model is already stored, newcheckIfUserShouldUpdate
		// below may take the listener away again, while with no stored model it stays active.
		btn_update_system.setOnClickListener(this);
		activeButton(this,this,btn_update_system);


		dis=new disListener();
		// Registered here and unregistered in onDestroy; onEventMainThread receives the recorder's
		// bus events.
		EventBus.getDefault().register(this);
		// zzService holds the facts the recorder reported (md, mac, hv); preferencesUtil holds the
		// per-model release data.
		SharedPreferences sp=getSharedPreferences("zzService", MODE_PRIVATE);
		preferencesUtil=new PreferencesUtil(activity_hv_check.this);
		SharedPreferences sp_about_update=preferencesUtil.getPreferences();
		String md=sp.getString("md", null);
		// No stored model means no recorder info yet, so only the label is shown and no per-model
		// key can be built.
		if (md==null) {
			tv_lastest.setText(lastest_version);
		}else {
			// key_ + rom_machine + getKey_lastest_hwver_fetch_tail
			tv_lastest.setText(lastest_version+
					sp_about_update.getString("key_"+md
							+"_getKey_lastest_hwver_fetch_tail", ""));

			update_content.setText(sp_about_update.getString("key_"+md
							+"getKey_lastest_hwMessage_tail", ""));
			// newcheckIfUserShouldUpdate removes characters 1, 3 and 5 of the latest value before
			// comparing it with the undotted device hv.
			newcheckIfUserShouldUpdate(sp_about_update.getString("key_"+md
							+"_hardVersion", null),
					sp.getString("hv","UnKnow"));
		}



		// With the "UnKnow" default, changeHVcodeReadable returns an empty string and only the
		// label shows.
		tv_now_version.setText(now_version+
		changeHVcodeReadable(sp.getString("hv","UnKnow")));
		hasNoUpdateListener =new hasNoUpdateListener();
		// Created right before binding; onDestroy unbinds it whenever it is non-null.
		tcpService=new TCPService();
		GobindService();

	}

	@Override
	public void onBackPressed() {
		// Back closes the screen only when no dialog exists or the current one is hidden; any
		// exception is logged and the screen stays open.
		try {
			if (dialog!=null) {
				if (!dialog.isShowing()) {
					finish();
				}
			}else {finish();}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * Gives the update button its listener only when the latest version is strictly greater than
	 * the device version, compared character by character; equal, lower or missing values leave it
	 * without one.
	 */
	private void newcheckIfUserShouldUpdate(String Lastest,
			String Now) {


		Log.e(TAG,"检查版本是否能够推送: "+Lastest+" : "+Now);

		if (Lastest!=null&& Now!=null) {
			//清除无效号
			StringBuilder sb= new StringBuilder(Lastest);
			// Deleting at 1, 2 and 3 in turn removes original indices 1, 3 and 5: "1.2.3.4567"
			// becomes "12.3.4567", then "123.4567", then "1234567", undoing changeHVcodeReadable.
			// A value shorter than six characters throws StringIndexOutOfBoundsException here.
			sb.deleteCharAt(1);
			sb.deleteCharAt(2);
			sb.deleteCharAt(3);
			Lastest=sb.toString();

			// The first differing character decides, which matches numeric order only when both
			// strings have the same length, and Now must be at least as long as the stripped
			// Lastest or charAt throws. Example: "1234568" against "1234567" differs at index 6
			// and enables. A device value of "UnKnow" disables at index 0, since a digit sorts
			// below 'U'.
			for (int i = 0; i < Lastest.length(); i++) {
				char lastest = Lastest.charAt(i);
				char now = Now.charAt(i);
				if (lastest>now) {
					//升级按钮开启
					activeButton(this,this,btn_update_system);
					return;
				}else if (lastest<now){
					//升级按钮置灰
					logoutButton(this,btn_update_system);
					return;
				}
			}
			logoutButton(this,btn_update_system);
		}else {
			logoutButton(this,btn_update_system);
		}
	}
	/**
	 * Same character comparison without dot stripping, returning early on "UnKnow". A lower
	 * character disables but does not stop the loop, so a later higher character enables again:
	 * "12" against "21" ends enabled. When the strings differ but no character is higher, the
	 * state set inside the loop remains.
	 */
	private void checkIfUserShouldUpdate(String Lastest, String Now) {
		if (Lastest!=null&& Now!=null) {
			if (Lastest.equals("UnKnow")||Now.equals("UnKnow")) {
				return;
			}
			for (int i = 0; i < Lastest.length(); i++) {
				char lastest = Lastest.charAt(i);
				char now = Now.charAt(i);
				if (lastest>now) {
					//升级按钮开启
					activeButton(this,this,btn_update_system);
					return;
				}else if (lastest<now){
					//升级按钮置灰
					logoutButton(this,btn_update_system);
				}
			}
			if (Lastest.equals(Now)) {
				logoutButton(this, btn_update_system);
			}
		}
	}
	/**
	 * Taps then do nothing; the button's appearance is not changed.
	 */
	private void logoutButton(Context context,Button btn){
		btn.setOnClickListener(null);
	}
	private void activeButton(Context context,View.OnClickListener clickListener,Button btn){
		btn.setOnClickListener(clickListener);
	}

	/**
	 * Turns an undotted version into display form by inserting dots after the first three
	 * characters: "1234567" becomes "1.234567", then "1.2.34567", then "1.2.3.4567". Null and
	 * "UnKnow" give an empty string; input shorter than three characters makes the last insert
	 * throw.
	 */
	private String changeHVcodeReadable(String string) {
		if (string==null) {
			return "";
		}
		if (string.equals("UnKnow")) {
			return "";
		}
		StringBuilder sb= new StringBuilder(string);
		sb.insert(1, ".");
		sb.insert(3, ".");
		sb.insert(5, ".");
		return sb.toString();
	}
	/**
	 * BIND_AUTO_CREATE creates TCPCommService if it is not running; tcpService receives the
	 * connection callbacks.
	 */
	private void GobindService() {
		Intent intent=new Intent(this,TCPCommService.class);
		bindService(intent, tcpService, BIND_AUTO_CREATE);
	}
	@Override
	protected void onDestroy() {
		// Undoes what initData set up, before the superclass teardown.
		if (tcpService!=null) {
			unbindService(tcpService);
		}
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	/**
	 * EventBus calls this on the main thread for every posted BusEvent, so it may touch views;
	 * each recognized text is checked independently.
	 */
	public void onEventMainThread(BusEvent event){
		Log.e(TAG,"收到event : "+event.getText());
		//心跳连接关闭
		if (event.getText().equalsIgnoreCase("socket_connect_close")) {
			Log.e(TAG,"记录仪连接断开");
		}
		//检查记录仪系统信息的回复
		if (event.getText().equalsIgnoreCase("got_sys_info")) {
			Log.e(TAG,"----将信息保存");
			SharedPreferences sp=getSharedPreferences("zzService", MODE_PRIVATE);
			Log.d("activity_hv_check",event.getModel());
			Log.d("activity_hv_check",event.getServermac());
			Log.d("activity_hv_check",event.getRomversion());
			// A model reported as "unknow" in any case leaves all three stored values untouched;
			// the version label is refreshed either way from whatever hv is stored. commit writes
			// synchronously.
			if (!event.getModel().equalsIgnoreCase("unknow")) {
				SharedPreferences.Editor edit=sp.edit();
				edit.putString("md", event.getModel());
				edit.putString("mac", event.getServermac());
				edit.putString("hv", event.getRomversion());
				edit.commit();
			}
			tv_now_version.setText(now_version+
			changeHVcodeReadable(sp.getString("hv","UnKnow")));
		}
		//升级包发送回复
		if (event.getText().equalsIgnoreCase("update_reply_code")) {
			//int UpdateReplyCode 0: 升级包传输完成 1:升级包名非法 2:升级包md5校验错误 3:升级包版本不符合升级要求 4：升级包内容不符合要求
			switch (Constant.CarRecordContant.UpdateReplyCode) {
			case 0:
				Log.e(TAG,"记录仪::升级包传输完成");
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				dialog=getDialog(this, getSendUpdateSuccessView());
				dialog.show();
				break;
			case 1:
				Log.e(TAG,"记录仪::升级包名非法");
				Message msg=Message.obtain();
				msg.what=mode_rom_to_machine_fail;
				msg.obj="升级包名非法";
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				dialog=getDialog(this, getView(mode_rom_to_machine_fail, "升级包名非法", false));
				dialog.show();
				break;
			case 2:
				Log.e(TAG,"记录仪::升级包md5校验错误");
				Message msg1=Message.obtain();
				msg1.what=mode_rom_to_machine_fail;
				msg1.obj="升级包md5校验错误";
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				dialog=getDialog(this, getView(mode_rom_to_machine_fail, "升级包md5校验错误", false));
				dialog.show();
				break;
			case 3:
				Log.e(TAG,"记录仪::升级包版本不符合升级要求");
				Message msg2=Message.obtain();
				msg2.what=mode_rom_to_machine_fail;
				msg2.obj="升级包版本不符合升级要求";
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				dialog=getDialog(this, getView(mode_rom_to_machine_fail, "记录仪上已是最新版本", false));
				dialog.show();
				break;
			case 4:
				Log.e(TAG,"记录仪::升级包内容不符合要求");
				Message msg3=Message.obtain();
				msg3.what=mode_rom_to_machine_fail;
				msg3.obj="升级包内容不符合要求";
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				dialog=getDialog(this, getView(mode_rom_to_machine_fail, "升级包内容不符合要求", false));
				dialog.show();
				break;
			case 5:
				Log.e(TAG,"记录仪::升级包拷贝出错");
				Message msg4=Message.obtain();
				msg4.what=mode_rom_to_machine_fail;
				msg4.obj="升级包拷贝出错";
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				dialog=getDialog(this, getView(mode_rom_to_machine_fail, "升级包拷贝出错", false));
				dialog.show();
				break;
			case 6:
				Log.e(TAG,"记录仪::升级包消息头错误");
				Message msg5=Message.obtain();
				msg5.what=mode_rom_to_machine_fail;
				msg5.obj="升级包消息头错误";
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				dialog=getDialog(this, getView(mode_rom_to_machine_fail, "升级包消息头错误", false));
				dialog.show();
				break;
			case 7:
				Log.e(TAG,"记录仪::其他错误");
				Message msg6=Message.obtain();
				msg6.what=mode_rom_to_machine_fail;
				msg6.obj="其他错误";
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				dialog=getDialog(this, getView(mode_rom_to_machine_fail, getString(R.string.hw_other_error), false));
				dialog.show();
				break;
			case 8:
				if (dialog.isShowing()){
					dialog.dismiss();
				}
				dialog=getDialog(this, getView(mode_rom_to_machine_fail, getString(R.string.hw_receive_timeout), false));
				dialog.show();
				break;
			case 9:
				if (dialog.isShowing()){
					dialog.dismiss();
				}
				dialog=getDialog(this, getView(mode_rom_to_machine_fail, getString(R.string.hw_no_enough_space), false));
				dialog.show();
				break;
			case 10:
				if (dialog.isShowing()){
					dialog.dismiss();
				}
				dialog=getDialog(this, getView(mode_rom_to_machine_fail, getString(R.string.hw_no_model), false));
				dialog.show();
				break;
			case 11:
				if (dialog.isShowing()){
					dialog.dismiss();
				}
				dialog=getDialog(this, getView(mode_rom_to_machine_fail, getString(R.string.hw_no_model_equal), false));
				dialog.show();
				break;

			case 20:
				if (dialog.isShowing()){
					dialog.dismiss();
				}
				dialog=getDialog(this, getView(mode_rom_to_machine_fail, getString(R.string.hw_header_error), false));
				dialog.show();
				break;
			case 21:
				if (dialog.isShowing()){
					dialog.dismiss();
				}
				dialog=getDialog(this, getView(mode_rom_to_machine_fail, getString(R.string.hw_msghead_error), false));
				dialog.show();
				break;

			case 22:
				if (dialog.isShowing()){
					dialog.dismiss();
				}
				dialog=getDialog(this, getView(mode_rom_to_machine_fail, getString(R.string.hw_update_error), false));
				dialog.show();
				break;
			case 23:
				if (dialog.isShowing()){
					dialog.dismiss();
				}
				dialog=getDialog(this, getView(mode_rom_to_machine_fail, getString(R.string.send_firmware_ok_2), false));
				dialog.show();
				break;
			case 24:
				if (dialog.isShowing()){
					dialog.dismiss();
				}
				dialog=getDialog(this, getView(mode_rom_to_machine_fail, getString(R.string.hw_unkonw_error), false));
				dialog.show();
				break;

			case 25:
				if (dialog.isShowing()){
					dialog.dismiss();
				}
				dialog=getDialog(this, getView(mode_rom_to_machine_fail, getString(R.string.hw_unkonw_errorex), false));
				dialog.show();
				break;


			default:
				break;
			}
		}
	}

	/**
	 * Runs its checks in order: package file present, expected MD5 known, file MD5 matching,
	 * recorder socket connected, service bound. The first failing check shows a single-button
	 * message and stops; only when all pass does it start the transfer thread.
	 */
	private void sendUpdateRomeToMachine(String sd_path, String rom_md) {
		//先检测sd卡中是否存在该文件
		if (!SomeUtils.ifFileExist(sd_path)) {
			dialog=getDialog(this,
					getView(mode_download_complete, firware_error_not_complete, false));
			dialog.show();
		}else {
			//若存在该文件先检测MD5与服务器上的位置
			String md5=preferencesUtil.getString("key_"+rom_md+"_getKey_lastest_hwmd5_fetch_tail", "");
			// On a missing or mismatching MD5 the file is deleted and update_downloaded cleared,
			// so the package counts as not downloaded.
			if (md5==null) {
				Log.e(TAG,"file is null");
				SomeUtils.deleteFile(sd_path);
				preferencesUtil.setBoolean("update_downloaded", false);
				dialog=getDialog(this, getView(mode_download_complete,
						firware_error_md5, false));
				dialog.show();
			}else {
				// The computed digest is uppercase hex, or null on any read error; the
				// case-insensitive compare accepts a lowercase stored MD5, and null counts as a
				// mismatch.
				String fmd5 = getFUCKMD5( new File(sd_path));
				if (fmd5==null || !fmd5.equalsIgnoreCase(md5)) {
					Log.e(TAG,"MD5 sdcard : "+sd_path);
					//md5校验未通过 删除原下载文件
					SomeUtils.deleteFile(sd_path);
					preferencesUtil.setBoolean("update_downloaded", false);
					dialog=getDialog(this, getView(mode_download_complete,
							firware_error_md5, false));
					dialog.show();
				}else {
					if (Constant.CarRecordContant.bTCPCommSocketConnected) {
						if (tcpService.getmTCPCommService()==null) {
							dialog=getDialog(this, getView(mode_download_complete, "绑定服务失败", false));
							dialog.show();
						}else {
							// Every release value for the model is read from keys of the form
							// "key_" + model + suffix; buff holds the transfer mode.
							String rom_machine=rom_md;
							// key_ + rom_machine + getKey_lastest_hwver_fetch_tail
							String buff=preferencesUtil.getString("key_"+rom_machine
									+"_getKey_lastest_hwmode_fetch_tail", null);
							String rom_version=preferencesUtil.getString("key_"+rom_machine
									+"_getKey_lastest_hwver_fetch_tail", "");
							String rom_md5=preferencesUtil.getString("key_"+rom_machine
									+"_getKey_lastest_hwmd5_fetch_tail", "");
							String downloadUrl=preferencesUtil.getString("key_"+rom_machine
									+"_getKey_lastest_hwDownloadUrl_fetch_tail", "");
							// The transferred file name is the last path segment of the download
							// URL, so "a/b/c.tar" gives "c.tar"; an empty URL yields an empty
							// name.
							String[] downloads = downloadUrl.split("/");
							String romFileName=downloads[downloads.length-1];
							int send_mode=0;
							// A missing mode sends 0; a stored value that is not an integer makes
							// parseInt throw NumberFormatException.
							if (buff==null) {
								send_mode =0;
							}else {
								send_mode =Integer.parseInt( buff );
							}
							//清除不用的位
							StringBuilder sb= new StringBuilder(rom_version);
							sb.deleteCharAt(1);
							sb.deleteCharAt(2);
							sb.deleteCharAt(3);
							rom_version=sb.toString();

							Log.e(TAG, "开启线程发送 :"+romFileName+" : "+rom_md5+" : "+rom_version+ " : "+send_mode);
							// The transfer runs on its own thread; a -1 result comes back through
							// zHandler, and the recorder's reply arrives later as an
							// update_reply_code event.
							new laoxieThread(
									tcpService.getmTCPCommService(),
									romFileName,sd_path, rom_md5,rom_version,send_mode
									).start();
							// getDialogView must run before setText, because it is what assigns
							// tv_hv_check_getdialog. This dialog stays up until a reply event or a
							// failure message replaces it.
							dialog=getDialog(this, getDialogView());
							tv_hv_check_getdialog.setText(fireware_keep_connection);
							dialog.show();
						}
					}else {
						dialog=getDialog(this , getView(mode_download_complete,
								please_connect_machine, false));
						dialog.show();
					}
				}
			}
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.update_system:
			SharedPreferences sp=getSharedPreferences("zzService", MODE_PRIVATE);
			String md=sp.getString("md", null);
			String local_ver=sp.getString("hv", null);
			// Converted to dotted form to match the format of the latest version it is compared
			// with.
			local_ver=StringUtil.changeHVcodeReadable(local_ver);
			String lastestVer=preferencesUtil.getString("key_"+md
					+"_getKey_lastest_hwver_fetch_tail", "");
			//硬件升级包的全路径名
			String path=Constant.z_constant.HardFirmWare_SD_PATH_HEAD+md+".tar";

			// The package is sent only if compareVersion returns true and the file's MD5 equals
			// the stored one; otherwise the tap shows nothing. sendUpdateRomeToMachine then
			// repeats the existence and MD5 checks with its own digest.
			if (UpdateUtils.compareVersion(local_ver,lastestVer)){
				if ( SomeUtils
						.getRightMD5(new File(path)

						).equalsIgnoreCase(preferencesUtil.getString("key_"+md
								+"_getKey_lastest_hwmd5_fetch_tail", ""))) {
					sendUpdateRomeToMachine(Constant.z_constant.HardFirmWare_SD_PATH_HEAD + md + ".tar", md);
				}
			}


			break;

		default:
			break;
		}
	}
	@Override
	public void finish() {
		Log.e(TAG,"finish!!!!!!!!!!!!!!!!!!!");
		super.finish();
	}
	/**
	 * Builds the in-progress view shown during the transfer; with the cancel area hidden, this
	 * dialog offers no button of its own to close it.
	 */
	private View getDialogView() {
		View view=View.inflate(activity_hv_check.this, R.layout.dialog_checking_hv, null);
		tv_hv_check_getdialog=(TextView) view.findViewById(R.id.tv_hv_check_getdialog);

		rl_cancel=(RelativeLayout) view.findViewById(R.id.rl_cancel);
		rl_cancel.setVisibility(View.GONE);
		
		return view;
	}

	/**
	 * On ok "1" it stores the package file name, MD5, undotted hv, download URL and mode under
	 * plain keys, then hands the map to zHandler to update the labels and show the result. Only
	 * ParseException and IOException are caught, so a reply lacking ok, hv or mode throws.
	 */
	@Override
	public void onSuccess(HttpResponse response,int mode) {
		Log.e(TAG,"网络交互成功");
		HttpEntity entiy = response.getEntity();
		try {
			String result = EntityUtils.toString(entiy);
			Log.e(TAG, result);
			Map<String, String> map=JsonUtils.parseHV(result);
			if (map==null) {
				Log.e(TAG, "json解析失败！");
			}else {
				if (map.get("ok").equals("1")) {
					Log.e(TAG, "获取信息成功");
					String hv_download_url=map.get("package");
					
					String[] transi = hv_download_url.split("/");
					String romfilename=transi[transi.length-1];
					StringBuilder sb= new StringBuilder(map.get("hv"));
					sb.deleteCharAt(1);
					sb.deleteCharAt(2);
					sb.deleteCharAt(3);
					String hv=sb.toString();
					int update_mode=Integer.parseInt( map.get("mode"));
					String md5=map.get("md5");
					preferencesUtil.setString("romfilename", romfilename);
					preferencesUtil.setString("md5", md5);
					preferencesUtil.setString("hv", hv);
					preferencesUtil.setString("download_uri", hv_download_url);
					preferencesUtil.setString("mode", update_mode+"");
					Message msg=Message.obtain();
					msg.what=show_update_dialog;
					msg.obj=map;
					zHandler.sendMessage(msg);
				}else {
					Log.e(TAG, "获取信息失败");
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Always builds a fresh dialog into the field; getView picks the update or no-update text from
	 * the flag.
	 */
	private void showUpdateResult(boolean ifNeedUpdate){
		dialog=getDialog(this, getView(mode_dialog_checking_update, "", ifNeedUpdate));
		dialog.show();
	}
	private boolean ifNeedUpdate() {
		// Compares the device's stored version with the fetched one, both kept undotted.
		SharedPreferences sp=getSharedPreferences("zzService", MODE_PRIVATE);
		// Plain string equality, so any difference counts as needing an update, including the
		// "UnKnow" default against the "" default when neither value was ever stored.
		if (sp.getString("hv","UnKnow").equals(preferencesUtil.getString("hv", ""))) {
			return false;	
		}else {
			return true;
		}

	}
	/**
	 * Its only button closes the whole screen, not just the dialog.
	 */
	private View getSendUpdateSuccessView(){
		View view=View.inflate(this, R.layout.dialog_sendupdate_ok, null);
		Button btn=(Button) view.findViewById(R.id.btn_sendupdate_ok);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		return view;
	}
	/**
	 * Every message dialog uses this one layout: all three buttons first get dis, which dismisses
	 * the current dialog, then the mode sets the text and leaves only btn_3 visible. In the
	 * no-update and no-network modes btn_3's listener is replaced by hasNoUpdateListener, so that
	 * button closes the screen instead. An unknown mode returns the layout with tv_1 unset and
	 * button visibility as inflated.
	 */
	private View getView(int mode,String msg,boolean ifNeedUpdate) {
		View view=View.inflate(this, R.layout.dialog_sendmessage, null);
		TextView tv_1 = (TextView) view.findViewById(R.id.dialog_login_tv_1);
		TextView tv_2 = (TextView) view.findViewById(R.id.dialog_login_tv_2);
		Button btn_1 = (Button) view.findViewById(R.id.dialog_btn_1);
		Button btn_2 = (Button) view.findViewById(R.id.dialog_btn_2);
		Button btn_3 = (Button) view.findViewById(R.id.dialog_btn_3);
		LinearLayout dialog_container = (LinearLayout) view.findViewById(R.id.ll_login_dialog_all_container);
		RelativeLayout logining_container=(RelativeLayout) view.findViewById(R.id.rl_logining_container);
		// Hiding the logging area and showing the message area makes the layout act as a plain
		// message box.
		logining_container.setVisibility(View.INVISIBLE);
		dialog_container.setVisibility(View.VISIBLE);
		btn_1.setOnClickListener(dis);
		btn_2.setOnClickListener(dis);
		btn_3.setOnClickListener(dis);
		tv_1.setVisibility(View.VISIBLE);
		tv_2.setVisibility(View.GONE);
		tv_1.setTextColor(getResources().getColor(R.color.black));
		switch (mode) {
		case mode_download_complete:
			tv_1.setText(msg);
			btn_1.setVisibility(View.GONE);
			btn_2.setVisibility(View.GONE);
			btn_3.setVisibility(View.VISIBLE);
			break;

		case mode_rom_to_machine_fail:
			tv_1.setText(msg);
			btn_1.setVisibility(View.GONE);
			btn_2.setVisibility(View.GONE);
			btn_3.setVisibility(View.VISIBLE);
			break;
		case mode_dialog_checking_update:
			if (ifNeedUpdate) {
				tv_1.setText("有可用更新");
				btn_1.setVisibility(View.GONE);
				btn_2.setVisibility(View.GONE);
				btn_3.setVisibility(View.VISIBLE);
			}else {
				tv_1.setText("您使用的是最新固件版本");
				btn_1.setVisibility(View.GONE);
				btn_2.setVisibility(View.GONE);
				btn_3.setVisibility(View.VISIBLE);
				btn_3.setOnClickListener(hasNoUpdateListener);
			}
			break;
		case mode_checkingUpdate_ineternet_fail:
			tv_1.setText("请连接外网并重试");
			btn_1.setVisibility(View.GONE);
			btn_2.setVisibility(View.GONE);
			btn_3.setVisibility(View.VISIBLE);
			btn_3.setOnClickListener(hasNoUpdateListener);
			break;
		default:
			break;
		}
		return view;
	}


	/**
	 * Dismisses the current dialog at once, which needs one to exist, then posts the no-network
	 * code so UpdateHandler shows that message on the main thread.
	 */
	@Override
	public void onFail(HttpResponse response,int mode) {
		dialog.dismiss();
		zHandler.sendEmptyMessage(mode_checkingUpdate_ineternet_fail);
	}

	/**
	 * Static so UpdateHandler can build dialogs too; the dialog is not shown here, and touches
	 * outside it do not close it.
	 */
	public static Dialog getDialog(Context context, View view) {
		Dialog dialog=new Dialog(context, R.style.TranDialog);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * Dismisses whatever the dialog field holds at click time; since each new dialog is stored
	 * before it is shown, that is the visible one.
	 */
	class disListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Log.e(TAG, "dismiss onclicklistener");
			dialog.dismiss();
		}
	}

	/**
	 * Closes the screen; attached only for the no-update and no-network results.
	 */
	class hasNoUpdateListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Log.e(TAG, "hasNoUpdateListener");
			finish();
		}
	}

	/**
	 * Turns messages from onSuccess, onFail and laoxieThread into dialogs on the main thread.
	 * Every branch first checks the current dialog, so one must already exist, and works through
	 * the activity reference taken in the constructor.
	 */
	private static class UpdateHandler extends Handler {
		private final WeakReference<activity_hv_check> mActivity;
		private activity_hv_check activity;
		public UpdateHandler(activity_hv_check activity) {
			mActivity=new WeakReference<activity_hv_check>(activity);
			this.activity=mActivity.get();
		}
		@Override
		public void handleMessage(android.os.Message msg) {
			// 2 is show_update_dialog: labels are filled from the fetched map, then ifNeedUpdate
			// decides the result text from the values onSuccess just stored.
			if (msg.what==2) {
				Map<String, String> map = (Map<String, String>) msg.obj;
				if (activity.dialog.isShowing()) {
					activity.dialog.dismiss();
				}
				activity.tv_lastest.setText(activity.getString(R.string.lastest_hv_version)+":"+map.get("hv"));
				activity.update_content.setText(map.get("msg"));
				activity.showUpdateResult(activity.ifNeedUpdate());
			}else if (msg.what==mode_rom_to_machine_success) {
				if (activity.dialog.isShowing()) {
					activity.dialog.dismiss();
				}
				if (activity.isFinishing()) {
					activity.dialog=getDialog(activity, activity.getView(mode_download_complete, activity.getString(R.string.hw_update_ok), false));
					activity.dialog.show();
				}
			}else if (msg.what==mode_rom_to_machine_fail) {
				if (activity.dialog.isShowing()) {
					activity.dialog.dismiss();
				}
				// Failure and no-network dialogs are shown only while the activity is not
				// finishing.
				if (!activity.isFinishing()) {
					String info=(String) msg.obj;
					activity.dialog=getDialog(activity, activity.getView(mode_download_complete,info, false));
					activity.dialog.show();
				}
			}else if (msg.what==mode_checkingUpdate_ineternet_fail) {
				if (activity.dialog.isShowing()) {
					activity.dialog.dismiss();
				}
				if (!activity.isFinishing()) {
					activity.dialog=getDialog(activity, activity.getView(mode_checkingUpdate_ineternet_fail,"测试", false));
					activity.dialog.show();
				}
			}
			super.handleMessage(msg);
		}
	}



	/**
	 * Carries the transfer arguments onto a worker thread. Only a -1 result is reported, through
	 * zHandler with a fixed message; any other result is only logged, and the outcome the user
	 * sees comes from the recorder's reply event. A NullPointerException during the call is caught
	 * and nothing is posted.
	 */
	class laoxieThread extends Thread{
		TCPCommService laoxieService;
		String romfilename;
		String filePath;
		String md5;
		String hv;
		int update_mode;
		public laoxieThread(TCPCommService laoxieService,String romfilename,String filePath,String md5,String hv,int update_mode){
			this.laoxieService=laoxieService;
			this.romfilename=romfilename;
			this.filePath=filePath;
			this.md5=md5;
			this.hv=hv;
			this.update_mode=update_mode;
		}
		@Override
		public void run() {
			try {
				if (laoxieService.SendUpdateRomToCarcam(romfilename, filePath, md5, hv,update_mode)==-1) {
					Log.e(TAG, "SendUpdateRomToCarcam 报错");
					Message msg=Message.obtain();
					msg.what=mode_rom_to_machine_fail;
					msg.obj="推送失败,请保证记录仪供电并与手机的连接";
					zHandler.sendMessage(msg);
				}else {
					Log.e(TAG, "SendUpdateRomToCarcam OK");
				}
			} catch (NullPointerException e) {
			}
			super.run();
		}
	}


	/**
	 * Streams the file in 1024-byte chunks into an MD5 digest and returns it as 32 uppercase hex
	 * characters; any exception, such as a missing file, returns null.
	 */
	private String getFUCKMD5(File file) {
		try {
			InputStream fis = new FileInputStream(file);
			byte[] buffer = new byte[1024];
			int numRead = 0;
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			while ((numRead = fis.read(buffer)) > 0) {
				md5.update(buffer, 0, numRead);
			}
			fis.close();
			return toHexString(md5.digest());
		} catch (Exception e) {
			System.out.println("error");
			return null;
		}
	}

	/**
	 * Uppercase digits, so digests built here are uppercase and callers compare them ignoring
	 * case.
	 */
	private static final char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	/**
	 * Each byte becomes two characters, high nibble first; the masks drop sign extension, so byte
	 * -1 gives "FF" and 0x3A gives "3A".
	 */
	public String toHexString(byte[] b) {
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);
			sb.append(HEX_DIGITS[b[i] & 0x0f]);
		}
		return sb.toString();
	}



}
