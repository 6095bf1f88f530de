/*
 * Response holder for one page of shares: ok and msg as strings, and data wrapping the
 * SquareEntity list.
 */
package com.lanbetro.tv.Carcam.ui.share.pojo;

import java.util.List;

/**
 * 广场列表（/app/sharelist、/app/myshare）的返回：data.list 是本页的分享
 */
public class SquareListResult {
    private String ok;
    private String msg;
    private ListData data;

    public String getOk() { return ok; }
    public void setOk(String ok) { this.ok = ok; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public ListData getData() { return data; }
    public void setData(ListData data) { this.data = data; }

    public static class ListData {
        /**
         * A public field that is assigned directly; it stays null until something sets it.
         */
        public List<SquareEntity> list;
    }
}
