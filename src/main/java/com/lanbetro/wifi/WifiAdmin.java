/*
 * Wraps the system WifiManager, taken from the application context, to turn Wi-Fi on, start scans,
 * read the current SSID and join networks. A caller builds a configuration with CreateWifiInfo and
 * hands it to addNetwork, which registers the network and then connects to it.
 */
package com.lanbetro.wifi;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Small helper around WifiManager: switch Wi-Fi on, scan, and join a network by SSID and password.
 * The security type follows the callers: 1 open, 2 WEP, 3 WPA.
 */
public class WifiAdmin {

	private WifiManager mWifiManager;

	public WifiAdmin(Context context) {
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public void openWifi() {
		if (!mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
		}
	}

	public void startScan() {
		mWifiManager.startScan();
	}

	/** The SSID of the current connection, as the platform reports it (may be quoted). */
	public String getSSID() {
		WifiInfo info = mWifiManager.getConnectionInfo();
		// Never returns null: when there is no connection info or no SSID, the result is an empty
		// string.
		return (info == null || info.getSSID() == null) ? "" : info.getSSID();
	}

	/** Adds the configuration and connects to it; false when the platform refuses it. */
	public boolean addNetwork(WifiConfiguration config) {
		int netId = mWifiManager.addNetwork(config);
		// -1 is the platform's failure id, and enableNetwork is not tried in that case.
		if (netId == -1) {
			return false;
		}
		// Passing true asks the platform to disable the other networks so that this one is tried.
		return mWifiManager.enableNetwork(netId, true);
	}

	public WifiConfiguration CreateWifiInfo(String SSID, String password, int type) {
		WifiConfiguration config = new WifiConfiguration();
		// SSID and keys are wrapped in double quotes, the platform's form for ASCII values, so cam
		// becomes "cam".
		config.SSID = "\"" + SSID + "\"";
		if (type == 1) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else if (type == 2) {
			config.hiddenSSID = true;
			config.wepKeys[0] = "\"" + password + "\"";
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.wepTxKeyIndex = 0;
		} else if (type == 3) {
			config.preSharedKey = "\"" + password + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			config.status = WifiConfiguration.Status.ENABLED;
		}
		return config;
	}
}
