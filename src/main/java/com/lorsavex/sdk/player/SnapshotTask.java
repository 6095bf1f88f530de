/*
 * Background job that saves a snapshot of the player's current frame: it checks free space,
 * creates the target directory, asks the native player for a .bmp file, converts it to .jpg and
 * adds that to the gallery. Each path ends by calling the listener once, when set, and posting one
 * ErrorInfo to EventBus, carrying either the path with success or an LYException with code -101 to
 * -104. These calls run on the executor thread, not through uiHandler.
 */
package com.lorsavex.sdk.player;

import com.lorsavex.sdk.exception.LYException;
import com.lorsavex.sdk.state.ErrorInfo;
import com.lorsavex.sdk.util.ImageUtil;
import com.lorsavex.sdk.util.StorageUtil;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

class SnapshotTask implements Runnable {
    final CommonPlayer player;
    final IPlayer.OnSnapshotListener listener;
    final String directory;
    final String fileName;

    SnapshotTask(CommonPlayer player, IPlayer.OnSnapshotListener listener, String directory, String fileName) {
        this.player = player;
        this.listener = listener;
        this.directory = directory;
        this.fileName = fileName;
    }

    @Override
    public void run() {
        ErrorInfo errorInfo;
        // Below 10 free space, in StorageUtil's unit, it fails with -102 before anything is
        // written.
        if (!(StorageUtil.getInstance().getFreeSpace() < 10L)) {
            // e.g. directory dir and name a give dir/a.bmp.
            String filepath = directory + File.separator + fileName + ".bmp";
            try {
                StorageUtil.createDirectory(directory);
            } catch (IOException e) {
                e.printStackTrace();
                // Unlike the other failures, this ErrorInfo carries the directory as its path.
                errorInfo = new ErrorInfo(directory, false);
                LYException exception = new LYException(-104, "\u622a\u56fe\u8def\u5f84\u8bbf\u95ee\u5931\u8d25");
                errorInfo.setError(exception);
                if (listener != null) {
                    listener.onSnapshotFail(-104);
                }
                EventBus.getDefault().post(errorInfo);
                return;
            }
            // playerHandle is read when the task runs; 0 from native Snapshot means success.
            if (0 == player.mediaPlayer.Snapshot(filepath, player.playerHandle)) {
                if (ImageUtil.convertToJpeg(filepath)) {
                    // Only the ending ".bmp" is replaced, as ImageUtil names the .jpg.
                    String newPath = filepath.replaceFirst("(?i)\\.bmp$", ".jpg");
                    // The .jpg path, e.g. dir/a.jpg, goes to the gallery, the ErrorInfo and the
                    // listener.
                    StorageUtil.getInstance().addToGallery(newPath, player.context);
                    errorInfo = new ErrorInfo(newPath, true);
                    if (listener != null) {
                        listener.onSnapshotSuccess(newPath);
                    }
                } else {
                    errorInfo = new ErrorInfo("", false);
                    LYException exception = new LYException(-103, "\u4e0d\u80fd\u89e3\u7801\u6210jpeg");
                    errorInfo.setError(exception);
                    if (listener != null) {
                        listener.onSnapshotFail(-103);
                    }
                }
            } else {
                // Any .bmp left at the path is deleted before -101 is reported.
                File file = new File(filepath);
                if (file.exists()) {
                    file.delete();
                }
                errorInfo = new ErrorInfo("", false);
                LYException exception = new LYException(-101, "jni\u622a\u56fe\u5931\u8d25");
                errorInfo.setError(exception);
                if (listener != null) {
                    listener.onSnapshotFail(-101);
                }
            }
            EventBus.getDefault().post(errorInfo);
        } else {
            errorInfo = new ErrorInfo("", false);
            LYException exception = new LYException(-102, "\u5b58\u50a8\u7a7a\u95f4\u4e0d\u8db3");
            errorInfo.setError(exception);
            if (listener != null) {
                listener.onSnapshotFail(-102);
            }
            EventBus.getDefault().post(errorInfo);

        }
    }
}
