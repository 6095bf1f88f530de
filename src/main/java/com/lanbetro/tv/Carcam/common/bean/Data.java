/*
 * A plain holder of seven string fields, each null until set, with no checks or conversion. The
 * date stays whatever text it was given. Being Serializable lets it travel whole inside an Intent
 * or Bundle.
 */
package com.lanbetro.tv.Carcam.common.bean;

import java.io.Serializable;

/**
 * 一条广场视频/图片：服务器列表的一项，也作为预览界面的 "item" 参数传递
 */
public class Data implements Serializable {
    /**
     * A fixed id, so serialized copies are not rejected over an id computed from the class's
     * shape.
     */
    private static final long serialVersionUID = 1L;

    private String name;
    private String desc;
    private String date;
    private String icon;
    private String type;
    private String url;
    private String user;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getIcon() { return icon; }
    public void setIcon(String icon) { this.icon = icon; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getUser() { return user; }
    public void setUser(String user) { this.user = user; }
}
