/*
 * Carries a refresh request to screens over EventBus; the label names the refresh and mode holds
 * its number.
 */
package com.lanbetro.tv.Carcam.common.bean;

/**
 * 类描述: 通过EventBus通知界面刷新的消息:label说明是哪种刷新(如"countdown"),mode带上数值(如倒计时剩余秒数)。
 */
public class ReFreshUIMessage {

    private String label;
    /**
     * Stays 0 until setMode is called.
     */
    private int mode;

    public ReFreshUIMessage(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
