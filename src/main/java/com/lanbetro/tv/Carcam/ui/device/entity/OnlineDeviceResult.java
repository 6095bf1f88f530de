/*
 * Carries a list of MineDevice records in its single devices field.
 */
package com.lanbetro.tv.Carcam.ui.device.entity;

import java.util.List;

public class OnlineDeviceResult {
    public List<MineDevice> devices;
}
