/*
 * Hosts the app's four-tab main screen and also fetches a firmware package for the recorder
 * device. onCreate runs init first, which starts thread_getHV. Its result comes back through
 * onSuccess, is parsed by jsonProcessHardVersion and, when a new package is needed,
 * downloadHVpackage writes it to a file under the app's files directory. Download progress and
 * outcome reach the UI only as messages to hvHandler, which owns dialog_hv and pb_downloading_hv.
 * The "FrameHardVersion" preferences carry the package metadata and the downloaded flag between
 * runs. Video sizes passed to setSurfaceSize are stored in fields and applied to the surface
 * through mHandler.
 */
package com.lanbetro.tv.Carcam.carrecord;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanbetro.common.CarRecordContant;
import com.lanbetro.tv.Carcam.CallBack.INetCallBack;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.customClass.thread_getHV;
import com.lanbetro.tv.Carcam.customClass.zzServiceMessage;
import com.lanbetro.tv.Carcam.factory.IBaseFactory;
import com.lanbetro.tv.Carcam.factoryImpl.baseFactory;
import com.lanbetro.tv.Carcam.presenter.IBasePresenter;
import com.lanbetro.tv.Carcam.presenter.IUserDataPresenter;
import com.lanbetro.tv.Carcam.viewImpl.activity_new_notes_no_database;
import com.lanbetro.tv.Carcam.viewImpl.activity_new_personal_index;
import com.lanbetro.tv.Carcam.viewImpl.activity_notes_album_manager;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.WeakHandler;

/**
 * Implements INetCallBack so the version request started in checkHardVersion can report back
 * through onSuccess and onFail, and IVideoPlayer for the surface-size callbacks.
 */
public class FrameActivity extends TabActivity implements IVideoPlayer,INetCallBack {
	public final static String TAG = "FrameActivity";
	RadioButton record_device;
	RadioButton workover;
	RadioButton tofind;
	RadioButton RadioBtnPersonal;	
	public TabHost tabHost;
	/**
	 * Each localized title serves as both the tab tag and its indicator, so two tabs with the same
	 * title text would share one tag.
	 */
	String strRecordDevice;
	String strMyworkover;
	String strTofind;
	String strPersonal;
	
	ColorStateList txt_red;
	ColorStateList txt_white;
	ColorStateList txt_black;
	Resources resource;
	/**
	 * Static reference to the most recently created instance; it stays null until the first
	 * onCreate assigns it.
	 */
	public static FrameActivity mFrameActivity;
	static LibVLC mLibVLC = null;
	
	
	private static final int SURFACE_BEST_FIT = 0;
	private static final int SURFACE_SIZE= 3;
	private RelativeLayout rl_title;
	
	private int mVideoHeight;
	private int mVideoWidth;
	private int mSarNum;
	private int mSarDen;
	
	/**
	 * Holds the view currently shown, so the next tab change can fade it out before fading in the
	 * new one.
	 */
	private View TabhostFormerView;//用来保存tabhost的上一个View
	
	//------------------这一部分是升级固件需要的参数-------------------------------
	private final String spName="FrameHardVersion";
	/**
	 * These are the msg.what codes handled by hvHandler; they must stay distinct from each other.
	 */
	private final int pb_hv_refresh=1;
	private final int create_downloading_dialog=2;
	private final int hv_download_success=3;
	private final int hv_download_fail=4;
	/**
	 * Absolute path of update.tar; it is the download target and also the file that is checked for
	 * and deleted.
	 */
	private String localMachineHardWarePackageUri;
	
	
	private IBaseFactory bFactory;
	private IBasePresenter bPresenter;
	private HttpUtils http;
	private HttpHandler<File> hvDownloadHandler;
	private xutilsCallback xCallBack;
	private disListener disListener;
	
	/**
	 * Opened lazily in jsonProcessHardVersion and downloadHVpackage rather than in init.
	 */
	private SharedPreferences SharePrenceFrameHardVersion;
	
	/**
	 * Assigned only when getHVdialogView inflates the progress dialog, so progress messages rely
	 * on that dialog having been created first.
	 */
	private ProgressBar pb_downloading_hv;
	private AlertDialog dialog_hv;
	//------------------这一部分是升级固件需要的参数-------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, so this order must be kept.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Runs before the layout is set, so the background version check is already running while
		// the tabs are built.
		init();
		setContentView(R.layout.main_frame);
		Intent intent = new Intent();
		intent.setClass(this, TCPCommService.class);
		startService(intent);
		
		mFrameActivity = this;

		EventBus.getDefault().register(this);
		
		Intent service=new Intent(this,MeHomeService.class);
		startService(service);
		
		tabHost = this.getTabHost();
		
		strRecordDevice = getString(R.string.car_record_device);
		strMyworkover = getString(R.string.playground);
		strTofind = getString(R.string.album_manager);
		strPersonal = getString(R.string.tab_personal_setting);
		
		// Tab order matters: onEventMainThread selects tabs by index 0, 1 and 2 as well as by tag.
		intent = new Intent().setClass(this, DefaultActivity.class);
		TabHost.TabSpec spec = tabHost.newTabSpec(strRecordDevice).setIndicator(strRecordDevice).setContent(intent);
		tabHost.addTab(spec);
		
		intent = new Intent().setClass(this, activity_new_notes_no_database.class);
		spec = tabHost.newTabSpec(strMyworkover).setIndicator(strMyworkover).setContent(intent);
		tabHost.addTab(spec);
		
		intent = new Intent().setClass(this, activity_notes_album_manager.class);
		spec = tabHost.newTabSpec(strTofind).setIndicator(strTofind).setContent(intent);
		tabHost.addTab(spec);
		
		intent = new Intent().setClass(this, activity_new_personal_index.class);
		spec = tabHost.newTabSpec(strPersonal).setIndicator(strPersonal).setContent(intent);
		tabHost.addTab(spec);

		tabHost.setCurrentTab(0);
		
		TabhostFormerView = tabHost.getCurrentView();//初始化时候是第一個頁面，所以currentview賦值成第一個頁面的view
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
					// On the first change this is still the first tab's view, captured right after
					// setCurrentTab(0).
					if (TabhostFormerView != null) {
						Animation aaa = AnimationUtils.loadAnimation(
								FrameActivity.this,
								R.anim.alpha_tabhost_full_to_zero);
						TabhostFormerView.startAnimation(aaa);
					}
					// By the time this listener runs, getCurrentView already returns the newly
					// selected tab's view.
					TabhostFormerView = getTabHost().getCurrentView();
					Animation testAnim = AnimationUtils.loadAnimation(
							FrameActivity.this,
							R.anim.alpha_tabhost_zero_to_full);
					TabhostFormerView.startAnimation(testAnim);
			}
		});
		
		rl_title = (RelativeLayout) findViewById(R.id.mainlv);
		// The title bar stays hidden: every radio branch below sets it to GONE again.
		rl_title.setVisibility(View.GONE);
		record_device = (RadioButton) findViewById(R.id.record_device);
		
		workover = (RadioButton) findViewById(R.id.workover);
		tofind = (RadioButton) findViewById(R.id.tofind);
		RadioBtnPersonal = (RadioButton) findViewById(R.id.personal);
		resource = this.getBaseContext().getResources();
		txt_red = resource.getColorStateList(R.color.txt_red);
		txt_white = resource.getColorStateList(R.color.white);
		txt_black = resource.getColorStateList(R.color.black);
		record_device.setTextColor(txt_red);
		record_device.setChecked(true);
		// The click listeners and the RadioGroup listener both switch tabs; only the group
		// listener handles the personal tab and resets its colour.
		record_device.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tabHost.setCurrentTabByTag(strRecordDevice);
				record_device.setTextColor(txt_red);
				workover.setTextColor(txt_black);
				tofind.setTextColor(txt_black);
			}
		});

		workover.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tabHost.setCurrentTabByTag(strMyworkover);
				record_device.setTextColor(txt_black);
				workover.setTextColor(txt_red);
				tofind.setTextColor(txt_black);
			}
		});

		tofind.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tabHost.setCurrentTabByTag(strTofind);
				record_device.setTextColor(txt_black);
				workover.setTextColor(txt_black);
				tofind.setTextColor(txt_red);
			}
		});
		RadioGroup radioGroup = (RadioGroup) this.findViewById(R.id.main_tab_group);
		// Fires whenever the checked button changes, so a click on a tab button switches the tab
		// through both this listener and that button's click listener.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.record_device:
					tabHost.setCurrentTabByTag(strRecordDevice);
					record_device.setTextColor(txt_red);
					workover.setTextColor(txt_black);
					tofind.setTextColor(txt_black);
					RadioBtnPersonal.setTextColor(txt_black);
					rl_title.setVisibility(View.GONE);
					break;
				case R.id.workover:
					tabHost.setCurrentTabByTag(strMyworkover);
					record_device.setTextColor(txt_black);
					workover.setTextColor(txt_red);
					tofind.setTextColor(txt_black);
					RadioBtnPersonal.setTextColor(txt_black);
					rl_title.setVisibility(View.GONE);
					break;
				case R.id.tofind:
					tabHost.setCurrentTabByTag(strTofind);
					record_device.setTextColor(txt_black);
					workover.setTextColor(txt_black);
					tofind.setTextColor(txt_red);
					RadioBtnPersonal.setTextColor(txt_black);
					rl_title.setVisibility(View.GONE);
					break;
				case R.id.personal:
					tabHost.setCurrentTabByTag(strPersonal);
					RadioBtnPersonal.setTextColor(txt_red);
					record_device.setTextColor(txt_black);
					workover.setTextColor(txt_black);
					tofind.setTextColor(txt_black);
					rl_title.setVisibility(View.GONE);
					break;
				}

			}

		});
	}

	/**
	 * Called on every onResume; it reads the stored telephone through the presenter and broadcasts
	 * a zzServiceMessage on the default EventBus for whichever subscribers exist.
	 */
	private void uploadMachineInfo(){
		IBaseFactory bf=new baseFactory();
		IUserDataPresenter up=bf.getUserDataPresenter(this);
		String telephone=up.getUserTelephone();
		zzServiceMessage msg=new zzServiceMessage();
		msg.setTelephone(telephone);
		EventBus.getDefault().post(msg);
	}
	
	//初始化以及赋值操作都在这里进行
	private void init(){
		// Fixed path under the app's private files directory, so the package survives between runs
		// until deleteUpdateTar removes it.
		localMachineHardWarePackageUri = getFilesDir().getAbsolutePath()+"/machine/update.tar";
		xCallBack=new xutilsCallback();
		http=new HttpUtils();
		bFactory=new baseFactory();//简单工厂模式
		bPresenter=bFactory.getBasePresenter();
		
		//检查固件版本
		checkHardVersion();
		// getView attaches this listener to its buttons, so it must exist before any download
		// result dialog is built.
		disListener=new disListener();
	}
	
	// 事件响应方法
	public void onEventMainThread(BusEvent event) {
		// greenrobot EventBus delivers onEventMainThread on the main thread; the text is matched
		// case-insensitively, and any other text is ignored.
		if(event.getText().equalsIgnoreCase("record_device")){
			tabHost.setCurrentTab(0);
			tabHost.setCurrentTabByTag(strRecordDevice);
			record_device.setTextColor(txt_red);
			workover.setTextColor(txt_black);
			tofind.setTextColor(txt_black);
		}else if(event.getText().equalsIgnoreCase("workover")){
			tabHost.setCurrentTab(1);
			tabHost.setCurrentTabByTag(strMyworkover);
			record_device.setTextColor(txt_black);
			workover.setTextColor(txt_red);
			tofind.setTextColor(txt_black);
		}else if(event.getText().equalsIgnoreCase("tofind")){
			tabHost.setCurrentTab(2);
			tabHost.setCurrentTabByTag(strTofind);
			record_device.setTextColor(txt_black);
			workover.setTextColor(txt_black);
			tofind.setTextColor(txt_red);
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	@Override
	public void onResume() {
		// The machine info is re-broadcast each time the screen returns to the foreground, before
		// super.onResume.
		uploadMachineInfo();
		super.onResume();
	}

	//在单独的线程里获取固件版本，结果回调到onSuccess
	private void checkHardVersion(){
		// The activity is passed as the INetCallBack, so the response arrives in onSuccess with
		// mode 2.
		new thread_getHV(this).start();
	}

	boolean IsTopActivity() {
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Inspects only the most recent task and returns true when its top activity's class name
		// contains the given package string.
		if (am.getRunningTasks(1).get(0).topActivity.getClassName()
				.contains("com.lanbetro.carrecord")) {
			return true;
		}
		return false;
	}

	@Override
	public void onDestroy() {
		try {
			// The Wi-Fi link is dropped only when the app is on top and bConnected is set; any
			// exception is printed so the cleanup below still runs.
			if (MeHomeService.isAppCurrentTop(this)) {
				if (CarRecordContant.bConnected) {
					MeHomeService.disconnectwifi(this);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Unregistering stops BusEvent and other events from reaching a destroyed instance.
		EventBus.getDefault().unregister(this);
		if (hvDownloadHandler != null) {
			// Cancelling the download stops further xutilsCallback calls after the activity is
			// gone.
			hvDownloadHandler.cancel();
		}
		// Pending progress or result messages are dropped so no dialog is shown on a destroyed
		// activity.
		hvHandler.removeCallbacksAndMessages(null);
		// A dialog still showing at destroy would leak its window, so it is dismissed here.
		if (dialog_hv != null && dialog_hv.isShowing()) {
			dialog_hv.dismiss();
		}

		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Reapplies the last stored size; if none was ever stored, the zero fields hit the early
		// return in setSurfaceSize.
		setSurfaceSize(mVideoWidth, mVideoHeight, mSarNum, mSarDen);
		super.onConfigurationChanged(newConfig);
	}
	public void setSurfaceSize(int width, int height, int sar_num, int sar_den) {
		// A zero width or height leaves the stored fields untouched and posts no message.
		if (width * height == 0)
			return;

		// store video size
		mVideoHeight = height;
		mVideoWidth = width;
		mSarNum = sar_num;
		mSarDen = sar_den;
		
		// The resize is posted to mHandler so changeSurfaceSize runs on the thread that owns that
		// handler rather than on the caller's thread.
		Message msg = mHandler.obtainMessage(SURFACE_SIZE);
		mHandler.sendMessage(msg);
	}
	public SurfaceHolder surfaceHolder = null;
	public SurfaceView surfaceView = null;
	private final Handler eventHandler = new VideoPlayerEventHandler(mFrameActivity);
	private static class VideoPlayerEventHandler
		extends WeakHandler<FrameActivity>
	{
		public VideoPlayerEventHandler(FrameActivity owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg)
		{
			// getOwner returns null once the activity has been collected, so every message after
			// that is ignored.
			FrameActivity activity = getOwner();
			if(activity == null) // WeakReference could be GC'ed early
				return;

			Log.d(TAG, "Event = " + msg.getData().getInt("event"));
			// The event code is read from the "event" bundle entry, not msg.what; codes without a
			// case are only logged.
			switch (msg.getData().getInt("event")) {
			case 260:
				Log.i(TAG, "MediaPlayerPlaying");
				mLibVLC.getTime();
				mLibVLC.getLength();
				break;
			case 261:
				Log.i(TAG, "MediaPlayerPaused");
				break;
			case 262:
				Log.i(TAG, "MediaPlayerStopped");
				break;
			case 265:
				Log.i(TAG, "MediaPlayerEndReached");
				// Finishes the activity when this event code arrives.
				activity.finish();
			case 274:
				break;
			default:
				Log.d(TAG, "Event not handled");
				break;
			}
		}
	}
	/**
	 * Receives SURFACE_SIZE messages from setSurfaceSize and calls changeSurfaceSize.
	 */
	public final Handler mHandler = new VideoPlayerHandler(this);
	private static class VideoPlayerHandler extends
			WeakHandler<FrameActivity> {
		
		public VideoPlayerHandler(FrameActivity owner) {
			super(owner);
		}

		@Override
		public void handleMessage(
				Message msg) {
			FrameActivity activity = getOwner();
			if (activity == null) // WeakReference could be GC'ed early
				return;

			switch (msg.what) {
			case SURFACE_SIZE:
				activity.changeSurfaceSize();
				break;
			}
		}
	};
	private void changeSurfaceSize() {
		// get screen size
		int dw = getWindow().getDecorView().getWidth();
		int dh = getWindow().getDecorView().getHeight();
		// Only half the window height is used; for example, a 1080x1920 decor gives dw 1080 and dh
		// 960.
		dh = dh / 2;

		// sanity check: orientation of the display size
		boolean isPortrait = false;
		// With isPortrait false, the values are swapped whenever dw < dh, so dw ends up the
		// larger. For example, 1080 and 1200 become dw 1200 and dh 1080.
		if (dw > dh && isPortrait || dw < dh && !isPortrait) {
			int d = dw;
			dw = dh;
			dh = d;
		}

		// force surface buffer size
		if (dw * dh == 0)
			return;

		double density = (double) mSarNum / (double) mSarDen;
		if (density == 1.0) {
			dw = mVideoWidth;
		} else {
			dw *= density;
		}
		// The buffer is fixed to the video's own dimensions; surfaceHolder and surfaceView are
		// public and must be assigned before a SURFACE_SIZE message is handled.
		surfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
		surfaceView.invalidate();
	}
	
	
	
	
	/**
	 * This six-argument overload does nothing; only the four-argument setSurfaceSize stores sizes
	 * and triggers a resize.
	 */
	@Override
	public void setSurfaceSize(int width, int height, int visible_width, int visible_height,
			int sar_num, int sar_den) {
		
	}
	/**
	 * A failed version request is ignored: nothing is downloaded and no dialog appears.
	 */
	@Override
	public void onFail(HttpResponse response, int mode) {
	}
	@Override
	public void onSuccess(HttpResponse response, int mode) {
		// Only mode 2, the firmware version response, is processed; other modes are ignored.
		if(mode==2){			
			Log.d(TAG, "获取最新记录仪固件版本-----网络交互成功");
			HttpEntity entity=response.getEntity();
			try {
				// A parse or I/O error while reading the body is printed and ends the check
				// without touching the preferences.
				String json=EntityUtils.toString(entity);
				jsonProcessHardVersion(json);
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 解析固件版本json，包含字段 ok 以及 data 中的 hwver、message、package、mode、md5
	 * @param json
	 */
	private void jsonProcessHardVersion(String json){
		Log.e(TAG, "json : "+json);
		try {
			JSONObject father=new JSONObject(json);
			// "ok" is read as a string; any value other than "1" ends processing silently.
			String ok=father.getString("ok");
			//如果成功获取
			if(ok.equals("1")){
				Log.e(TAG, "获取固件版本成功");
				JSONObject data=father.getJSONObject("data");
				String hardVersion=data.getString("hwver");
				StringBuilder sb=new StringBuilder(hardVersion);
				sb.deleteCharAt(1);
				sb.deleteCharAt(2);
				sb.deleteCharAt(3);
				hardVersion=sb.toString();
				String updateMessage=data.getString("message");
				String download_url=data.getString("package");
				String machine_update_mode=data.getString("mode");
				String md5=data.getString("md5");
				
				// The file name is the last '/'-separated segment, so "a/b/update.tar" gives
				// "update.tar". split drops trailing empty strings, so "a/b/" gives "b".
				String[] transi=download_url.split("/");
				String romfilename = transi[transi.length-1];
				
				SharePrenceFrameHardVersion=getSharedPreferences(spName, MODE_PRIVATE);
				//check if we need to update machineHardVersion.
				if(hardVersion.equals(SharePrenceFrameHardVersion.getString("hardVersion", ""))&&SharePrenceFrameHardVersion.getBoolean("newPackageDownloaded", false)&&ifUpdateTarExist()){
					Log.e(TAG, "固件版本没变化");
				}else{//如果当前的硬件版本跟下载的固件版本不一致
					//将机器需要更新的状态存入SharedPrence
					SharedPreferences.Editor et=SharePrenceFrameHardVersion.edit();
					et.putString("updateMessage", updateMessage);
					et.putString("download_url", download_url);
					et.putString("machine_update_mode", machine_update_mode);
					et.putString("md5", md5);
					et.putString("romFileName", romfilename);
					// The metadata is committed before downloadHVpackage runs, because that method
					// reads "download_url" back from these preferences.
					et.commit();
					downloadHVpackage(hardVersion);
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	
	private boolean ifUpdateTarExist(){
		File file=new File(localMachineHardWarePackageUri);
		// Checks only that the file exists, not its content; the MD5 is verified only at download
		// time.
		return file.exists();
	}
	
	private boolean isWifi(){
		ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE); 
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo(); 
        // getActiveNetworkInfo can return null when no network is active, which counts as not
        // Wi-Fi.
        if (activeNetInfo != null 
                && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) { 
            return true; 
        } 
        return false;
	}
	
	
	
	/**
	 * 下载固件方法
	 */
	private void downloadHVpackage(String hardVersion){

		//如果是wifi环境，而且不是在车机wifi下
		if(isWifi()&&(!CarRecordContant.bConnected)){
			Log.e(TAG, "开始下载");
			// The old package is removed first, so the non-resuming download writes a fresh file
			// and a stale tar cannot satisfy ifUpdateTarExist.
			deleteUpdateTar();
			// The dialog message is queued on hvHandler before the download starts, so it is
			// handled before any progress message and pb_downloading_hv exists when the first
			// progress message arrives.
			hvHandler.sendEmptyMessage(this.create_downloading_dialog);
			
			SharePrenceFrameHardVersion=getSharedPreferences(spName, MODE_PRIVATE);
			String downloadUrl=SharePrenceFrameHardVersion.getString("download_url", null);
			if(downloadUrl!=null){
				// The version is kept in the callback and written to preferences only after the
				// MD5 check passes.
				xCallBack.setHardVersion(hardVersion);//用来保存当前的固件版本
				// The false argument disables resuming; the returned handler is kept so onDestroy
				// can cancel the transfer.
				hvDownloadHandler=http.download(downloadUrl, localMachineHardWarePackageUri, false, xCallBack);//禁止断点续传
			}
		}else{
			Log.e(TAG, "非外网wifi状态,取消下载");
		}
	}
	
	/**
	 * One instance is shared by all downloads; its hardVersion is overwritten by each
	 * downloadHVpackage call.
	 */
	class xutilsCallback extends RequestCallBack<File>{
		
		private String hardVersion;
		
		public String getHardVersion() {
			return hardVersion;
		}

		public void setHardVersion(String hardVersion) {
			this.hardVersion = hardVersion;
		}

		@Override
		public void onStart() {
			Log.e(TAG, "开始下载固件");
			SharedPreferences sp=getSharedPreferences(spName, MODE_PRIVATE);
			SharedPreferences.Editor edit=sp.edit();
			//固件包下载完成之前标记为未下载
			edit.putBoolean("newPackageDownloaded", false);
			edit.commit();
			super.onStart();
		}
		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			Log.e(TAG, "正在下载固件 ："+current+"/"+total);
			Message msg=Message.obtain();
			msg.what=pb_hv_refresh;
			// The percentage is truncated to an int; for example, 512 of 2048 bytes gives 25.0,
			// which is sent as 25.
			Double position=((double)current/(double)total)*100;
			msg.obj=position.intValue();
			hvHandler.sendMessage(msg);
			super.onLoading(total, current, isUploading);
		}
		@Override
		public void onFailure(HttpException error, String message) {
			Log.e(TAG, "下载固件失败");
			Log.e(TAG, message);
			// Failure goes through hvHandler, which swaps the progress dialog for an error message
			// dialog.
			hvHandler.sendEmptyMessage(hv_download_fail);
		}
		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			Log.e(TAG, "下载固件成功");
			SharedPreferences sp=getSharedPreferences(spName, MODE_PRIVATE);
			String expectedMd5=sp.getString("md5", null);
			String actualMd5=null;
			try {
				actualMd5=fileMd5(new File(localMachineHardWarePackageUri));
			} catch (IOException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			// The check fails when the expected MD5 is missing, when hashing failed, or when the
			// hashes differ. The expected value is trimmed and compared case-insensitively, and on
			// failure the file is deleted.
			if(expectedMd5==null||actualMd5==null||!actualMd5.equalsIgnoreCase(expectedMd5.trim())){
				Log.e(TAG, "固件包md5校验失败");
				deleteUpdateTar();
				hvHandler.sendEmptyMessage(hv_download_fail);
				return;
			}
			SharedPreferences.Editor edit=sp.edit();
			//固件包下载完成，记录已下载的固件版本
			edit.putBoolean("newPackageDownloaded", true);
			// Recording the version together with the true flag is what lets
			// jsonProcessHardVersion skip the next download of the same version.
			edit.putString("hardVersion", hardVersion!=null?hardVersion:"");
			edit.commit();
			hvHandler.sendEmptyMessage(hv_download_success);
		}	
	}
	
	/**
	 * Hashes the file in 8192-byte chunks and returns 32 lowercase hex characters; the stream is
	 * closed in finally even if a read throws.
	 */
	private String fileMd5(File file) throws IOException, NoSuchAlgorithmException {
		MessageDigest digest=MessageDigest.getInstance("MD5");
		InputStream in=new FileInputStream(file);
		try {
			byte[] buffer=new byte[8192];
			int read;
			while((read=in.read(buffer))!=-1){
				digest.update(buffer, 0, read);
			}
		} finally {
			in.close();
		}
		StringBuilder sb=new StringBuilder();
		for(byte b:digest.digest()){
			// Masking with 0xff turns a negative byte into 0 to 255, so byte -1 prints as "ff"
			// instead of a sign-extended "ffffffff".
			sb.append(String.format("%02x", b&0xff));
		}
		return sb.toString();
	}
	
	/**
	 * As a side effect this reassigns pb_downloading_hv, so progress always targets the most
	 * recently inflated dialog.
	 */
	private View getHVdialogView(){
		View view = View.inflate(this, R.layout.dialog_downloading_hv, null);
		pb_downloading_hv=(ProgressBar) view.findViewById(R.id.pb_downloading_hv);
		return view;				
	}
	
	/**
	 * Dismisses whatever dialog_hv refers to at click time, which is the result dialog built
	 * through getView.
	 */
	class disListener implements View.OnClickListener{	
		@Override
		public void onClick(View v) {
			dialog_hv.dismiss();
		}	
	}
	
	
	/**
	 * Builds the message dialog: only tv_1, which shows errorMsg, and btn_3 stay visible, and
	 * every button dismisses dialog_hv.
	 */
	private View getView(int mode,String errorMsg){
		View view=View.inflate(this, R.layout.dialog_sendmessage, null);
		//初始化view上的控件
		TextView tv_1=(TextView) view.findViewById(R.id.dialog_login_tv_1);
		TextView tv_2=(TextView) view.findViewById(R.id.dialog_login_tv_2);
		Button btn_1=(Button)view.findViewById(R.id.dialog_btn_1);
		Button btn_2=(Button)view.findViewById(R.id.dialog_btn_2);
		Button btn_3=(Button)view.findViewById(R.id.dialog_btn_3);
		
		//下面这行是dialog的对话框控件
		LinearLayout dialog_container=(LinearLayout)view.findViewById(R.id.ll_login_dialog_all_container);
		
		//下面这行是动画的控件
		RelativeLayout logining_container=(RelativeLayout)view.findViewById(R.id.rl_logining_container);
		
		logining_container.setVisibility(View.INVISIBLE);
		dialog_container.setVisibility(View.VISIBLE);
		btn_1.setOnClickListener(disListener);
		btn_2.setOnClickListener(disListener);
		btn_3.setOnClickListener(disListener);
		
		//把这两个按钮都先不显示
		btn_1.setVisibility(View.GONE);
		btn_2.setVisibility(View.GONE);
		
		//下方 自定义的 取消按钮  displayed
		btn_3.setVisibility(View.VISIBLE);
		tv_1.setVisibility(View.VISIBLE);
		tv_2.setVisibility(View.GONE);
		
		tv_1.setText(errorMsg);
		return view;
	}
	
	/**
	 * Does nothing when the file is absent; the result of delete is not checked.
	 */
	private void deleteUpdateTar(){
		File file=new File(localMachineHardWarePackageUri);
		if(file.exists()){
			file.delete();
		}
	}
	
	/**
	 * Created without an explicit Looper, so it binds to the thread that constructs the activity.
	 * Download callbacks reach the views only through it.
	 */
	private Handler hvHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case pb_hv_refresh:
				// obj carries the boxed Integer percentage built in onLoading.
				int position=(Integer) msg.obj;
				pb_downloading_hv.setProgress(position);
				break;
			case create_downloading_dialog:
				dialog_hv=bPresenter.getDialog(FrameActivity.this, getHVdialogView());
				dialog_hv.setCanceledOnTouchOutside(false);
				dialog_hv.show();
				break;
			case hv_download_success:
				// Replaces the progress dialog with a message dialog; dialog_hv must already be
				// set by create_downloading_dialog when this runs.
				dialog_hv.dismiss();
				dialog_hv=bPresenter.getDialog(FrameActivity.this, getView(1,"固件下载成功"));//这个是下载成功时的提示语句
				dialog_hv.show();
				break;
			case hv_download_fail:
				dialog_hv.dismiss();
				dialog_hv=bPresenter.getDialog(FrameActivity.this, getView(1, "固件下载失败"));
				dialog_hv.show();
			// After the failure dialog is shown, control falls into default, which only breaks.
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

}
