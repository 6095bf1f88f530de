/*
 * A mutable message whose fields are set through setters after construction. The no-argument
 * constructor leaves tag null and every number at zero, so a receiver sees 0 for any count that
 * was not set.
 */
package com.lanbetro.tv.Carcam.common.bean;

/**
 * EventBus message about syncing pictures from the camera: a tag ("Downloading", "Complete",
 * "update_one_time"), the current index and the total, plus the file being fetched and the
 * count of failed downloads.
 */
public class NoteAlbum {
    private String tag;
    /**
     * Read together with sum for progress; nothing here keeps it within 0..sum.
     */
    private int index;
    private int sum;
    private String downloadFileName;
    /**
     * Changed only by its setter; nothing here counts failures by itself.
     */
    private int downloadFailCount;

    public NoteAlbum() {
    }

    public NoteAlbum(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getSum() {
        return sum;
    }

    public void setSum(int sum) {
        this.sum = sum;
    }

    public String getDownloadFileName() {
        return downloadFileName;
    }

    public void setDownloadFileName(String downloadFileName) {
        this.downloadFileName = downloadFileName;
    }

    public int getDownloadFailCount() {
        return downloadFailCount;
    }

    public void setDownloadFailCount(int downloadFailCount) {
        this.downloadFailCount = downloadFailCount;
    }
}
