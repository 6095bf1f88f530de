/*
 * A single callback reporting completion with an int flag.
 */
package com.lanbetro.tv.Carcam.framework.callback;

/**
 * 类描述: 获取图片回调
 */
public interface IDownload_image_Callback {

    void complete(int flag);

}
