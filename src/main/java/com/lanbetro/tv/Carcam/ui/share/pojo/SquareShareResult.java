/*
 * Models a square share query response: a status code, a message and the list of ShareTop entries.
 */
package com.lanbetro.tv.Carcam.ui.share.pojo;

import java.util.List;

/**
 * 类描述：广场页面-分享查询返回
 */

public class SquareShareResult {
    public int ok;
    public String msg;
    public List<ShareTop> data;

}
