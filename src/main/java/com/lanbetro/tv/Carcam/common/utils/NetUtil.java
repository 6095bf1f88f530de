package com.lanbetro.tv.Carcam.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.lanbetro.tv.Carcam.common.constants.Constant;

import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.Collections;
import java.util.List;

/**
 * 网络状态: 是否联网、是否 Wi-Fi、当前 Wi-Fi 的 SSID 与本机 MAC。
 * 带 Ex 的方法另外要求没有连着记录仪的热点 (记录仪的 Wi-Fi 不通外网)。
 */
public class NetUtil {

    private static final String TAG = "NetUtil";

    /** ping 测试的服务器 */
    private static final String PING_HOST = "api.dashcam.example";
    private static final int PING_PORT = 80;
    private static final int PING_TIMEOUT_MS = 3000;

    private static NetworkInfo activeInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return null;
        }
        return cm.getActiveNetworkInfo();
    }

    /** 有任意一种可用的网络连接 */
    public static boolean hasNet(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected();
    }

    /** 有网络, 且没有连着记录仪的热点 (能访问外网) */
    public static boolean hasNetEx(Context context) {
        return hasNet(context) && !Constant.CarRecordContant.bConnected;
    }

    /** 有可用网络 */
    public static boolean isNetworkAvailable(Context context) {
        return hasNet(context);
    }

    /** 当前网络是 Wi-Fi */
    public static boolean isWifi(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** 当前网络是 Wi-Fi, 且不是记录仪的热点 (外网 Wi-Fi) */
    public static boolean isWifiEx(Context context) {
        return isWifi(context) && !Constant.CarRecordContant.bConnected;
    }

    /** Wi-Fi 已连上 */
    public static boolean checkWifiIsConnect(Context context) {
        return isWifi(context);
    }

    /** 当前 Wi-Fi 的连接信息; Wi-Fi 未打开或读不到时为 null */
    public static WifiInfo checkWifiSsd(Context context) {
        if (context == null) {
            return null;
        }
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm == null || !wm.isWifiEnabled()) {
            return null;
        }
        return wm.getConnectionInfo();
    }

    /** 当前 Wi-Fi 的 SSID (系统给的原样, 可能带双引号); 没有时为 null */
    public static String getSSID(Context context) {
        WifiInfo info = checkWifiSsd(context);
        if (info == null) {
            return null;
        }
        String ssid = info.getSSID();
        if (ssid == null || ssid.length() == 0 || "<unknown ssid>".equals(ssid)) {
            return null;
        }
        return ssid;
    }

    /** 本机 Wi-Fi 的 MAC 地址, 形如 aa:bb:cc:dd:ee:ff; 读不到时为 null */
    public static String getLocalMacAddress(Context context) {
        WifiInfo info = checkWifiSsd(context);
        String mac = info == null ? null : info.getMacAddress();
        if (mac == null || mac.length() == 0 || "02:00:00:00:00:00".equals(mac)) {
            // 新系统不再给出 WifiInfo 的 MAC, 改读 wlan0 网卡
            mac = interfaceMac("wlan0");
        }
        return mac;
    }

    private static String interfaceMac(String name) {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!name.equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] bytes = nif.getHardwareAddress();
                if (bytes == null || bytes.length == 0) {
                    return null;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : bytes) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    sb.append(String.format("%02x", b & 0xFF));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            Log.e(TAG, "read mac failed", e);
        }
        return null;
    }

    /** 测试能否连上服务器 (阻塞, 最多约 3 秒, 须在子线程调用) */
    public static boolean ping() {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(PING_HOST, PING_PORT), PING_TIMEOUT_MS);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "ping failed: " + e.getMessage());
            return false;
        } finally {
            try {
                socket.close();
            } catch (Exception ignored) {
            }
        }
    }
}
