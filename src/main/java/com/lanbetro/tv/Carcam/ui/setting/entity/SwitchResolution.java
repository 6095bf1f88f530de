/*
 * One recording mode: its id, frame size, frame rate and bit rate, plus an on flag.
 */
package com.lanbetro.tv.Carcam.ui.setting.entity;

public class SwitchResolution {
    public int id;
    public int width;
    public int height;
    public int framerate;
    public int bitrate;
    public boolean switchOn = false;
}
