/*
 * Models one entry of the square share list: id, image, name, time, type and url, all kept as
 * public strings.
 */
package com.lanbetro.tv.Carcam.ui.share.pojo;

/**
 * 类描述：广场，分享列表中的各个item的自定义Entity
 */

public class ShareTop {
    public String id;//分享的id
    public String image;
    public String name;//分享的主题名称
    public String time;//分享时间
    public String type;//分享类型
    public String url;
}
