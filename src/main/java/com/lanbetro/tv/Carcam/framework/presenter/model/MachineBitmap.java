/*
 * Serializable entry returned in the album lists of IAlbumDataHelper, holding a file's id, name,
 * path and related path plus plain flags for video type, selection and the DataSepater marker. Its
 * natural order comes only from filePath, passed to AlbumUtils.compareAlermDate, so sorting a list
 * needs filePath set on each item. No setter touches any field but its own, so related flags must
 * be kept consistent by callers.
 */
package com.lanbetro.tv.Carcam.framework.presenter.model;

import android.support.annotation.NonNull;

import com.lanbetro.tv.Carcam.common.utils.AlbumUtils;

import java.io.Serializable;

public class MachineBitmap implements Comparable<MachineBitmap>, Serializable {
    private int id;
    private String fileName;
    private String filePath;

    private String relatedPath;

    /**
     * Starts at 1 rather than 0, so an item whose type is never set still reports type 1.
     */
    private int VideoType=1;
    private boolean ifMp4;
    /**
     * Defaults differ: isRelatingVideo starts true and isExceptionVideo false, and the default
     * constructor changes neither.
     */
    private boolean isRelatingVideo = true;
    private boolean isExceptionVideo = false;

    private boolean select = false;
    private boolean DataSepaterAndSelectedAll = false;


    /**
     * Stays null, with ifDataSepater false, until set; the two setters are independent.
     */
    private String DataSepaterDate;
    private boolean ifDataSepater;


    public int getVideoType() {
        return VideoType;
    }

    public void setVideoType(int videoType) {
        VideoType = videoType;
    }

    public boolean isRelatingVideo() {
        return isRelatingVideo;
    }

    public void setRelatingVideo(boolean relatingVideo) {
        isRelatingVideo = relatingVideo;
    }

    public boolean isExceptionVideo() {
        return isExceptionVideo;
    }

    public void setExceptionVideo(boolean exceptionVideo) {
        isExceptionVideo = exceptionVideo;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public boolean isDataSepaterAndSelectedAll() {
        return DataSepaterAndSelectedAll;
    }

    public void setDataSepaterAndSelectedAll(boolean dataSepaterAndSelectedAll) {
        DataSepaterAndSelectedAll = dataSepaterAndSelectedAll;
    }

    public String getDataSepaterDate() {
        return DataSepaterDate;
    }

    public void setDataSepaterDate(String dataSepaterDate) {
        DataSepaterDate = dataSepaterDate;
    }

    public String getRelatedPath() {
        return relatedPath;
    }

    public boolean isIfDataSepater() {
        return ifDataSepater;
    }

    public void setIfDataSepater(boolean ifDataSepater) {
        this.ifDataSepater = ifDataSepater;
    }

    public void setRelatedPath(String relatedPath) {
        this.relatedPath = relatedPath;
    }

    public boolean isIfMp4() {
        return ifMp4;
    }

    public void setIfMp4(boolean ifMp4) {
        this.ifMp4 = ifMp4;
    }


    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }


    /**
     * Ignores id, fileName and the flags; the result rests wholly on the helper's reading of the
     * two paths, including any null path.
     */
    @Override
    public int compareTo(@NonNull MachineBitmap another) {
        String d1 = getFilePath();
        String d2 = another.getFilePath();
        return AlbumUtils.compareAlermDate(d1, d2);
    }
}
