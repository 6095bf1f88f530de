/*
 * Plain holder for one Wi-Fi network's signal level, SSID, IP address and port, all public fields.
 */
package com.lanbetro.tv.Carcam.ui.setting.entity;

/**
 * Wifi信息
 */
public class WifiInfo {

    public int level;

    public String ssid;

    public String ip;

    public String port;

}
