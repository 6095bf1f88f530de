/*
 * Callback pairs reporting success or failure, for an image-and-video download and for a new
 * firmware JSON download.
 */
package com.lanbetro.tv.Carcam.framework.callback;

/**
 * 类描述: 获取图片和视频
 */
public interface IDownloadImageAndVedio {

    void DownLoadImageVedioOnSuccess(String imagePath, String vedioPath);

    void DownLoadImageVedioOnFail();

    void NewFirmwareJsonDownloadFail(String errorMsg);

    void NewFirmwareJsonDownloadSuccess(String jsonString, String jsondownloadURL);

}
