/*
 * Lets the user enter a Wi-Fi network name and password and sends them to the camera as a JSON
 * station configuration. initData turns Wi-Fi on if needed and starts a scan. mReceiver refreshes
 * the list each time scan results arrive or Wi-Fi becomes enabled, and tapping a listed network
 * copies its SSID into the name field. The title bar's right button sends the pair over the bound
 * TCP service only when both fields are non-empty. A failed send shows a toast, and the reply
 * event shows success or failure toasts, including a custom one built by cToast.
 */
package com.lanbetro.tv.Carcam.ui.setting;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.utils.ToastUtil;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.net.service.CommMsgCallBack;
import com.lanbetro.tv.Carcam.framework.net.service.TCPService;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommandConstant;
import com.lanbetro.tv.Carcam.ui.setting.adapter.WifiAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class activity_sel_wifi extends BaseActivity {


	@BindView(id = R.id.titleTv)
	TextView titleTv;
	@BindView(id = R.id.rightTvBtn)
	RelativeLayout rightTvBtn;
	@BindView(id = R.id.wifiList)
	ListView wifiList;
	@BindView(id = R.id.wifiname)
	private EditText wifiname;
	@BindView(id = R.id.psw)
	private EditText pswEdt;
	@BindView(id = R.id.right_text)
	TextView right_text;

	/**
	 * Built once in initData over list. mReceiver then feeds it each new result list through
	 * setWifiInfos, followed by notifyDataSetChanged.
	 */
	private WifiAdapter adapter;
	/**
	 * ssid and passwd are set only when save is tapped and stay null until then, yet the reply
	 * handler reads ssid.
	 */
	private String ssid;
	private String passwd;
	private TCPService TCPService;
	private String please_connect_machine;

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_sel_wifi);
	}

	@Override
	public void initData() {
		super.initData();
		TCPService = new TCPService();
		GobindService();
		please_connect_machine = getResources().getString(R.string.please_connect_machine);
		titleTv.setText("\u914d\u7f6eMiFi\u7f51\u7edc");
		right_text.setText("\u4fdd\u5b58");
		right_text.setTextColor(getResources().getColor(R.color.taobao_black));
		rightTvBtn.setVisibility(View.VISIBLE);
		// This activity is the click listener; onClick acts on the rightTvBtn id.
		rightTvBtn.setOnClickListener(this);

		// Registered before startScan at the end of initData so the first scan results are caught;
		// onDestroy unregisters it.
		IntentFilter i = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		i.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		registerReceiver(mReceiver, i);

		mainWifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);

		// setWifiEnabled returns before Wi-Fi is up. The later WIFI_STATE_CHANGED broadcast
		// carrying the enabled state makes mReceiver scan again.
		if (!mainWifi.isWifiEnabled())
		{
			mainWifi.setWifiEnabled(true);
		}
		EventBus.getDefault().register(this);
		// Broadcasts reach mReceiver on the main thread only after initData returns, so the
		// adapter exists before the receiver first uses it, even though the receiver is registered
		// earlier.
		adapter = new WifiAdapter(activity_sel_wifi.this, list);
		wifiList.setAdapter(adapter);
		wifiList.setOnItemClickListener(mItemOnClick);
		mainWifi.startScan();
	}

	/**
	 * Asks another app to connect to or edit the hotspot, using a custom action and an extra
	 * holding the ScanResult. If no app handles it, a toast is shown and downloadWifiConnecter is
	 * tried.
	 */
	private static void launchWifiConnecter(Activity activity, ScanResult hotspot) {
		Intent intent = new Intent("com.farproc.wifi.connecter.action.CONNECT_OR_EDIT");

		intent.putExtra("com.farproc.wifi.connecter.extra.HOTSPOT", hotspot);

		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, "Wifi Connecter is not installed.", Toast.LENGTH_LONG).show();

			downloadWifiConnecter(activity);
		}
	}

	/**
	 * Tries a store details page and then a web page, catching ActivityNotFoundException at each
	 * step. If neither opens, only an error toast is shown.
	 */
	private static void downloadWifiConnecter(Activity activity) {
		Intent downloadIntent = new Intent(Intent.ACTION_VIEW).setData(Uri
			.parse("market://details?id=com.farproc.wifi.connecter"));
		try {
			activity.startActivity(downloadIntent);
			Toast.makeText(activity, "Please install this app.", Toast.LENGTH_LONG).show();
		} catch (ActivityNotFoundException e) {
			try {
				downloadIntent.setData(Uri
					.parse("http://code.google.com/p/android-wifi-connecter/downloads/list"));
				activity.startActivity(downloadIntent);
				Toast.makeText(activity, "Please download the apk and install it manully.",
					Toast.LENGTH_LONG).show();
			} catch (ActivityNotFoundException noBrowser) {
				Toast.makeText(
					activity,
					"Fatel error! No web browser app in your device!!!",
					Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
    }

	WifiManager mainWifi;
	List<ScanResult> list = new ArrayList<ScanResult>();
	/**
	 * The position indexes list, the same list last given to the adapter, so it selects the tapped
	 * row's network. Only the SSID is copied; the password field is left alone.
	 */
	private AdapterView.OnItemClickListener mItemOnClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> pParent, View pView, int pPosition, long pId) {

			ScanResult result = list.get(pPosition);

			wifiname.setText(result.SSID);
		}
	};

    BroadcastReceiver receiverWifi = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent
				.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
				mainWifi.startScan();
				list = mainWifi.getScanResults();
				Log.d("zwh", "SCAN_RESULTS_AVAILABLE_ACTION");
				adapter = new WifiAdapter(activity_sel_wifi.this, list);
				wifiList.setAdapter(adapter);
			} else if (intent.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				Log.d("zwh", "WIFI_STATE_CHANGED_ACTION");
			} else if (intent.equals(WifiManager.NETWORK_IDS_CHANGED_ACTION)) {
				Log.d("zwh", "NETWORK_IDS_CHANGED_ACTION");
			} else if (intent
				.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
				Log.d("zwh", "SUPPLICANT_STATE_CHANGED_ACTION");
			} else if (intent
				.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				Log.d("zwh", "NETWORK_STATE_CHANGED_ACTION");
			} else if (intent.equals(WifiManager.RSSI_CHANGED_ACTION)) {
				Log.d("zwh", "RSSI_CHANGED_ACTION");
			}
		}
    };
	/**
	 * Each scan-results broadcast starts another scan before reading the cached results, so
	 * scanning repeats for as long as the receiver stays registered.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@SuppressWarnings("WeakerAccess")
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
				mainWifi.startScan();
				list = mainWifi.getScanResults();
				Log.d("zwh", "\u6709wifi scan" + list.size());
				adapter.setWifiInfos(list);
				adapter.notifyDataSetChanged();
			} else if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
					0);
				switch (wifiState) {
				case WifiManager.WIFI_STATE_DISABLED:
					Log.d("zwh", "Wifi\u5df2\u5173\u95ed");
					break;

				// When Wi-Fi turns on, for example after setWifiEnabled in initData, a scan is
				// started and the results already cached are shown at once.
				case WifiManager.WIFI_STATE_ENABLED:
					Log.d("zwh", "WiFi\u5df2\u542f\u7528");

					mainWifi.startScan();
					list = mainWifi.getScanResults();
					adapter.setWifiInfos(list);
					adapter.notifyDataSetChanged();
					Log.d("zwh", "\u6709wifi scan" + list.size());
					break;
				default:
					break;
				}
			}
		}
    };

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);

		if (TCPService != null) {
			unbindService(TCPService);
		}
		//退出Eventbus
		EventBus.getDefault().unregister(this);
    }

	/**
	 * Acts only on the station config reply text. Code 0 raises the failure toasts and code 1 the
	 * success toasts: two standard toasts plus cToast each time. Other codes do nothing.
	 */
	public void onEventMainThread(BusEvent event) {
		try {
			if (event.getText().equals("setfunc_wifi_sta_cfg_reply")) {
				Log.e(TAG, event.getCommandreply() + "sta_cfg");
				if (event.getCommandreply() == 0) {
					ToastUtil.getShortToast(this, R.string.set_fail);
					Toast.makeText(activity_sel_wifi.this, R.string.set_fail, Toast.LENGTH_SHORT).show();
					cToast(false,"\u914d\u7f6eMiFi\u5931\u8d25");
				} else if (event.getCommandreply() == 1) {
					// If no save was made on this screen, ssid is still null and this check
					// throws. The catch only logs it, so no success toast appears.
					if (!ssid.isEmpty() && !passwd.isEmpty()) {

					}
					ToastUtil.getShortToast(this, R.string.set_success);
					Toast.makeText(activity_sel_wifi.this, R.string.set_success, Toast.LENGTH_SHORT).show();
					cToast(true,"\u914d\u7f6eMiFi\u6210\u529f");
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * Inflates the custom toast layout on each call, shows or hides its icon by showIcon and sets
	 * the text. The toast is shown briefly, centered, and shifted 12 pixels right and 40 pixels
	 * down.
	 */
	public void cToast(boolean showIcon,String content) {
		LayoutInflater inflater = getLayoutInflater();

		View layout = inflater.inflate(R.layout.custom_toast_layout,
			(ViewGroup) findViewById(R.id.toast_ly));

		ImageView image = (ImageView) layout.findViewById(R.id.t_icon);
		if (showIcon){
			image.setVisibility(View.VISIBLE);
		} else {
			image.setVisibility(View.GONE);
		}
		TextView text = (TextView) layout.findViewById(R.id.t_content);
		text.setText(content);

		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER, 12, 40);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * Reads both fields at tap time. When either is empty, only a toast is shown and nothing is
	 * sent.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rightTvBtn:
			ssid = wifiname.getText().toString();
			passwd = pswEdt.getText().toString();
			Log.d(TAG, "sta cfg:ssid:" + ssid);
			if (!ssid.isEmpty() && !passwd.isEmpty()) {
				setWifiStaCfg(ssid, passwd);
			} else {
				Log.d(TAG, "sta cfg faild");
				Toast.makeText(this, "wifi\u540d\u79f0\u548c\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();
			}

			break;
		}
	}

	/**
	 * Builds a JSON object with ssid and passwd keys and sends its bytes, in the platform default
	 * charset, as the station config command. The parameters shadow the fields of the same names.
	 */
	private void setWifiStaCfg(String ssid, String passwd) {

		// With no TCP service nothing is sent and no toast appears.
		if (TCPService.getmTCPCommService() != null) {
			JSONObject object = new JSONObject();
			try {
				object.put("ssid", ssid);
				object.put("passwd", passwd);
				Log.e(TAG, "stacfg json for ssid:" + ssid);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The callback reports only whether the send went out; the outcome of the setting
			// comes later through the reply event.
			TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_WIFI_STA_CFG, object.toString().getBytes(),
				new CommMsgCallBack() {
					@Override
					public void onCommMsgSendResult(boolean result) {
						Message message = new Message();
						message.what = TCPCommandConstant.CMD_WIFI_STA_CFG;
						message.obj = result;
						handler.sendMessage(message);
					}
				});
		}

	}

	private void GobindService() {
		bindService(new Intent(this, TCPCommService.class), TCPService, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Only a failed send shows anything here, as the connect-device toast; a successful send waits
	 * for the reply event.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case TCPCommandConstant.CMD_WIFI_STA_CFG:
				boolean result = (boolean) msg.obj;
				if (!result) {
					Toast.makeText(activity_sel_wifi.this, please_connect_machine, Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};
}
