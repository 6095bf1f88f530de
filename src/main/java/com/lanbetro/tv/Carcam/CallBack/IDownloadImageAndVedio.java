/*
 * Callback that reports a path and name on success, or a failure.
 */
package com.lanbetro.tv.Carcam.CallBack;

public interface IDownloadImageAndVedio {
	public void DownLoadImageVedioOnSuccess(String strPath, String strName);
	public void DownLoadImageVedioOnFail();
}
