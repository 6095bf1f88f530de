/*
 * Background thread that downloads a list of camera images, one by one, from the device at
 * VLCApplication's IP into the local image folder, posting progress and completion events on
 * EventBus. Each file is written as name.tmp and renamed once complete. The folder is then
 * rescanned so new .JPG files are inserted into the album database through IAlbumDataHelper, and a
 * refreshed, sorted image list is broadcast. A StopSyncing AlbumDeleteEvent ends the loop after
 * the current file.
 */
package com.lanbetro.tv.Carcam.framework.net.task;

import android.util.Log;

import com.lanbetro.tv.Carcam.common.AlbumDeleteEvent;
import com.lanbetro.tv.Carcam.common.bean.NoteAlbum;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.FileUtils;
import com.lanbetro.tv.Carcam.common.utils.SomeUtils;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.framework.presenter.model.IAlbumDataHelper;
import com.lanbetro.tv.Carcam.framework.presenter.model.MachineBitmap;
import com.lanbetro.tv.Carcam.framework.presenter.model.NewFirmwareImagejson;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.videolan.libvlc.VLCApplication;

public class thread_only_image extends Thread {
    private final String TAG = "thread_only_image";
    private List<NewFirmwareImagejson> ImageDownloadList;
    private IAlbumDataHelper adh;

    /**
     * Set by onEventMainThread and read by the download loop only between files, so a stop never
     * interrupts a file in progress.
     */
    private boolean Stop = false;

    public thread_only_image(List<NewFirmwareImagejson> ImageDownloadList, IAlbumDataHelper admh) {
        this.ImageDownloadList = ImageDownloadList;
        this.adh = admh;
        // Registering in the constructor lets a stop request arrive before or during run.
        EventBus.getDefault().register(this);
    }

    public void onEventMainThread(AlbumDeleteEvent event) {
        String TAG = event.getTAG();
        // Other tags on this event type are ignored; the tag match is case-insensitive.
        if (TAG.equalsIgnoreCase("StopSyncing")) {
            Stop = true;
        }
    }

    /**
     * 扫描Image文件 ，将来源于相机设备的照片入库
     */
    private void SearchImageOnSD() {
        // If the folder is missing it is created and, being empty, yields nothing to scan; the
        // method returns early only when creation fails.
        String filePath = Constant.z_constant.Image_New_sd_path;
        File file = new File(filePath);
        if (!file.exists()) {
            boolean CreatFileResult = file.mkdirs();
            Log.e(TAG, "file is not exist");
            if (!CreatFileResult) {
                return;
            }
        }
        File[] files = file.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                // The suffix match is case-sensitive, so .jpg files and in-progress .tmp files are
                // left out of the scan.
                return filename.endsWith(".JPG");
            }
        });
        if (files == null || files.length == 0) {
            return;
        }
        for (File image : files) {
            // Every completed download rescans the whole folder, so this existence check is what
            // keeps an image from being inserted twice.
            if (!adh.ImageExistOnDatabase(image.getAbsolutePath())) {
                adh.insertOneImage(image.getAbsolutePath(), StringUtil.getDateFromImagePath(image.getName()));
            }
        }
    }

    @Override
    public void run() {
        super.run();
        // Sorts the caller's list in place using NewFirmwareImagejson's own ordering.
        Collections.sort(ImageDownloadList, new Comparator<NewFirmwareImagejson>() {
            @Override
            public int compare(NewFirmwareImagejson lhs, NewFirmwareImagejson rhs) {
                return lhs.compareTo(rhs);
            }
        });
        // One NoteAlbum instance is reused: its index is updated and it is reposted for each file,
        // then retagged Complete, so subscribers receive the same object every time.
        NoteAlbum message = new NoteAlbum();
        message.setTag("Downloading");
        message.setSum(ImageDownloadList.size());

        for (int j = 0; j < ImageDownloadList.size(); j++) {
            // The index is 1-based: with three images the posts carry 1 of 3, 2 of 3 and 3 of 3.
            message.setIndex(j+1);
            EventBus.getDefault().post(message);
            NewFirmwareImagejson bean = ImageDownloadList.get(j);
            Log.e(TAG, "下载图片 ： " + bean.getFileName());
                String current_url = "http://" + VLCApplication.getInstrance().ip + "/" + bean.getJpgfolder() + "/" + bean.getFileName();
                // The .tmp suffix lets downloadImage rename the file to its real name only after
                // all bytes are written, which keeps partial files out of the .JPG scan.
                boolean result = downloadImage(current_url, Constant.z_constant.Image_New_sd_path, bean.getFileName()+".tmp");
                Log.e(TAG, bean.getFileName() + "下载结果 : " + result);
                // Only successful downloads are recorded; skipped or failed files are not.
                if (result) {
                    adh.recordImageDownloaded(bean.getFileName());
                }
            if (Stop)
                break;
        }
        // Complete is posted whether the loop finished or was stopped early.
        message.setTag("Complete");
        EventBus.getDefault().post(message);
    }

    /**
     * Compares canonical paths, so a name whose .. parts or symbolic links resolve outside dir is
     * rejected. The trailing separator stops a sibling such as /img2 from matching the base /img.
     * An IOException counts as outside.
     */
    private boolean isInsideFolder(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.startsWith(prefix);
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            return false;
        }
    }

    private boolean downloadImage(String targetUrl, String targetFilePath, String fileName) {
        boolean result = false;
        Log.e(TAG, "正在下载:" + targetUrl);
        // Names containing a parenthesis are skipped before any file is created.
        if (fileName.contains("(")) {
            Log.e(TAG, "视频名字有括号，跳过不下");
            return false;
        }
        File desDir = new File(targetFilePath);
        if (!desDir.exists()) {
            boolean mkdirs = desDir.mkdirs();
            // A failed mkdirs is only logged; opening the file below then fails and the method
            // returns false.
            if (!mkdirs) {
                Log.e(TAG, "创建目录失败");
            }
        }
        RandomAccessFile randomAccessFile = null;
        File file = new File(targetFilePath, fileName);
        if (!isInsideFolder(desDir, file)) {
            Log.e(TAG, "文件名无效，跳过不下 : " + fileName);
            return false;
        }
        // If a directory has the target name, it is deleted and an empty file created in its
        // place; File.delete only removes an empty directory.
        if (file.isDirectory()) {
            file.delete();
            try {
                file.createNewFile();
            } catch (IOException e) {
                Log.e(TAG, e.toString());
                e.printStackTrace();
            }
        }
        try {
            // Mode rw creates the file if it is absent; if opening fails, nothing is fetched.
            randomAccessFile = new RandomAccessFile(targetFilePath + File.separator + fileName, "rw");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "RandomFile : " + e.toString());
            return false;
        }
        int downLoadedSize = 0;
        InputStream is = null;
        try {
            URL url = new URL(targetUrl);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            // Allows 2 s to connect and 5 s between reads. A longer stall throws into the catch
            // below, which deletes the partial file.
            con.setConnectTimeout(2 * 1000);
            con.setReadTimeout(5 * 1000);
            int responseCode = con.getResponseCode();
            Log.e(TAG, responseCode + "状态码");
            is = con.getInputStream();
            byte[] buffer = new byte[5 * 1024];
            int len;
            int PackageSize = 1;
            Map<String, List<String>> headFields = con.getHeaderFields();
            // PackageSize stays 1 when this header is absent, so progress then reports bytes read
            // over a sum of 1.
            List<String> packageSizes = headFields.get("content-Length");
            if (packageSizes != null && !packageSizes.isEmpty()) {
                PackageSize = Integer.parseInt(packageSizes.get(0));
            }
            // Posts one progress event per read of at most 5120 bytes, with the index holding
            // cumulative bytes. For a 20480-byte file the last event carries index 20480 and sum
            // 20480.
            while ((len = is.read(buffer)) != -1) {
                randomAccessFile.write(buffer, 0, len);
                downLoadedSize += len;
                NoteAlbum message = new NoteAlbum("update_one_time");
                message.setIndex(downLoadedSize);
                message.setSum(PackageSize);
                EventBus.getDefault().post(message);
            }
            if (fileName.endsWith(".tmp")) {
                String absolutePath = file.getAbsolutePath();
                // Cuts at the first .tmp in the absolute path, so IMG1.JPG.tmp becomes IMG1.JPG
                // and is picked up by the .JPG scan.
                int TmpOuter = absolutePath.indexOf(".tmp");
                String out = absolutePath.substring(0, TmpOuter);
                FileUtils.renameToNewFile(absolutePath, out);
            }
            // After each file, the rescan adds the new image to the database, and the re-read,
            // sorted list is posted so views can update during the sync.
            SearchImageOnSD();     //一个照片下载完成 
            AlbumDeleteEvent deleteEvent = new AlbumDeleteEvent("RefreshWhileDownloading");
            List<MachineBitmap> list = adh.extractImageDataFromDatabase();
            SomeUtils.sequenceMediaList(list);
            deleteEvent.setImageList(list);
            EventBus.getDefault().post(deleteEvent);
            result = true;
        } catch (Exception e) {
            Log.e(TAG, "url错误" + e.toString());
            // Any failure after opening, such as a bad URL, a timeout or an error status that
            // makes getInputStream throw, deletes the partial file and returns false.
            SomeUtils.deleteFile(file.getAbsolutePath());
            return false;
        } finally {
            try {
                // randomAccessFile is non-null here, because a failed open has already returned.
                randomAccessFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
        return result;
    }
}
