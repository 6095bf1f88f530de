/*
 * Shows nearby Wi-Fi networks whose SSID starts with the M- prefix, each row with a signal icon
 * and a connected mark. Tapping a row asks MeHomeService to connect and shows a waiting dialog
 * that an 80-second timer dismisses. EventBus events for Wi-Fi state changes and connections
 * rebuild the list. When the connected network matches a listed one after the user has tapped a
 * row, the activity opens VideoPlayerActivity and finishes.
 */
package com.lanbetro.wifi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbetro.common.CarRecordContant;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.carrecord.BusEvent;
import com.lanbetro.tv.Carcam.carrecord.MeHomeService;
import com.lanbetro.tv.Carcam.carrecord.VideoPlayerActivity;
import com.lanbetro.tv.Carcam.factory.IBaseFactory;
import com.lanbetro.tv.Carcam.factoryImpl.baseFactory;
import com.lanbetro.tv.Carcam.presenter.IBasePresenter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class WifiListActivity extends Activity {

	private static String TAG = "WiFiListActivity";
	ListView listView;
	private IBaseFactory bFactory;
	private IBasePresenter bPresenter;
	Handler handler;
	Runnable mRunnable;
	private AlertDialog dialog;
	View mback;

	public String strSsidStart = "M-";
	/**
	 * Variant with a leading quote, so SSIDs reported wrapped in quotes also pass the first
	 * filter.
	 */
	public String strSsidStartCom = "\"M-";

	ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, 100);
	List<ScanResult> listShow;
	MyAdapter mMyAdapter;
	/**
	 * Set true only by a row tap and cleared in onCreate and onDestroy; it decides whether a
	 * detected connection opens the player.
	 */
	boolean bSelect = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 1 is the value of Window.FEATURE_NO_TITLE, and it has to be requested before
		// setContentView.
		requestWindowFeature(1);
		setContentView(R.layout.activity_wifi);
		zInit();
		init();
		// This registration is undone in onDestroy.
		EventBus.getDefault().register(this);
		mback = (View) findViewById(R.id.back);
		mback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WifiListActivity.this.finish();
			}
		});
		bSelect = false;
	}

	private void zInit() {
		bFactory = new baseFactory();
		bPresenter = bFactory.getBasePresenter();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * EventBus calls this on the main thread, so the list and adapter can be touched directly; a
	 * connecttimeout event is ignored here.
	 */
	public void onEventMainThread(BusEvent event) {
		if (event.getText().equalsIgnoreCase("connecttimeout")) {
		} else if (event.getText().equalsIgnoreCase("wifistatechange")) {
			WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
			if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLED) {
				listShow.clear();
				mMyAdapter.notifyDataSetChanged();
			} else {
				reInitConnectState();
			}
		} else if (event.getText().equalsIgnoreCase("wificonnected")) {
			reInitConnectState();
		}
	}

	// 更新列表显示状态
	void reInitConnectState() {
		// Any exception ends the refresh silently and leaves the list as it was.
		try {
			WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
			List<ScanResult> listtmp = new ArrayList<ScanResult>();
			listtmp.clear();
			listtmp = wifiManager.getScanResults();
			// listShow is the same list the adapter holds, so it is refilled in place and then
			// announced with notifyDataSetChanged.
			listShow.clear();

			for (int i = 0; i < listtmp.size(); i++) {
				ScanResult mScanResult = listtmp.get(i);
				if (mScanResult.SSID.startsWith(strSsidStart) || mScanResult.SSID.startsWith(strSsidStartCom)) {
					listShow.add(mScanResult);
				}
			}

			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			NetworkInfo wifiNetInfo = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			String strSsidGetcur = "";
			if ((wifiInfo != null) && (wifiInfo.getSSID() != null) && (wifiInfo.getSSID().length() > 0)) {
				// Strips the quotes Android puts around the SSID, so a reported "M-12" becomes
				// M-12 for the comparison below.
				strSsidGetcur = wifiInfo.getSSID().substring(1, wifiInfo.getSSID().length() - 1);
			}

			for (int i = 0; i < listShow.size(); i++) {
				ScanResult wifi = listShow.get(i);
				String s = wifi.SSID;
				if (!(wifi.SSID.startsWith(strSsidStart) && wifi.SSID.startsWith(strSsidStart))) {
					listShow.remove(i);
					continue;
				}

				// 刷新链接状态
				if (wifiNetInfo.isConnected() && wifi.SSID.equals(strSsidGetcur)) {
					// Any match stops MeHomeService's timer, but the player opens only after a
					// tap; the timeout runnable is removed first so a later connecttimeout event
					// is not posted.
					MeHomeService.cancelTimeTask();
					if (bSelect == true) {
						startDefault(this, VideoPlayerActivity.class);
						if (handler != null && mRunnable != null) {
							handler.removeCallbacks(mRunnable);
						}
						finish();
					}
				}

			}
			if (listShow == null) {
				Toast.makeText(WifiListActivity.this, "wifi未打开！", Toast.LENGTH_LONG).show();
				return;
			}

			// The first call, from init, creates the adapter; later calls only refresh it.
			if (mMyAdapter == null || listView == null) {
				mMyAdapter = new MyAdapter(this, listShow);
				listView.setAdapter(mMyAdapter);
			} else {
				mMyAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
		}
	}

	private void init() {
		listView = (ListView) findViewById(R.id.listView);

		// The list must exist before reInitConnectState, which clears and refills it.
		listShow = new ArrayList<ScanResult>();
		// 刷新Wifi列表显示
		reInitConnectState();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				Log.e(TAG, "onItemClick");
				bSelect = true;

				ScanResult wifi = listShow.get(position);
				String capabilities = wifi.capabilities;
				Log.e(TAG,"capabilities=" +capabilities);
				// Derives a security type from capabilities: WPA gives 3, WEP gives 2, any other
				// non-empty string gives 1, and an empty one leaves 0.
				int nType = 0;
				if (!TextUtils.isEmpty(capabilities)) {
					if (capabilities.contains("WPA") || capabilities.contains("wpa")) {
						nType = 3;
					} else if (capabilities.contains("WEP") || capabilities.contains("wep")) {
						nType = 2;
					} else {
						nType = 1;
					}
				}
				CarRecordContant.mVideoInfo.clear();
				MeHomeService.CancelNoti(WifiListActivity.this);
				MeHomeService.connectwifi(wifi.SSID, "12345678",nType);
				// Each tap makes a new handler; after 80 seconds the runnable posts connecttimeout
				// and dismisses the dialog, and that dismissal cancels the service timer through
				// the listener below.
				handler = new Handler();
				mRunnable = new Runnable() {
					@Override
					public void run() {
						EventBus.getDefault().post(new BusEvent("connecttimeout"));
						if (dialog != null) {
							dialog.dismiss();
						}
					}
				};
				handler.postDelayed(mRunnable, 80 * 1000); // 设定多长时间后退出
				dialog = bPresenter.getDialog(WifiListActivity.this, getDialogView());
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				// The dialog size is set only after show().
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
		});
	}

	private View getDialogView() {
		View view = View.inflate(this, R.layout.wifi_connecting_dialog, null);
		return view;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public void autoSetAudioVolumn() {
		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// 设为最大音量的百分之60
		int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (max * 0.6), 0);
	}

	@Override
	protected void onDestroy() {
		// Unregistering here stops event delivery to a destroyed activity.
		bSelect = false;
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets a non-activity Context start the screen, and
	 * FLAG_ACTIVITY_SINGLE_TOP reuses the instance if it is already on top.
	 */
	static void startDefault(Context context, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		context.startActivity(intent);
	}

	// 实现适配器接口
	public class MyAdapter extends BaseAdapter {
		LayoutInflater inflater;
		List<ScanResult> wifilist;

		public MyAdapter(Context context, List<ScanResult> list) {
			inflater = LayoutInflater.from(context);
			this.wifilist = list;
		}

		@Override
		public int getCount() {
			return wifilist.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			try {
				ScanResult scanResult;
				// A fresh row is inflated on each call and convertView is not reused.
				view = inflater.inflate(R.layout.item_wifi_list, null);
				scanResult = wifilist.get(position);
				TextView textView = (TextView) view.findViewById(R.id.textView);
				TextView isonline = (TextView) view.findViewById(R.id.isonline);

				textView.setText(scanResult.SSID);
				TextView signalStrenth = (TextView) view.findViewById(R.id.signal_strenth);
				signalStrenth.setText(String.valueOf(Math.abs(scanResult.level)));
				ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
				ImageView connected = (ImageView) view.findViewById(R.id.connected);

				// Uses the absolute dBm level: -65 becomes 65, which is above 60 but not 70, so it
				// shows signal_2; anything of 50 or less shows signal_4.
				if (Math.abs(scanResult.level) > 100) {
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.stat_sys_wifi_signal_0));
				} else if (Math.abs(scanResult.level) > 80) {
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.stat_sys_wifi_signal_1));
				} else if (Math.abs(scanResult.level) > 70) {
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.stat_sys_wifi_signal_1));
				} else if (Math.abs(scanResult.level) > 60) {
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.stat_sys_wifi_signal_2));
				} else if (Math.abs(scanResult.level) > 50) {
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.stat_sys_wifi_signal_3));
				} else {
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.stat_sys_wifi_signal_4));
				}
				WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				NetworkInfo wifiNetInfo = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				String strSsidGet = "";
				String strSsidGetNew = "";
				if ((wifiInfo != null) && (wifiInfo.getSSID() != null) && (wifiInfo.getSSID().length() > 0)) {
					strSsidGet = wifiInfo.getSSID().substring(1, wifiInfo.getSSID().length() - 1);
					strSsidGetNew = wifiInfo.getSSID();
				}
				// Both the quoted and the unquoted SSID are compared, so the connected row is
				// found either way; after a tap this also opens the player.
				if (wifiNetInfo.isConnected() && (scanResult.SSID.equals(strSsidGet) || scanResult.SSID.equals(strSsidGetNew))) {
					connected.setVisibility(View.VISIBLE);
					isonline.setText("已连接");
					if (bSelect == true) {
						startDefault(WifiListActivity.this, VideoPlayerActivity.class);
						finish();
					}
				} else {
					isonline.setText("接	入");
					connected.setVisibility(View.INVISIBLE);
				}
			} catch (Exception e) {
			}
			return view;
		}
	}
}
