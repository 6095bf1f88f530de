/*
 * Models a share response: a status code, a message, and nested data with the share id and share
 * URL.
 */
package com.lanbetro.tv.Carcam.ui.share.pojo;

/**
 * 类描述：分享成功返回的信息
 */

public class ShareOkResult {
    public int ok;
    public String msg;
    public ShareOkData data;

    public class ShareOkData {
        public String id;
        public String shareurl;
    }
}
