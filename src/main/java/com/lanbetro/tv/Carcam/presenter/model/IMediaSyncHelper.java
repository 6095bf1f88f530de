/*
 * Contract for the storage helper behind media sync, which tracks downloaded images and MP4s and
 * checks their count.
 */
package com.lanbetro.tv.Carcam.presenter.model;

import java.util.HashMap;

public interface IMediaSyncHelper {
	/**
	 * 删除路径下所有文件，删除表下所有元素
	 */
	void resetMachineImagesDB();
	void deleteImagesDownloaded(String url);
	boolean checkImagesCountException();
	void recordImagesDownloaded(String name);
	HashMap<String, Object> filter(HashMap<String, Object> input);
	void recordMp4Downloaded(String url);
}
