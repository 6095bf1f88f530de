/*
 * Pairs a device cid with an online flag; the constructor sets both public fields.
 */
package com.lanbetro.tv.Carcam.ui.device.entity;

public class DeviceStatusEvent {
    public String cid;
    public boolean isOnline = false;

    public DeviceStatusEvent(String cid, boolean isOnline) {
        this.cid = cid;
        this.isOnline = isOnline;
    }
}
