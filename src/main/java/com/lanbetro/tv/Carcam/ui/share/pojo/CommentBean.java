/*
 * Plain data holder for one comment: numeric id and replyid, the author's name and icon, the
 * content and the time. Each field has a getter and setter, with no checks.
 */
package com.lanbetro.tv.Carcam.ui.share.pojo;

/**
 * 游记的一条评论（也用于显示游记作者的信息）
 */
public class CommentBean {
    private int id;
    private int replyid;
    private String userName;
    private String userIcon;
    private String content;
    /**
     * The time is kept as a string; AdapterYoujiComment passes it to DateUtil.getTimeByHHMMx for
     * display.
     */
    private String time;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getReplyid() { return replyid; }
    public void setReplyid(int replyid) { this.replyid = replyid; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getUserIcon() { return userIcon; }
    public void setUserIcon(String userIcon) { this.userIcon = userIcon; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
}
