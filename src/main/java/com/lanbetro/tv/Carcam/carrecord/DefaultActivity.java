/*
 * Home screen that lists previously connected devices (SSIDs in VLCApplication.HisDeviceList),
 * marks each one online or offline against the current Wi-Fi connection, and opens the live
 * player, the video list or the add-device flow. Tapping an offline row asks MeHomeService to join
 * that network and shows a modal connecting dialog. The bSelect flag holds that request until a
 * "wificonnected" EventBus event arrives; that event dismisses the dialog, refreshes the list and
 * opens the player. While any entry in the shared CarRecordContant.mVideoInfo list is downloading,
 * entering live view first asks for confirmation, and confirming stops every download.
 */
package com.lanbetro.tv.Carcam.carrecord;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanbetro.common.AsyncBitmapLoader;
import com.lanbetro.common.CarRecordContant;
import com.lanbetro.common.SPUtils;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.factory.IBaseFactory;
import com.lanbetro.tv.Carcam.factoryImpl.baseFactory;
import com.lanbetro.tv.Carcam.presenter.IBasePresenter;
import com.lanbetro.tv.Carcam.viewImpl.activity_machine_setting;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.videolan.libvlc.VLCApplication;

public class DefaultActivity extends Activity {

	View add_device;
	TextView isonline;
	TextView noticetxt;
	ImageView thumbnail;
	View videolist;
	/**
	 * SSID prefix that InitShow uses to pick device networks out of the Wi-Fi scan results.
	 */
	public String strSsidStart = "M-";
	static final String TAG = "DefaultActivity";
	AsyncBitmapLoader sLoader;
	private HistoryAdapte mHistoryAdapte;
	private ListViewForScrollView listview;
	private ConnectionChangeReceiver myReceiver;
	HomeKeyEventBroadCastReceiver receiver;
	ScrollView sv;
	boolean bNotify=false;
	private Button mVideoListBnt;
	/**
	 * Set when a device row is tapped, and cleared by the next "wificonnected" event, which then
	 * opens the player; without it a connection made elsewhere would also launch live view.
	 */
	boolean bSelect=false;
	/**
	 * Overwritten by every getView call, so it holds the SSID of the row rendered last, not the
	 * row the user tapped.
	 */
	String strCurSsid="";
	private IBaseFactory bFactory;
	private IBasePresenter bPresenter;
	/**
	 * Connecting dialog from showWifiDialog; kept in a field so the "wificonnected" event can
	 * dismiss it.
	 */
	private AlertDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_defaultview);
		zInit();
		bSelect=false;
		videolist=findViewById(R.id.videolist);
		add_device=findViewById(R.id.add_device);
		isonline=(TextView)findViewById(R.id.isonline);
		noticetxt=(TextView)findViewById(R.id.noticetxt);
		thumbnail=(ImageView)findViewById(R.id.thumbnail);
		sLoader = new AsyncBitmapLoader(this);
		listview = (ListViewForScrollView) findViewById(R.id.devicelists);
		videolist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The video list is requested only when nothing is downloading, but the list
				// screen opens in both cases.
				if(!Downning()) {
					MeHomeService.GetVideoList();
				}
				startDefault(DefaultActivity.this, VideoListActivity.class);
			}
		});
		add_device.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MeHomeService.startDefault(DefaultActivity.this, PreConnectActivity.class);
			}
		});
 	   	// Registration must come before onLoadItem so that events posted during setup are not
 	   	// lost; it is paired with the unregister call in onDestroy.
 	   	EventBus.getDefault().register(this);
 	   	InitShown();
 	   	onLoadItem();
	}
	private void zInit() {
		bFactory = new baseFactory();
		bPresenter = bFactory.getBasePresenter();
	}
	public void goto_machine_setting(View view){
		Intent intent = new Intent();
		intent.setClass(this, activity_machine_setting.class);
		this.startActivity(intent);
	}
	/**
	 * EventBus calls this by its method name on the UI thread, and the event text selects the
	 * branch; text that matches no branch is ignored.
	 */
	public void onEventMainThread(BusEvent event) {
		if(event.getText().equalsIgnoreCase("wificonnected")){
			if(dialog != null && dialog.isShowing())
				dialog.dismiss();

			onLoadItem();
			if(bSelect==true){
				bSelect=false;
				// The user asked for live view by tapping a row, so the player opens at once
				// unless a download is running, in which case NoticeLive asks first.
				if(!Downning())
				{
					MeHomeService.startDefault(DefaultActivity.this, VideoPlayerActivity.class);		
				}
				else	
				{
					NoticeLive();
				}
			}
		}else if(event.getText().equalsIgnoreCase("wifidisconnected")){
			CarRecordContant.mVideoInfo.clear();
		}else if(event.getText().equalsIgnoreCase("AllDownComplete")){
			// The connection is dropped only when the top task's activity lies outside this app's
			// package.
			if(!isAppCurrentTop())
			{
				MeHomeService.disconnectwifi(DefaultActivity.this);
			}
			MeHomeService.CancelNoti(this);
		}else if(event.getText().equalsIgnoreCase("isRunning")){
			MeHomeService.setNotiType();
		}else if(event.getText().equalsIgnoreCase("isNotRunning")){
			MeHomeService.CancelNoti(this);
		}else if(event.getText().equalsIgnoreCase("DeviceListChange")){
			onLoadItem();
		}else if(event.getText().equalsIgnoreCase("wifistatechange")){
			onLoadItem();
		}
	}
	void startDefault(Context con,Class<?>cls){
    	Intent intent = new Intent(con,cls);
    	// NEW_TASK lets a non-Activity context start the screen; REORDER_TO_FRONT brings an
    	// existing instance forward instead of stacking a second one.
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
    	intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);  
    	intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
    	con.startActivity(intent);
	}
	void InitShown(){
		WifiManager wifiManager;
		WifiManager mWifi=(WifiManager)getSystemService(WIFI_SERVICE);
		String	strSSID="";
		wifiManager=(WifiManager) getSystemService(Context.WIFI_SERVICE);
		android.net.wifi.WifiInfo wifiInfo = wifiManager .getConnectionInfo(); // 当前wifi
		if(wifiInfo != null && wifiInfo.getSSID() != null&&wifiInfo.getSSID().length()>0){ // 有连接wifi
			String ssid=wifiInfo.getSSID().substring(1, wifiInfo.getSSID().length() - 1);
			strSSID=wifiInfo.getSSID();
		}
		else{
			return;
		}
		
	}
	void InitShow(){
		List<ScanResult> listScanResult = new ArrayList<ScanResult>();
		List<ScanResult> listScanResult1 = new ArrayList<ScanResult>();
		listScanResult1.clear();
		listScanResult.clear();
		WifiManager wifiManager=(WifiManager)getSystemService(Context.WIFI_SERVICE);
		listScanResult=wifiManager.getScanResults();
		for(int i=0;i<listScanResult.size();i++){
			ScanResult mScanResult=listScanResult.get(i);
			if(mScanResult.SSID.startsWith(strSsidStart)){
				listScanResult1.add(mScanResult);
			}
		}

		WifiManager wifiManager1=(WifiManager)getSystemService(Context.WIFI_SERVICE);
		android.net.wifi.WifiInfo wifiInfo = wifiManager1 .getConnectionInfo(); // 当前wifi
		if(wifiInfo != null && wifiInfo.getSSID() != null&&wifiInfo.getSSID().length()>0){ // 有连接wifi
			String ssid=wifiInfo.getSSID().substring(1, wifiInfo.getSSID().length() - 1);
			String ssid1=wifiInfo.getSSID();
			
			for(int i=0;i<listScanResult1.size();i++){
				ScanResult mScanResult=listScanResult1.get(i);

				if(mScanResult.SSID.equals(ssid) || mScanResult.SSID.equals(ssid1)){
					return;
				}
			}
			
		}
		else{
			return;
		}

	}
	/**
	 * Overloads the Activity method by name; the two-argument calls inside resolve to
	 * Activity.registerReceiver. Each registration must be paired with unregisterReceiver below,
	 * or the receivers leak.
	 */
	private void registerReceiver() {
		  IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		  myReceiver = new ConnectionChangeReceiver();
		  registerReceiver(myReceiver, intentFilter);
		  //home键广播监听注册
		  receiver = new HomeKeyEventBroadCastReceiver(); 
		  registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)); } 
		 private void unregisterReceiver() { 
		  unregisterReceiver(myReceiver);
		  unregisterReceiver(receiver);
		 }

		@Override
		protected void onDestroy() {
			// Same cleanup as "AllDownComplete", plus the EventBus unregister that balances
			// onCreate.
			if(!isAppCurrentTop())
			{
				MeHomeService.disconnectwifi(DefaultActivity.this);
			}
			MeHomeService.CancelNoti(DefaultActivity.this);
			EventBus.getDefault().unregister(this);
			super.onDestroy();
		}
	 
	String GetConnectHis()
	{
		return (String) SPUtils.get(this, "ssid", "");
	}
	
	/**
	 * 判断当前录制视频是否有下载中视频。
	 * */
	static boolean Downning() {
		boolean bHaveDown = false;
		for(int i=0;i<CarRecordContant.mVideoInfo.size();i++)
		{
			if(CarRecordContant.mVideoInfo.get(i).isRunning)
			{
				bHaveDown=true; 
				break;
			}
		}
		return bHaveDown;
	}
	 boolean isAppCurrentTop(){
		    ActivityManager am = (ActivityManager) getApplicationContext()
		            .getSystemService(Context.ACTIVITY_SERVICE);
		    // Looks only at the single most recent task and matches its top activity's class name
		    // by package substring.
		    ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		    if (cn.getClassName().contains("com.lanbetro.tv.Carcam")) {
		        return true;
		    }
		    return false;
		}
	private void  onLoadItem() {
		// On the first call sv is still null, so the else branch always runs then: it creates and
		// attaches the adapter and finds the ScrollView. Later calls only redraw the rows.
		// listview must already be set, which onCreate does before calling this.
		if (mHistoryAdapte != null&&listview!=null&&sv!=null) {
			mHistoryAdapte.notifyDataSetChanged();
		} else {
			mHistoryAdapte = new HistoryAdapte();
			listview.setAdapter(mHistoryAdapte);
			sv = (ScrollView)findViewById(R.id.act_solution_1_sv);//再次回到最上边
		}
		// Runs in both branches so the list is shown from the top after each refresh.
		sv.smoothScrollTo(0, 0);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {


		// Keys other than Back go to default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.e(TAG, "----KEYCODE_BACK ");
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	public class ConnectionChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent){
			InitShown();
		}
	}

	private void NoticeLive()
	{
		// Confirming clears isRunning on every video entry, cancels the notification and opens the
		// player; cancelling leaves the downloads running.
		new AlertDialog.Builder(this).setTitle("提示")  
		.setMessage("正在下载中，您确定要进入直播吗？") 
		   .setPositiveButton("确定", new DialogInterface.OnClickListener() {  
		            @Override  
		            public void onClick(DialogInterface dialog, int which) {  
		           		if(CarRecordContant.mVideoInfo!=null)
		        		{
		        			for(int i=0;i<CarRecordContant.mVideoInfo.size();i++)
		        			{
		        				CarRecordContant.mVideoInfo.get(i).isRunning=false;
		        				}		        				
		        			MeHomeService.CancelNoti(DefaultActivity.this);
		        			MeHomeService.startDefault(DefaultActivity.this, VideoPlayerActivity.class);

		        		}
		            }  
		        })
		   .setNegativeButton("取消", new DialogInterface.OnClickListener() {

			   @Override
			   public void onClick(DialogInterface dialog, int which)
			   {
			   }
           }).show();
	}
	public class HistoryAdapte extends BaseAdapter {
		private float sumSize;

		@Override
		public int getCount() {

			// One row per remembered SSID, read live from the shared list, so notifyDataSetChanged
			// picks up changes made elsewhere.
			return VLCApplication.HisDeviceList.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public float getSumSize(){
			return sumSize;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup arg2){
			try{
				// Guards against a request one past the end, for which the row is left empty.
				if(position==VLCApplication.HisDeviceList.size()){
					return null;
				}
				final ViewCache mViewCache;
				final String strSsid = VLCApplication.HisDeviceList.get(position);
				strCurSsid = strSsid;
				if (convertView == null) {
					convertView = LayoutInflater.from(DefaultActivity.this).inflate(R.layout.item_history, null);
					mViewCache = new ViewCache(convertView);
					convertView.setTag(mViewCache);
				} else {
					mViewCache = (ViewCache) convertView.getTag();
				}
				TextView tvState= (TextView)convertView.findViewById(R.id.isonline);
				TextView tvdevice_ssid = (TextView)convertView.findViewById(R.id.device_ssid);
				tvdevice_ssid.setText(strSsid);
				// A row is online only when the app reports a connection, the Wi-Fi network is
				// connected and the SSID matches. It is compared both without and with the
				// surrounding quotes that WifiInfo.getSSID adds, so for a reported "\"abc\"" both
				// abc and "abc" match.
				if(CarRecordContant.bConnected) {
					WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
					android.net.wifi.WifiInfo wifiInfo = wifiManager.getConnectionInfo(); // 当前wifi
					ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
					NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					String str = "";
					String strtmp = "";
					if (wifiInfo != null && wifiInfo.getSSID() != null && wifiInfo.getSSID().length() > 0) { // 有连接wifi
						str = wifiInfo.getSSID().substring(1, wifiInfo.getSSID().length() - 1);
						strtmp = wifiInfo.getSSID();
					}
						if ((wifiNetInfo.isConnected()) && (strSsid.equalsIgnoreCase(str)||strSsid.equalsIgnoreCase(strtmp))) {
							tvState.setText("在线");
							tvState.setBackgroundColor(Color.rgb(112, 241, 133));
						} else {
							tvState.setText("离线");
							tvState.setBackgroundColor(Color.rgb(245, 149, 120));
						}
				}else{
					tvState.setText("离线");
					tvState.setBackgroundColor(Color.rgb(245, 149, 120));
				}
				// Row click: if this device is already the connected network, go to live view as
				// in the event handler. Otherwise start joining it (three passed as the final
				// argument) and show the connecting dialog, whose result arrives later as a
				// "wificonnected" event.
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						bSelect=true;
						if(CarRecordContant.bConnected) {
							WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
							android.net.wifi.WifiInfo wifiInfo = wifiManager.getConnectionInfo(); // 当前wifi
							ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
							NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
							String str = "";
							String strtmp = "";
							if (wifiInfo != null && wifiInfo.getSSID() != null && wifiInfo.getSSID().length() > 0
									) { // 有连接wifi
								str = wifiInfo.getSSID().substring(1, wifiInfo.getSSID().length() - 1);
								strtmp = wifiInfo.getSSID();
							}
								if ((wifiNetInfo.isConnected()) && (strSsid.equalsIgnoreCase(str)||strSsid.equalsIgnoreCase(strtmp))) {
									if(!Downning())
									{
										MeHomeService.startDefault(DefaultActivity.this, VideoPlayerActivity.class);
									}
									else
									{
										NoticeLive();
									}
								} else {
									String strPwd="12345678";
									MeHomeService.connectwifi(strSsid, strPwd, 3);
									showWifiDialog();

								}
						}else{
							String strPwd="12345678";
							MeHomeService.connectwifi(strSsid, strPwd, 3);
							showWifiDialog();
						}

					}
				});
			}catch (Exception e){

			}
			return convertView;
		}
	}

	class ViewCache {
		private TextView tvSSid;
		private TextView tvState;
		public ViewCache(View view) {

		}
	}
	/**
	 * Reacts to the system's close-dialogs broadcast; the "reason" extra tells Home, recent apps
	 * or a plain "reason" value apart, and each of the three drops the Wi-Fi connection.
	 */
	class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {  
		  
		    static final String SYSTEM_REASON = "reason";  
		  
		    static final String SYSTEM_HOME_KEY = "homekey";//home key  
		  
		    static final String SYSTEM_RECENT_APPS = "recentapps";//long home key  
		  
		    @Override  
		    public void onReceive(Context context, Intent intent) {  
		        String action = intent.getAction();  
		        if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {//home消息监听  
		            String reason = intent.getStringExtra(SYSTEM_REASON);  
		            if (reason != null) {  
		                if (reason.equals(SYSTEM_HOME_KEY)) {  
		                    Log.e(TAG, "----SYSTEM_HOME_KEY");
		    				MeHomeService.disconnectwifi(DefaultActivity.this); 

		                  // 短按Home键   
		                } else if (reason.equals(SYSTEM_RECENT_APPS)) {  
		                    Log.e(TAG, "----SYSTEM_RECENT_APPS");
		                    MeHomeService.disconnectwifi(DefaultActivity.this); 
		                  // 长按Home键   
		                }else if (reason.equals(SYSTEM_REASON)) {  
		                    Log.e(TAG, "----SYSTEM_REASON"); 
		                    MeHomeService.disconnectwifi(DefaultActivity.this); 
		                }  
		            }  
		        }  
		    }
		}
	/**
	 * Shows the presenter's dialog, then resizes it to 300 by 300 pixels. The size is applied
	 * after show() because the window attributes are set on the shown dialog. Dismissal by any
	 * path calls MeHomeService.cancelTimeTask.
	 */
	private void showWifiDialog() {
		dialog = bPresenter.getDialog(this, getDialogView());
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = 300;
		params.height = 300;
		dialog.getWindow().setAttributes(params);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				MeHomeService.cancelTimeTask();
			}
		});
	}
	private View getDialogView() {
		View view = View.inflate(this, R.layout.wifi_connecting_dialog, null);

		return view;
	}
}
