/*
 * Serializable holder for one online video's cover URL, mp4 URL, file name, type text, integer tag
 * and a target directory path, with plain accessors and no checks. Without equals or hashCode,
 * collections compare these beans by identity.
 */
package com.lanbetro.tv.Carcam.ui.video.adapter;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class shape, and adding or
 * removing fields changes it.
 */
public class OnlineVideoBean implements Serializable {
    private int tag;
    private String cover_url;
    private String mp4_url;
    private String filename;
    private String videoType;

    private String setTargetFileDirectorPath;

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public String getVideoType() {
        return videoType;
    }

    public String getSetTargetFileDirectorPath() {
        return setTargetFileDirectorPath;
    }

    public void setSetTargetFileDirectorPath(String setTargetFileDirectorPath) {
        this.setTargetFileDirectorPath = setTargetFileDirectorPath;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFilename() {
        return filename;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public void setCover_url(String cover_url) {
        this.cover_url = cover_url;
    }

    public void setMp4_url(String mp4_url) {
        this.mp4_url = mp4_url;
    }

    public String getCover_url() {
        return cover_url;
    }

    public String getMp4_url() {
        return mp4_url;
    }
}
