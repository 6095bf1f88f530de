/*
 * Both values are plain strings with no format check, and a new bean stays empty until its setters
 * run.
 */
package com.lanbetro.tv.Carcam.common.bean;

/**
 * One image row of the album database: the file path and its capture date (as stored in iTable).
 */
public class ImageSdBean {
    private String path;
    private String date;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
