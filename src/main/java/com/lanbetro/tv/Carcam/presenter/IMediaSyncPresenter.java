/*
 * Contract for syncing media from the machine: it records downloaded images and MP4s, deletes or
 * resets those records, recovers from a bad image count and filters maps of image entries.
 */
package com.lanbetro.tv.Carcam.presenter;

import java.util.HashMap;

public interface IMediaSyncPresenter {
	
	void deleteRecordedMachineImages(String url);
	//异常下的自动恢复
	void checkExceptionOfImagesCount();
	void resetMachineImagesDataBase();
	//记录已下载的图片
	void recordMachineImagesDownloaded(String name);
	//记录已下载的MP4
	void recordMp4Downloaded(String url);
	void sync_machine_images(HashMap<String, Object> originImageURL);
	HashMap<String, Object> filterDoNotNeedPicture(HashMap<String, Object> input);
}
