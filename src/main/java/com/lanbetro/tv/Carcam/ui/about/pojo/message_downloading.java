/*
 * Event object with a kind fixed at construction, plus a progress value and an abort flag that the
 * sender may fill in afterwards.
 */
package com.lanbetro.tv.Carcam.ui.about.pojo;

/**
 * 类描述: 升级界面的下载/推送进度消息(EventBus):messageID说明事件(1 进度, 3 成功, 0 失败, -10 中止),
 * progress是进度百分比,abort表示中止推送。
 */
public class message_downloading {

    private int messageID;
    /**
     * Stays 0, and abort stays false, when the sender sets neither.
     */
    private int progress;
    private boolean abort;

    public message_downloading(int messageID) {
        this.messageID = messageID;
    }

    public int getMessageID() {
        return messageID;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isAbort() {
        return abort;
    }

    public void setAbort(boolean abort) {
        this.abort = abort;
    }
}
