/*
 * One share item, as a plain Serializable bean. Each private field has a matching getter and
 * setter, and none of them holds logic. Being Serializable lets a whole entity travel in an Intent
 * extra or a Bundle; for that to succeed, the Traffic held in info must be serializable too. The
 * three public tv_ fields sit outside the getter and setter scheme and are written directly.
 */
package com.lanbetro.tv.Carcam.ui.share.pojo;

import com.lanbetro.tv.Carcam.ui.traffic.entity.Traffic;

import java.io.Serializable;

/**
 * 广场的一条分享（游记、图片、视频、路况）；列表、详情和 EventBus 事件共用
 */
public class SquareEntity implements Serializable {
    /**
     * The explicit serial version means that adding or removing fields does not, on its own, make
     * copies serialized earlier unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The id is a string, unlike the int ids in CommentBean. The one-argument constructor sets
     * only this field.
     */
    private String id;
    private int classid;
    private String name;
    private String desc;
    private String type;
    private String url;
    private String image;
    private String mapimage;
    private String gpsaddress;
    private String shareurl;
    private String time;
    private String username;
    private String usericon;
    /**
     * The like, comment and read counters stay 0 unless a setter runs.
     */
    private int like;
    private int comment;
    private int read;
    private int state;
    /**
     * Nested traffic details; null unless set, and serialized along with the entity when present.
     */
    private Traffic info;

    /** 本地算出的游记轨迹统计（平均速度、里程、行驶时间），不来自服务器 */
    public String tv_averSpeed;
    public String tv_totalDistance;
    public String tv_driveTime;

    public SquareEntity() {
    }

    /**
     * Builds an entity that carries only an id; every other field is null or 0.
     */
    public SquareEntity(String id) {
        this.id = id;
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public int getClassid() { return classid; }
    public void setClassid(int classid) { this.classid = classid; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
    public String getMapimage() { return mapimage; }
    public void setMapimage(String mapimage) { this.mapimage = mapimage; }
    public String getGpsaddress() { return gpsaddress; }
    public void setGpsaddress(String gpsaddress) { this.gpsaddress = gpsaddress; }
    public String getShareurl() { return shareurl; }
    public void setShareurl(String shareurl) { this.shareurl = shareurl; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getUsericon() { return usericon; }
    public void setUsericon(String usericon) { this.usericon = usericon; }
    public int getLike() { return like; }
    public void setLike(int like) { this.like = like; }
    public int getComment() { return comment; }
    public void setComment(int comment) { this.comment = comment; }
    public int getRead() { return read; }
    public void setRead(int read) { this.read = read; }
    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
    public Traffic getInfo() { return info; }
    public void setInfo(Traffic info) { this.info = info; }
}
