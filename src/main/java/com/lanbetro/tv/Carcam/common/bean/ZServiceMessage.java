/*
 * Event holding the phone number to send with the camera details; telephone stays null until it is
 * set.
 */
package com.lanbetro.tv.Carcam.common.bean;

/**
 * EventBus 消息：让 zzService 把记录仪信息（连同手机号）上传服务器
 */
public class ZServiceMessage {
    private String telephone;

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }
}
