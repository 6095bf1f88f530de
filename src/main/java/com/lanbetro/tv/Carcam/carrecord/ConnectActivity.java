/*
 * Screen that joins a Wi-Fi network whose SSID starts with strSsidStart. On creation and on each
 * rescan tap, it reads the current scan results and adds a network for the first match, using
 * strPwd and a security type taken from the capabilities string. A connectivity receiver,
 * registered in onCreate and unregistered in onDestroy, sets bConnect once Wi-Fi is connected to
 * an SSID containing that prefix.
 */
package com.lanbetro.tv.Carcam.carrecord;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.wifi.WifiAdmin;

import java.util.List;

public class ConnectActivity extends Activity{
	private static final String TAG = "ConnectActivity";
	private View mback;
	private View rescan;
	private WifiManager wifiManager;
	private List<ScanResult> list;
	private String strPwd = "12345678";
	/**
	 * Scanning matches this prefix with startsWith, but the receiver uses contains, so a connected
	 * SSID with the prefix anywhere counts.
	 */
	private String strSsidStart = "M-a";
	private ConnectionChangeReceiver myReceiver;
	private boolean bConnect = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the platform throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
		setContentView(R.layout.activity_connect);
		mback = findViewById(R.id.back);
		mback.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rescan = findViewById(R.id.rescan);
		rescan.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				WifiAdmin wifiAdmin = new WifiAdmin(ConnectActivity.this);
		    	 wifiAdmin.openWifi();
		    	 // startScan returns before the scan finishes, so init reads whatever results the
		    	 // system holds at that moment.
		    	 wifiAdmin.startScan();
		    	 init();
			}
		});
		init();
		registerReceiver();
	}

	// Connects to the first scanned network whose SSID matches the camera prefix
	private void init() {
	   	 wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
	   	 list = wifiManager.getScanResults();
	   	 // Can be null on some platform versions if scanning is unavailable.
	   	 if (list == null) {
	   		 return;
	   	 }
	   	 for(int i = 0; i < list.size(); i++){
	   		 ScanResult wifi=list.get(i);
	   		 if(wifi.SSID.startsWith(strSsidStart))
	   		 {
	   			 int nType = 0x0000;
	   			String capabilities = wifi.capabilities;
	   		    Log.e(TAG, "capabilities="+capabilities);
	   		    // WPA is tested before WEP, so "[WPA2-PSK-CCMP][ESS]" gives 3 and a string listing
	   		    // both gives 3. Only when neither appears is the type 1.
	   		    if(capabilities.contains("WPA") || capabilities.contains("wpa")){
	   		    	nType = 0x0003;
	   		    	Log.e(TAG, "wpa");
	   		    }
	   		    else 
	   		    if(capabilities.contains("WEP") || capabilities.contains("wep")){
	   		    	nType = 0x0002;
	   		    	Log.e(TAG, "wep");
	   		    }else{
	   		    	nType = 0x0001;
	   		    	Log.e(TAG, "no");
	   		    }
	   			connectwifi(wifi.SSID,strPwd,nType);  
	   			// Only the first match in scan-list order is used.
	   			break;
	   		 }
	   	 }

	}
	
    /**
     * Turns Wi-Fi on first, then adds a network configuration built from the SSID, the password
     * and the type code.
     */
    void connectwifi(String str_SSID,String strPassWork,int ntype) 
    { 
        WifiAdmin wifiAdmin=new WifiAdmin(ConnectActivity.this);

    	wifiAdmin.openWifi();
	
    	wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo(str_SSID, strPassWork, ntype));
    }; 
    
    private void registerReceiver() {
    	IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    	myReceiver = new ConnectionChangeReceiver();
    	// myReceiver is kept so that onDestroy unregisters the same instance.
    	registerReceiver(myReceiver, filter);
    }

    private void unregisterReceiver(){
        unregisterReceiver(myReceiver);
    }

    public class ConnectionChangeReceiver extends BroadcastReceiver {
		   @Override
		   public void onReceive(Context context, Intent intent) {
		       ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		       NetworkInfo mobNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		       NetworkInfo wifiNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		       // Devices without a mobile or wifi radio report null here
		       boolean mobConnected = mobNetInfo != null && mobNetInfo.isConnected();
		       boolean wifiConnected = wifiNetInfo != null && wifiNetInfo.isConnected();
		       if (!mobConnected && !wifiConnected) {
		           Log.e(TAG, "----网络不可以用");
		       } else {
		           Log.e(TAG, "----网络可以用");
		           // A mobile-only connection just logs, so only a Wi-Fi connection can set
		           // bConnect.
		           if( wifiConnected ){
		           	WifiAdmin wifiAdmin = new WifiAdmin(ConnectActivity.this);
		           	if(wifiAdmin.getSSID().contains(strSsidStart)){
		           		bConnect = true;
		           	}
		               Log.e(TAG, "----wifi 网络可以用"+" 已经连接到: " + wifiAdmin.getSSID());
		           }
		                
		       }
		   }

		}

    @Override
	protected void onDestroy() {
		unregisterReceiver();
    	super.onDestroy();
	}
}
