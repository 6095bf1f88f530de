/*
 * Describes one recorded video and drives its download to local storage. DownloadFile and
 * PauseDown act on the entry at a given index in the shared list
 * Constant.CarRecordContant.mVideoInfo rather than on this object's fields, but the DownloadTask
 * they use is kept on this instance. A download writes to the local path plus ".tmp". DownloadTask
 * runs CustomerHttpClient.download on a new thread and, at 100 percent, marks the entry finished
 * and renames the file. Start, pause, progress and out-of-space are reported as BusEvent text on
 * the default EventBus.
 */
package com.lanbetro.tv.Carcam.common.bean;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.FileUtils;
import com.lanbetro.tv.Carcam.framework.net.http.CustomerHttpClient;
import com.lanbetro.tv.Carcam.service.MeHomeService;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class VideoInfo implements Serializable {

    private static final String TAG = "VideoInfo";
    /**
     * Stays null until a caller assigns a list; notifyChange skips it while null.
     */
    public ArrayList<OnChangeListenner> changeListenners;
    public DownloadTask mDownloadTask;
    private String time;
    private String thumbnail;
    private String filename;
    private boolean isCheckBox = false;
    /**
     * These state strings are compared with equalsIgnoreCase in DownloadFile. A new object starts
     * in STATE_NOMAL for both status and state, but only state is read or written by the methods
     * here.
     */
    public static final String STATE_FINISH = "finish";
    public static final String STATE_START = "start";
    public static final String STATE_PROGRES = "progres";
    public static final String STATE_PAUSE = "pause";
    public static final String STATE_NOMAL = "nomal";
    public static final String STATE_WAIT = "wait";
    public static final String STATE_REMOVE = "remove";
    public int nPercent = 0;
    private long nSize = 0;
    private String status = STATE_NOMAL;
    private boolean bExistLocal = false;
    private long localsize = 0;
    private String strLocalPath;
    private String strFileShortName;
    private String state = STATE_NOMAL;

    /**
     * DownloadFile sets this true and PauseDown sets it false, each on the list entry at the given
     * index, which need not be this object.
     */
    public boolean isRunning = false;

    public VideoInfo() {
        super();
    }

    public String getfilename() {
        return filename;
    }

    public void setfilename(String filename) {
        this.filename = filename;
    }

    public VideoInfo(String time, String thumbnail) {
        super();
        this.time = time;
        this.thumbnail = thumbnail;
    }

    public VideoInfo(final String time, final String thumbnail, final boolean isCheckBox) {
        this.time = time;
        this.thumbnail = thumbnail;
        this.isCheckBox = isCheckBox;

    }

    public VideoInfo(final String time, final String thumbnail, final boolean isCheckBox, final long nSize) {
        this.time = time;
        this.thumbnail = thumbnail;
        this.isCheckBox = isCheckBox;
        this.nSize = nSize;

    }

    /**
     * Unlike the shorter constructors, this one also fills the short name, the state and the file
     * name. strLocalPath stays null until setstrLocalPath is called, and getlocalsize and
     * DownloadFile need it.
     */
    public VideoInfo(String time, String thumbnail, boolean isCheckBox, long nSize, String strFileShortName, String state, String fileName) {
        this.time = time;
        this.thumbnail = thumbnail;
        this.isCheckBox = isCheckBox;
        this.nSize = nSize;
        this.strFileShortName = strFileShortName;
        this.state = state;
        this.filename = fileName;

    }

    public String getthumbnail() {
        return this.thumbnail;
    }

    public void setthumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String gettime() {
        return this.time;
    }

    public void settime(String time) {
        this.time = time;
    }

    public boolean isCheckBox() {
        return isCheckBox;
    }

    public void setCheckBox(boolean isCheckBox) {
        this.isCheckBox = isCheckBox;
    }

    public void setFileShortName(String strFileShortName) {
        this.strFileShortName = strFileShortName;
    }

    public String getFileShortName() {
        return strFileShortName;
    }

    public void setlocalsize(final long localsize) {
        this.localsize = localsize;
    }

    /**
     * Reading also refreshes bExistLocal and localsize from disk. When the file is absent the
     * cached localsize is kept. Any exception, such as an unset strLocalPath, is swallowed, so the
     * last cached size comes back.
     */
    public long getlocalsize() {
        try {
            final File filetmp = new File(strLocalPath);
            if (filetmp.exists()) {
                bExistLocal = true;
                localsize = (long) FileUtils.getFileOrFilesSize(strLocalPath, 1);
            } else {
                bExistLocal = false;
            }
        } catch (Exception e) {
        }

        return localsize;
    }

    public void setstate(String state) {
        this.state = state;
    }

    public String getstate() {
        return state;
    }

    public void setSize(long nSize) {
        this.nSize = nSize;
    }

    public long getSize() {
        return nSize;
    }

    public void setstrLocalPath(String strLocalPath) {
        this.strLocalPath = strLocalPath;
    }

    public String getstrLocalPath() {
        return strLocalPath;
    }

    public boolean getbExistLocal() {
        return bExistLocal;
    }

    public void setbExistLocal(boolean bExistLocal) {
        this.bExistLocal = bExistLocal;

    }

    public void notifyChange(String strLocation) {
        if (changeListenners != null) {
            for (final OnChangeListenner change : changeListenners) {
                change.onChange(strFileShortName, this, strLocation);
            }
        }

    }

    /**
     * Decides from the files on disk whether the entry at nItemIndex still needs downloading, then
     * starts it. A complete file counts only when its length equals getSize(). With getSize() 1000
     * and a local size of 1000, the state becomes finish and no download starts. A local size of
     * 600 leaves the state unchanged and the download goes ahead. Any exception, including an
     * index outside the list, is swallowed.
     */
    public void DownloadFile(final Context context, final int nItemIndex) {
        try {

            //存在的前提下   文件已完整返回    文件不完整  也返回  对应  文件不存在

            //文件已存在
            final File filetmp = new File(Constant.CarRecordContant.mVideoInfo.get(nItemIndex).getstrLocalPath());
            // A partial download sits beside the final path with a .tmp suffix, so finding only
            // that file marks the entry paused.
            final File fileNotFinish = new File(Constant.CarRecordContant.mVideoInfo.get(nItemIndex).getstrLocalPath() + ".tmp");
            if (filetmp.exists()) {
                Constant.CarRecordContant.mVideoInfo.get(nItemIndex).setbExistLocal(true);
                Constant.CarRecordContant.mVideoInfo.get(nItemIndex).setlocalsize((long) FileUtils.getFileOrFilesSize(Constant.CarRecordContant.mVideoInfo.get(nItemIndex).getstrLocalPath(), 1));
                if (Constant.CarRecordContant.mVideoInfo.get(nItemIndex).getSize() == Constant.CarRecordContant.mVideoInfo.get(nItemIndex).getlocalsize()) {
                    Constant.CarRecordContant.mVideoInfo.get(nItemIndex).setstate(VideoInfo.STATE_FINISH);
                    Constant.CarRecordContant.mVideoInfo.get(nItemIndex).setbExistLocal(true);
                }

            } else if (fileNotFinish.exists()) {
                Constant.CarRecordContant.mVideoInfo.get(nItemIndex).setstate(VideoInfo.STATE_PAUSE);
                Constant.CarRecordContant.mVideoInfo.get(nItemIndex).setbExistLocal(true);
            } else {
                Constant.CarRecordContant.mVideoInfo.get(nItemIndex).setbExistLocal(false);
            }
            // Anything not finished is downloaded. The task is created once and then reused, so it
            // keeps the context and index of the first call even if later calls pass different
            // ones.
            if (!Constant.CarRecordContant.mVideoInfo.get(nItemIndex).getstate().equalsIgnoreCase(VideoInfo.STATE_FINISH)) {
                if (mDownloadTask == null) {
                    mDownloadTask = new DownloadTask(context, nItemIndex);
                }

                // BeginDown returns at once because the transfer runs on its own thread, so the
                // running event is posted straight after the flags are set.
                Constant.CarRecordContant.mVideoInfo.get(nItemIndex).isRunning = true;
                Constant.CarRecordContant.mVideoInfo.get(nItemIndex).setstate(VideoInfo.STATE_PROGRES);
                mDownloadTask.BeginDown();
                EventBus.getDefault().post(new BusEvent("isRunning"));
            }

        } catch (Exception e) {
        }
    }

    /**
     * Does nothing unless this instance already has a DownloadTask. Past the state check, it marks
     * the entry at i paused, not running and present locally, then posts isNotRunning. The method
     * is declared to throw Exception, so an index outside the list reaches the caller, unlike in
     * DownloadFile.
     */
    public void PauseDown(final int i) throws Exception {
        if (mDownloadTask != null) {
            if (Constant.CarRecordContant.mVideoInfo.get(i).getstate() != STATE_FINISH) {
                Constant.CarRecordContant.mVideoInfo.get(i).isRunning = false;
                Constant.CarRecordContant.mVideoInfo.get(i).setstate(VideoInfo.STATE_PAUSE);
                Constant.CarRecordContant.mVideoInfo.get(i).setbExistLocal(true);
                EventBus.getDefault().post(new BusEvent("isNotRunning"));
            }
        }
    }

    public interface OnChangeListenner {
        void onChange(String strFileShortName, VideoInfo info, String location);
    }

    /**
     * Inner class bound to its VideoInfo that holds the context and the list index it downloads.
     * Each BeginDown call starts a fresh thread.
     */
    public class DownloadTask {

        private Context context;
        private VideoInfo app;
        private volatile boolean running = true;
        int nItemIndex = 0;

        public DownloadTask(final Context context, final int nIndex) {
            this.context = context;
            nItemIndex = nIndex;
        }

        public void BeginDown() {
            new Thread() {
                @Override
                public void run() {
                    try {
                        // The entry is looked up when the thread runs, so the download uses
                        // whatever object sits at nItemIndex at that moment. Exceptions from the
                        // download are swallowed.
                        CustomerHttpClient.download(context, Constant.CarRecordContant.mVideoInfo.get(nItemIndex), new CustomerHttpClient.DownLoadTaskCallBack() {
                            @Override
                            public void onFailNoSpace() {
                                EventBus.getDefault().post(new BusEvent("ENOSPC"));
                            }

                            @Override
                            public void onProgressUpdate(final Integer values) {
                                final int percent = values;
                                // Values of zero or below are dropped. Otherwise the message is
                                // persent:<percent>:<index>, so 45 at index 3 gives persent:45:3.
                                // It is posted, after a call to MeHomeService.setNotiType, for
                                // every positive value, including any above 100.
                                if (percent > 0) {
                                    final String strPercent = String.valueOf(percent);
                                    final String strIndex = String.valueOf(nItemIndex);
                                    String strSend = "persent:" + strPercent + ":" + strIndex;
                                    if (percent <= 100) {
                                        if (percent == 100) {
                                            // At exactly 100, the index is checked against the
                                            // current list size before use, since the list may
                                            // have changed while the download ran. The entry is
                                            // then marked finished and unchecked.
                                            if (Integer.valueOf(strIndex) < Constant.CarRecordContant.mVideoInfo.size()) {
                                                Constant.CarRecordContant.mVideoInfo.get(Integer.valueOf(strIndex)).setstate(VideoInfo.STATE_FINISH);
                                                Constant.CarRecordContant.mVideoInfo.get(Integer.valueOf(strIndex)).setCheckBox(false);

                                                //更正路径及文件名
                                                final String strVideoPath = Constant.CarRecordContant.mVideoInfo.get(Integer.valueOf(strIndex)).getstrLocalPath();
                                                final String strVideoPathtmp = strVideoPath + ".tmp";
                                                final File fVideoPath = new File(strVideoPath);
                                                final File fVideoPathtmp = new File(strVideoPathtmp);
                                                // The finished data is still under the .tmp name.
                                                // Renaming it gives the final path that DownloadFile
                                                // checks, and only a successful rename starts the
                                                // media scan. A failed rename is only logged,
                                                // leaving the .tmp file in place.
                                                if (fVideoPathtmp.exists()) {
                                                    boolean isSuc = fVideoPathtmp.renameTo(fVideoPath);
                                                    if (isSuc) {
                                                        Log.d("rename", "成功");
                                                        scanFile(strVideoPath, context);
                                                    } else {
                                                        Log.d("rename", "失败！");
                                                    }
                                                }

                                            }

                                        }
                                    }
                                    MeHomeService.setNotiType();
                                    EventBus.getDefault().post(new BusEvent(strSend));

                                }
                            }
                        });
                    } catch (Exception e) {
                    }
                }
            }.start();

        }

        /**
         * Asks the Android media scanner to index the finished file so media apps can list it. The
         * completion callback only logs, and exceptions are swallowed.
         */
        private void scanFile(final String path, final Context mContext) {
            try {
                MediaScannerConnection.scanFile(mContext, new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {

                    @Override
                    public void onScanCompleted(final String path, final Uri uri) {
                        Log.i("TAG", "Finished scanning " + path);
                    }
                });
            } catch (Exception e) {
            }
        }

    }

}
