/*
 * Response holder for the share-category request: ok and msg are kept as raw strings, and data
 * holds the SquareType list that TypeAdapter can show.
 */
package com.lanbetro.tv.Carcam.ui.share.pojo;

import com.lanbetro.tv.Carcam.ui.share.adapter.SquareType;

import java.util.List;

/**
 * 分享分类（/app/shareclass）的返回
 */
public class ShareTypeResult {
    private String ok;
    private String msg;
    private List<SquareType> data;

    public String getOk() { return ok; }
    public void setOk(String ok) { this.ok = ok; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public List<SquareType> getData() { return data; }
    public void setData(List<SquareType> data) { this.data = data; }
}
