/*
 * Server category ids for shared posts; getId returns the number the server expects, 2 for
 * ShareYouji.
 */
package com.lanbetro.tv.Carcam.common.constants;

/**
 * 广场分享的分类（服务器 classid）
 */
public enum ShareCategory {
    /** 游记 */
    ShareYouji(2);

    private final int id;

    ShareCategory(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
