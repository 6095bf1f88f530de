/*
 * Pairs a command code with GPS information kept as a single string.
 */
package com.lanbetro.tv.Carcam.ui.device.entity;

public class GpsInfo {
    public int cmd;
    public String gpsinfo;
}
