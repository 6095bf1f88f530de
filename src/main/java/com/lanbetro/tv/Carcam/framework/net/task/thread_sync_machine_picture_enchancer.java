/*
 * Downloads images and then videos from the camera over HTTP into local folders, and reports
 * progress on the EventBus. The constructor builds two base URLs from the application's ip and the
 * map's "folder" and "mp4Folder" entries, and registers this object for bus events. run() walks
 * the "fileNameList" set and then the "mp4FileNameList" set, calls download() for each name, and
 * posts a fresh NoteAlbum after each success. A "VideoDownloadStart" or "PlayLiveStart" event sets
 * a flag that both loops check before each file. When run() ends it posts a "complete" message
 * with the failure count and unregisters.
 */
package com.lanbetro.tv.Carcam.framework.net.task;

import android.util.Log;

import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.bean.NoteAlbum;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.FileUtils;
import com.lanbetro.tv.Carcam.common.utils.SomeUtils;
import com.lanbetro.tv.Carcam.framework.presenter.model.IAlbumDataHelper;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.videolan.libvlc.VLCApplication;

public class thread_sync_machine_picture_enchancer extends Thread {
    private HashMap<String, Object> map;
    private static final String TAG = "thread_sync_machine_picture_enchancer";
    private String DownloadUrlImgRaw = null;
    private String DownloadUrlMp4Raw = null;
    private String imgFilePath = Constant.SDPath.Image_Old_sd_path;
    private String mp4FilePath = Constant.z_constant.Mp4_New_Gesture_path;
    private IAlbumDataHelper adh;
    List<String> NodownloadImageList;
    List<String> NodownloadMp4List;
    private NoteAlbum message;
    private boolean EnteringLive = false;

    public thread_sync_machine_picture_enchancer(HashMap<String, Object> map, IAlbumDataHelper amdh) {
        if (map != null) {
            this.map = map;
            this.DownloadUrlImgRaw = "http://" + VLCApplication.getInstrance().ip + "/" + (map.get("folder") == null ? "" : map.get("folder")) + "/";
            this.DownloadUrlMp4Raw = "http://" + VLCApplication.getInstrance().ip + "/" + (map.get("mp4Folder") == null ? "" : map.get("mp4Folder")) + "/";
            this.adh = amdh;
        }
        // Registers on the EventBus so live-view events can stop the loops; run() unregisters it
        // when it ends.
        EventBus.getDefault().register(this);
        message = new NoteAlbum();
        NodownloadImageList = new ArrayList<>();
        NodownloadMp4List = new ArrayList<>();
    }

    /**
     * EventBus calls this on the main thread for every BusEvent. Both recognised texts only set
     * EnteringLive, so a file that is already downloading still finishes, and only the next file
     * is skipped.
     */
    public void onEventMainThread(BusEvent event) {
        if (event.getText().equalsIgnoreCase("VideoDownloadStart")) {
            Log.e(TAG, "接受到eventBus消息::暂停下载");
            EnteringLive = true;
        } else if (event.getText().equalsIgnoreCase("PlayLiveStart")) {
            EnteringLive = true;
            Log.e(TAG, "接受到eventBus消息::暂停下载");
        }
    }

    /**
     * Each post gets a new NoteAlbum, so subscribers never see a posted message change.
     */
    @Override
    public void run() {
        // The thread was built without a Runnable target, so this call does nothing.
        super.run();

        // These are unchecked casts: each entry must be a HashSet<String> or absent. A null set
        // skips that whole phase.
        HashSet<String> list = (HashSet<String>) map.get("fileNameList");
        HashSet<String> mp4list = (HashSet<String>) map.get("mp4FileNameList");
        String imgFileName = null;
        String mp4FileName = null;
        boolean ifDownloadSuccess = false;
        // 图片下载
        if (list != null) {
            int sum = list.size();
            int index = 0;
            Log.e(TAG, "开始循环下载图片 : " + sum);
            for (String filePath : list) {
                if (EnteringLive)
                    break;
                imgFileName = filePath;
                String targetUrl = DownloadUrlImgRaw + imgFileName;
                // Images the album helper already knows are skipped and do not advance index, so
                // the last posted index can stay below sum. New images are saved under a ".tmp"
                // name and renamed only after a full download, so a partial file never carries the
                // final name.
                if (!adh.ifImageExistInDataBaseByName(imgFileName)) {
                    ifDownloadSuccess = download(targetUrl, imgFilePath, imgFileName + ".tmp");
                } else {
                    Log.e(TAG, "图片已经在数据库就中，跳过去");
                    continue;
                }
                if (ifDownloadSuccess) {
                    FileUtils.renameToNewFile(imgFilePath + "/" + imgFileName + ".tmp", imgFilePath + "/" + imgFileName);
//                    更新通知总数量
                    message = new NoteAlbum();
                    // sum covers both phases, while index restarts in each one. For example, with
                    // 3 images and 2 videos every message carries sum 5, but the image phase posts
                    // index 1..3 and the video phase posts 1..2.
                    message.setSum((mp4list != null ? mp4list.size() : 0) + sum);
                    message.setTag("refresh_Downloading");
                    message.setDownloadFileName(ifDownloadSuccess ? imgFileName : null);
                    message.setIndex(++index);
                    EventBus.getDefault().post(message);
                } else {
                    // Failed names are kept only so that the final message can report how many
                    // failed.
                    NodownloadImageList.add(imgFileName);
                }
                ifDownloadSuccess = false;
            }
        }

        ifDownloadSuccess = false;
        // 视频下载
        if (mp4list != null) {
            int sum = mp4list.size();
            int index = 0;
            Log.e(TAG, "开始循环下载视频 : " + sum);
            for (String filePath : mp4list) {
                if (EnteringLive)
                    break;
                mp4FileName = filePath;
                String targetUrl = DownloadUrlMp4Raw + mp4FileName;
                // Videos are written straight under their final name, with no temporary file and
                // no database check.
                ifDownloadSuccess = download(targetUrl, mp4FilePath, mp4FileName);
                if (ifDownloadSuccess) {
//                    更新通知总数量
                    message = new NoteAlbum();
                    if (list != null) {
                        message.setSum(list.size() + sum);
                    } else {
                        message.setSum(sum);
                    }

                    message.setTag("downloading_mp4");
                    message.setDownloadFileName(ifDownloadSuccess ? mp4FileName : null);
                    message.setIndex(++index);
                    EventBus.getDefault().post(message);
                } else {
                    NodownloadMp4List.add(mp4FileName);
                }
                ifDownloadSuccess = false;
            }
        }
        Log.e(TAG, "多媒体总共下载结束 :" + NodownloadImageList.size() + "个图片下载失败 : " + NodownloadMp4List.size() + "个视频下载失败");
        Log.e(TAG, "图片视频下载完毕");
        // This is posted even after an early break. The fail count covers only files that were
        // attempted and failed, not files skipped by the break or already in the database.
        message = new NoteAlbum();
        message.setTag("complete");
        message.setDownloadFailCount(NodownloadImageList.size() + NodownloadMp4List.size());
        EventBus.getDefault().post(message);
        EventBus.getDefault().unregister(this);
    }

    /**
     * filePath is the full URL, and the body is copied into savePath/key. Returns true only when
     * the whole body has been copied. Names that contain "(" or that resolve outside savePath are
     * rejected before any connection is made.
     */
    private boolean download(String filePath, String savePath, String key) {

        URL url = null;

        Log.e(TAG, "正在下载:" + filePath);
        if (key.contains("(")) {
            Log.e(TAG, "视频名字有括号，跳过不下");
            return false;
        }

        File file = new File(savePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        // Names such as "../x" are caught here, because isInsideFolder compares canonical paths.
        File mFile = new File(savePath, key);
        if (!isInsideFolder(file, mFile)) {
            Log.e(TAG, "文件名无效，跳过不下:" + key);
            return false;
        }
        // If a directory already holds the target name, it is replaced with an empty file so that
        // FileOutputStream can open it.
        if (mFile.isDirectory()) {
            mFile.delete();
            try {
                mFile.createNewFile();
            } catch (IOException e) {
                Log.e(TAG, e.toString());
                e.printStackTrace();
            }
        }

        InputStream inStream = null;
        OutputStream outStream = null;
        try {
            url = new URL(filePath);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
//            设置连接超时为2秒
            conn.setConnectTimeout(2000);
//            设置超时读取
            conn.setReadTimeout(5000);
//            获取请求后的状态
            int code = conn.getResponseCode();
            Log.e(TAG, code + "异常");
//                输入流
            inStream = conn.getInputStream();
            // A 5 KB buffer is used, and the stream is flushed after every chunk.
            byte[] buffer = new byte[1024 * 5];
            int len;
//                输出流
            outStream = new FileOutputStream(mFile);
//                读文件
            while ((len = inStream.read(buffer)) != -1) {
//                    写文件
                outStream.write(buffer, 0, len);
                outStream.flush();
            }

            return true;
        } catch (MalformedURLException e) {
            Log.e(TAG, "url错误" + e.toString());
            e.printStackTrace();
            // The partial file is removed, and control falls through to the final return false.
            SomeUtils.deleteFile(mFile.getAbsolutePath());
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            e.printStackTrace();
            // An out-of-space error is also broadcast as an "ENOSPC" BusEvent. The partial file is
            // deleted in either case.
            if (e.getMessage() != null && e.getMessage().contains("ENOSPC")) {
                EventBus.getDefault().post(new BusEvent("ENOSPC"));
            }
            SomeUtils.deleteFile(mFile.getAbsolutePath());
            return false;
        } finally {

            // This runs on success and on failure alike, so the "__ok" log appears either way, and
            // both streams are closed before the method returns.
            Log.e(TAG, key + "__ok");
            if (inStream != null)
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        return false;

    }

    /**
     * The separator is appended so that a sibling folder such as /s2 cannot match the prefix /s.
     * With folder /s, a child "a/../../b" resolves to /b and fails. Any IOException while
     * resolving the paths counts as outside.
     */
    private static boolean isInsideFolder(File folder, File child) {
        try {
            String base = folder.getCanonicalPath();
            String target = child.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            return false;
        }
    }
}
