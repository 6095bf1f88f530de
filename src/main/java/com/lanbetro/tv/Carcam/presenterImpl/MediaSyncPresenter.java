/*
 * Presenter that forwards media-sync requests to one MediaSyncDataHelper built from the
 * constructor's Context. Apart from sync_machine_images and checkExceptionOfImagesCount, each call
 * passes straight through to that helper.
 */
package com.lanbetro.tv.Carcam.presenterImpl;

import android.content.Context;

import com.lanbetro.tv.Carcam.customClass.thread_sync_machine_picture;
import com.lanbetro.tv.Carcam.presenter.IMediaSyncPresenter;
import com.lanbetro.tv.Carcam.presenter.model.IMediaSyncHelper;
import com.lanbetro.tv.Carcam.presenter.modelImpl.MediaSyncDataHelper;

import java.util.HashMap;

public class MediaSyncPresenter implements IMediaSyncPresenter {
    private IMediaSyncHelper mediaHelper;

    public MediaSyncPresenter(Context ctx) {
        mediaHelper = new MediaSyncDataHelper(ctx);
    }

    @Override
    public HashMap<String, Object> filterDoNotNeedPicture(HashMap<String, Object> map) {
        return mediaHelper.filter(map);
    }

    @Override
    public void recordMachineImagesDownloaded(String fileName) {
        mediaHelper.recordImagesDownloaded(fileName);
    }

    @Override
    public void sync_machine_images(HashMap<String, Object> map) {
        // Starts a new thread on every call and hands it this presenter's own helper, so the
        // thread and the presenter work through the same database helper.
        new thread_sync_machine_picture(map, mediaHelper).start();
    }

    @Override
    public void deleteRecordedMachineImages(String fileName) {
        mediaHelper.deleteImagesDownloaded(fileName);
    }

    @Override
    public void resetMachineImagesDataBase() {
        mediaHelper.resetMachineImagesDB();
    }

    @Override
    public void checkExceptionOfImagesCount() {
        // When the helper reports that recorded and on-disk counts differ, both record tables are
        // rebuilt from the folders; when they agree, nothing happens.
        boolean bException = mediaHelper.checkImagesCountException();
        if (bException) {
            this.resetMachineImagesDataBase();
        }
    }

    @Override
    public void recordMp4Downloaded(String fileName) {
        mediaHelper.recordMp4Downloaded(fileName);
    }
}
