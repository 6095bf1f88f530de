/*
 * Holds the key and hash strings needed for an upload, as public fields.
 */
package com.lanbetro.tv.Carcam.ui.share.pojo;

/**
 * 类描述：七牛上传需要的
 */

public class QiNiuEntity {
    public String key;
    public String hash;
}
