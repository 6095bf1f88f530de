/*
 * The list is null until setData runs; nothing here replaces null with an empty list.
 */
package com.lanbetro.tv.Carcam.common.bean;

import java.util.List;

/**
 * 服务器返回的广场视频列表
 */
public class AppVideoBean {
    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }
}
