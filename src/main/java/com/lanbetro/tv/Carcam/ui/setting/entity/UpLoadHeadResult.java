/*
 * Upload response with status and message strings, and the returned icon value nested in data.
 */
package com.lanbetro.tv.Carcam.ui.setting.entity;

public class UpLoadHeadResult {
    public String ok;
    public String msg;
    public HeadIcon data;

    public class HeadIcon {
        public String icon;
    }
}
