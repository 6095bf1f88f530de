/*
 * Callback reporting that an image download completed, with an integer result.
 */
package com.lanbetro.tv.Carcam.CallBack;

public interface IDownload_image_Callback
{
	public void complete(int nResult);
}
