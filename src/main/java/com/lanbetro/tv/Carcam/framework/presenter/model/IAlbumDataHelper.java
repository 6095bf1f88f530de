/*
 * Declares the album storage contract: existence checks, inserts and deletes keyed by a name or a
 * path, and extractors that return MachineBitmap lists for images and for the gesture, exception,
 * common, monitor and secondary camera groups. Every insert takes plain strings, so the caller
 * supplies path and date already formatted.
 */
package com.lanbetro.tv.Carcam.framework.presenter.model;

import com.lanbetro.tv.Carcam.common.bean.ImageSdBean;

import java.util.List;

public interface IAlbumDataHelper {
    void insertOneImage(String path, String date);

    //the bool methods
    boolean ifImageExistInDataBaseByName(String targetImageName);

    boolean ifMp4ExistInDataBaseByName(String mp4Name);

    boolean ImageExistOnDatabase(String targetPath);

    boolean ImageExistOnRecord(String name);

    void deleteImageBean(String name);


    List<ImageSdBean> getImagesInByDate(String localwaytime, String imageNameAfter);

    boolean GestureVideosExistOnDatabase(String path);

    /**
     * The path, relatedPath and date arguments match the three text columns of the video tables
     * that AlbumDataBaseImpl creates.
     */
    void insertOneGesture(String path, String relatedPath,String date);

    /**
     * Unlike GestureVideosExistOnDatabase, this check takes relatedPath as well as path.
     */
    boolean ExceptionVideosExistOnDatabase(String path,String relatedPath);

    void insertOneException(String path, String relatedPath,String date);

    List<MachineBitmap> extractGestureDataFromDatabase();

    List<MachineBitmap> extractExceptionDataFromDatabase();

    void deleteGestureVideo(String path);

    void deleteAlermVideo(String path);

    List<MachineBitmap> extractImageDataFromDatabase();

    void recordImageDownloaded(String name);

    void insertOneCommon(String path, String relatedPath, String karema_date);

    void insertOneMonitor(String path, String relatedPath, String karema_date);

    void insertOneSecondaryCamera(String path, String relatedPath, String karema_date);

    List<MachineBitmap> extractCommonDataFromDatabase();

    List<MachineBitmap> extractMonitorDataFromDatabase();

    List<MachineBitmap> extractSecondaryCameraDataFromDatabase();
}
