/*
 * Holds device cids as a long array in its only field.
 */
package com.lanbetro.tv.Carcam.ui.device.entity;

public class PostDeviceCidsJson {
    public long[] cids;
}
