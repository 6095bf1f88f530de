/*
 * Works out the network class once per connectivity broadcast and hands the same value to every
 * handler in the shared static ehList. getNetState maps the active network as follows. None, or
 * not connected, gives NET_NO; Wi-Fi gives NET_WIFI. A mobile network is sorted by its radio
 * subtype into 2G, 3G or 4G, and anything else is NET_UNKNOWN.
 */
package com.lanbetro.tv.Carcam.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.ArrayList;

/**
 * 网络变化广播：判断当前网络类型并通知所有登记的 NetEventHandle
 */
public class NetReceiver extends BroadcastReceiver {

    public enum NetState {
        NET_NO, NET_2G, NET_3G, NET_4G, NET_WIFI, NET_UNKNOWN
    }

    public interface NetEventHandle {
        void netState(NetState netCode);
    }

    /** Handlers told of every change; a service adds itself when created and leaves when destroyed. */
    public static ArrayList<NetEventHandle> ehList = new ArrayList<NetEventHandle>();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored, so registering the receiver for more intents changes
        // nothing.
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        NetState state = getNetState(context);
        // Loops over a copy, so a handler that adds itself to ehList or removes itself during the
        // call cannot break the loop.
        for (NetEventHandle handle : new ArrayList<NetEventHandle>(ehList)) {
            handle.netState(state);
        }
    }

    public static NetState getNetState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated the same as having no network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetState.NET_NO;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetState.NET_WIFI;
        }
        // Types other than Wi-Fi and mobile, such as Ethernet or Bluetooth, all end as
        // NET_UNKNOWN.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NetState.NET_UNKNOWN;
        }
        // Example: an HSPA+ link (NETWORK_TYPE_HSPAP) gives NET_3G. A subtype not listed here,
        // such as NETWORK_TYPE_NR, falls to default and gives NET_UNKNOWN.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NetState.NET_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NetState.NET_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NetState.NET_4G;
            default:
                return NetState.NET_UNKNOWN;
        }
    }
}
