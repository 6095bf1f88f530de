/*
 * The tag is fixed at construction and has no setter. The image list is set afterwards and stays
 * null unless setImageList was called, so only events that carry a refresh have one.
 */
package com.lanbetro.tv.Carcam.common;

import com.lanbetro.tv.Carcam.framework.presenter.model.MachineBitmap;

import java.util.List;

/**
 * EventBus message of the album: a tag ("updateSelectSum", "RefreshWhileDownloading",
 * "StopSyncing") and, for a refresh, the image list read back from the database.
 */
public class AlbumDeleteEvent {
    private String TAG;
    private List<MachineBitmap> imageList;

    public AlbumDeleteEvent(String TAG) {
        this.TAG = TAG;
    }

    public String getTAG() {
        return TAG;
    }

    public List<MachineBitmap> getImageList() {
        return imageList;
    }

    public void setImageList(List<MachineBitmap> imageList) {
        this.imageList = imageList;
    }
}
