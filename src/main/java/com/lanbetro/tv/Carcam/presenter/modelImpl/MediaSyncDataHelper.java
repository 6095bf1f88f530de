/*
 * Keeps SQLite records of which media files have already been downloaded and compares them with
 * what the device holds. Image names go in column mImage of mImagesTable and video names in column
 * mMP4 of mMP4Downloaded, both reached through one dataBaseImpl helper. filter removes
 * already-recorded names from the caller's sets, the record methods add rows, and deletion removes
 * a name from both tables. resetMachineImagesDB rebuilds the tables from the files under the
 * sdcard mehome folders, and checkImagesCountException reports when row counts and file counts
 * differ. Each method opens a database handle itself and closes it before returning.
 */
package com.lanbetro.tv.Carcam.presenter.modelImpl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lanbetro.tv.Carcam.presenter.model.IMediaSyncHelper;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;

public class MediaSyncDataHelper implements IMediaSyncHelper {
    private String TAG = "MediaSycn_database";
    /**
     * Created once per helper and used by every method, each of which asks it for its own readable
     * or writable handle.
     */
    private dataBaseImpl db = null;

    public MediaSyncDataHelper(Context ctx) {
        db = new dataBaseImpl(ctx);
    }

    /**
     * Expects HashSet values under fileNameList and mp4FileNameList; recorded names are removed
     * from those sets in place and the same sets are put back, so a set {a.jpg, b.jpg} with a.jpg
     * recorded comes back as {b.jpg}.
     */
    @Override
    public HashMap<String, Object> filter(HashMap<String, Object> map) {
        SQLiteDatabase sql = db.getReadableDatabase();
        Cursor cursor = sql.query("mImagesTable", null, null, null, null, null, null);
        HashSet<String> list = (HashSet<String>) map.get("fileNameList");
        Log.e(TAG, "开始过滤");
        while (cursor.moveToNext()) {
            String image = cursor.getString(cursor.getColumnIndex("mImage"));
            Log.e(TAG, image);
            if (list.contains(image)) {
                list.remove(image);
            }
        }
        map.put("fileNameList", list);
        Log.e(TAG, "图片过滤完毕");
        // Only the video pass is guarded: if it throws, the error is logged and the map is still
        // returned with the image set already filtered, and the finally closes the handle either
        // way.
        try {
            Cursor cursor_mp4 = sql.query("mMP4Downloaded", null, null, null, null, null, null);
            HashSet<String> mp4_list = (HashSet<String>) map.get("mp4FileNameList");
            while (cursor_mp4.moveToNext()) {
                String mp4 = cursor_mp4.getString(cursor_mp4.getColumnIndex("mMP4"));
                Log.e(TAG, mp4);
                if (mp4_list.contains(mp4)) {
                    mp4_list.remove(mp4);
                }
            }
            map.put("mp4FileNameList", mp4_list);
            Log.e(TAG, "mp4文件过滤完毕");
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        } finally {
            sql.close();
        }
        return map;
    }

    /**
     * Inserts one row per call without looking for an existing row, so recording a name twice
     * leaves two rows, and both count toward the total compared in checkImagesCountException.
     */
    @Override
    public void recordImagesDownloaded(String fileName) {
        SQLiteDatabase sql = db.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("mImage", fileName);
        sql.insert("mImagesTable", null, cv);
        sql.close();
        Log.e(TAG, "保存 记录 " + fileName);
    }

    /**
     * The name is deleted from both the image and the video table, so one call clears the record
     * whichever kind of file it was.
     */
    @Override
    public void deleteImagesDownloaded(String fileName) {
        SQLiteDatabase sql = db.getWritableDatabase();
        sql.delete("mImagesTable", "mImage=?", new String[]{fileName});
        sql.delete("mMP4Downloaded", "mMP4=?", new String[]{fileName});
        sql.close();
    }

    /**
     * Clears the image table, then re-inserts one row per file in the image folder through
     * recordImagesDownloaded, which opens and closes its own handle for each file.
     */
    @Override
    public void resetMachineImagesDB() {
        SQLiteDatabase sql = db.getWritableDatabase();
        sql.delete("mImagesTable", null, null);
        sql.close();
        String filePath = "/mnt/sdcard/mehome/img/";
        File file = new File(filePath);
        File[] images = file.listFiles();
        // The exists check runs before images is read, and a missing or empty image folder returns
        // here, so in those cases the video table is neither cleared nor rebuilt.
        if (!file.exists()) {
            Log.e(TAG, "文件删除了，数据库重置完成");
            return;
        }
        if (images.length == 0) {
            Log.e(TAG, "图片数量是0");
            return;
        }
        for (File f : images) {
            this.recordImagesDownloaded(f.getName());
        }
        Log.e(TAG, "图片数据库重置完成");

        // The video table is rebuilt the same way from the AlarmVedio folder, but here a missing
        // or empty folder only logs and leaves the cleared table empty.
        SQLiteDatabase sql_mp4 = db.getWritableDatabase();
        sql_mp4.delete("mMP4Downloaded", null, null);
        sql_mp4.close();
        String mp4FilePath = "/mnt/sdcard/mehome/AlarmVedio";
        File mp4File = new File(mp4FilePath);
        File[] mp4s = mp4File.listFiles();
        if (!mp4File.exists()) {
            Log.e(TAG, "文件删除了，数据库重置完成");
        } else {
            if (mp4s.length == 0) {
                Log.e(TAG, "视频数量是0");
            } else {
                for (File f : mp4s) {
                    this.recordMp4Downloaded(f.getName());
                }
                Log.e(TAG, "视频数据库重置完成");
            }
        }
    }

    /**
     * Returns true as soon as a folder is missing or a count differs, and false only when both
     * tables match their folders; for example, 5 images on disk against 4 rows returns true
     * without checking videos. Every entry listFiles returns is counted, subfolders included.
     */
    @Override
    public boolean checkImagesCountException() {
        //true 检测到异常
        //false 没有检测到异常
        SQLiteDatabase sql = db.getReadableDatabase();
        Cursor cursor = sql.query("mImagesTable", null, null, null, null, null, null);
        int count = cursor.getCount();
        sql.close();
        String filePath = "/mnt/sdcard/mehome/img/";
        File file = new File(filePath);
        if (!file.exists()) {
            return true;
        } else {
            File[] images = file.listFiles();
            if (images.length != count) {
                Log.e(TAG, "图片数量异常" + images.length + " : " + count);
                return true;
            } else {
                Log.e(TAG, "图片数量正常 ：" + images.length + " : " + count);
                SQLiteDatabase sql_mp4 = db.getReadableDatabase();
                Cursor cursor_mp4 = sql_mp4.query("mMP4Downloaded", null, null, null, null, null, null);
                int count_mp4 = cursor_mp4.getCount();
                sql_mp4.close();
                String mp4FilePath = "/mnt/sdcard/mehome/AlarmVedio";
                File mp4File = new File(mp4FilePath);
                if (!mp4File.exists()) {
                    return true;
                } else {
                    File[] mp4s = mp4File.listFiles();
                    if (count_mp4 != mp4s.length) {
                        Log.e(TAG, "视频数量 异常：" + mp4s.length + " : " + count_mp4);
                        return true;
                    } else {
                        Log.e(TAG, "视频数量正常 ：" + mp4s.length + " : " + count_mp4);
                        return false;
                    }
                }
            }
        }
    }

    @Override
    public void recordMp4Downloaded(String fileName) {
        // The whole insert is guarded, so a failure is only logged and the caller carries on as if
        // the row had been written.
        try {
            SQLiteDatabase sql = db.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("mMP4", fileName);
            sql.insert("mMP4Downloaded", null, cv);
            sql.close();
            Log.e(TAG, "保存 视频记录 " + fileName);
        } catch (Exception e) {
            Log.e(TAG, "保存mp4出错");
            Log.e(TAG, e.toString());
        }

    }
}
