/*
 * Stores and reads album media records in an SQLite database reached through AlbumDataBaseImpl.
 * Still images go in iTable. Videos go in gTable, eTable, cTable, mTable and smTable, each row
 * holding a path, a related path and a date. Downloaded image names go in diTable. Every method
 * builds its own helper and database from the shared Context, does its one task, and closes both
 * before returning, so no connection outlives a call and calls need no set order. Insert and
 * delete methods change the tables. The extract methods turn rows into MachineBitmap items,
 * keeping only rows whose file still exists on storage. The exist checks look rows up by path or
 * by name.
 */
package com.lanbetro.tv.Carcam.framework.presenter.modelImpl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lanbetro.tv.Carcam.common.bean.ImageSdBean;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.SomeUtils;
import com.lanbetro.tv.Carcam.framework.presenter.model.IAlbumDataHelper;
import com.lanbetro.tv.Carcam.framework.presenter.model.MachineBitmap;

import java.util.ArrayList;
import java.util.List;

public class AlbumMatchingDataHelper implements IAlbumDataHelper {

    private String TAG = "AlbumMatchingDataHelper";
    /**
     * The Context is the only state kept; each call makes a new AlbumDataBaseImpl from it, so the
     * object holds no open database between calls.
     */
    private Context ctx;

    public AlbumMatchingDataHelper(Context ctx) {
        this.ctx = ctx;
    }

    @Override
    public void insertOneImage(String path, String date) {

        // getWritableDatabase runs before the try, so a failure to open the database goes to the
        // caller instead of being logged.
        AlbumDataBaseImpl db = new AlbumDataBaseImpl(ctx);
        SQLiteDatabase sql = db.getWritableDatabase();
        try {

            ContentValues cv = new ContentValues();
            cv.put("path", path);
            cv.put("date", date);
            // SQLiteDatabase.insert reports failure by returning -1 rather than throwing, so a
            // rejected row never reaches the catch, and the log line after it runs whether or not
            // the row was stored.
            sql.insert("iTable", null, cv);

            Log.e(TAG, "数据库插入图片成功");

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        } finally {
            sql.close();
            db.close();
        }
    }

    @Override
    public void insertOneGesture(String path, String relatedPath, String date) {

        AlbumDataBaseImpl db = new AlbumDataBaseImpl(ctx);
        SQLiteDatabase sql = db.getWritableDatabase();
        try {

            String selection = "path=?";
            // This lookup only decides whether a delete is needed first; moveToNext is true when
            // at least one row has the path.
            Cursor cursor = sql.query("gTable", new String[]{"path"}, selection, new String[]{path}, null, null, null);
            boolean result = cursor.moveToNext();
            cursor.close();

            if (result) {
                Log.e(TAG, "检测到视频已存在，删除");
                // Removing every row with this path before writing means a repeated call for the
                // same video leaves a single row carrying the newest relatedPath and date, not a
                // duplicate.
                sql.delete("gTable", "path=?", new String[]{path});
            }

            ContentValues cv = new ContentValues();
            cv.put("path", path);
            cv.put("relatedPath", relatedPath);
            cv.put("date", date);

            // replace returns the new row id, or -1 on error; on -1 a plain insert is tried with
            // the same values, and the two log lines tell which branch ran.
            if (sql.replace("gTable", null, cv) == -1) {

                sql.insert("gTable", null, cv);
                Log.e(TAG, "插入手势::" + path + " : " + relatedPath + " : " + date);

            } else {

                Log.e(TAG, "更新手势::" + path + " : " + relatedPath + " : " + date);
            }

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        } finally {
            sql.close();
            db.close();
        }
    }

    @Override
    public void insertOneException(String path, String relatedPath, String date) {


        AlbumDataBaseImpl db = new AlbumDataBaseImpl(ctx);
        SQLiteDatabase sql = db.getWritableDatabase();
        try {
            ContentValues cv = new ContentValues();
            cv.put("path", path);
            cv.put("relatedPath", relatedPath);
            cv.put("date", date);
            // No earlier row is removed here, unlike the gesture insert, so two calls with one
            // path store two rows, and both come back from extractExceptionDataFromDatabase while
            // the file exists.
            sql.insert("eTable", null, cv);
            Log.e(TAG, "插入异常::" + path + " : " + relatedPath + " : " + date);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        } finally {
            sql.close();
            db.close();

        }
    }

    @Override
    public void insertOneCommon(String path, String relatedPath, String date) {

        AlbumDataBaseImpl db = new AlbumDataBaseImpl(ctx);
        SQLiteDatabase sql = db.getWritableDatabase();

        try {
            ContentValues cv = new ContentValues();
            cv.put("path", path);
            cv.put("relatedPath", relatedPath);
            cv.put("date", date);
            // Same pattern as the exception insert, into cTable; repeated paths are stored again
            // rather than replaced.
            sql.insert("cTable", null, cv);
            Log.e(TAG, "插入循环::" + path + " : " + relatedPath + " : " + date);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        } finally {
            sql.close();
            db.close();
        }
    }

    @Override
    public void insertOneMonitor(String path, String relatedPath, String date) {

        AlbumDataBaseImpl db = new AlbumDataBaseImpl(ctx);
        SQLiteDatabase sql = db.getWritableDatabase();
        try {
            ContentValues cv = new ContentValues();
            cv.put("path", path);
            cv.put("relatedPath", relatedPath);
            cv.put("date", date);
            // Same pattern, into mTable; rows read back by extractMonitorDataFromDatabase.
            sql.insert("mTable", null, cv);
            Log.e(TAG, "插入循环::" + path + " : " + relatedPath + " : " + date);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        } finally {
            sql.close();
            db.close();
        }
    }

    @Override
    public void insertOneSecondaryCamera(String path, String relatedPath, String date) {

        AlbumDataBaseImpl db = new AlbumDataBaseImpl(ctx);
        SQLiteDatabase sql = db.getWritableDatabase();
        try {
            ContentValues cv = new ContentValues();
            cv.put("path", path);
            cv.put("relatedPath", relatedPath);
            cv.put("date", date);
            // Same pattern, into smTable; rows read back by
            // extractSecondaryCameraDataFromDatabase.
            sql.insert("smTable", null, cv);
            Log.e(TAG, "插入循环::" + path + " : " + relatedPath + " : " + date);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        } finally {
            sql.close();
            db.close();
        }
    }

    @Override
    public boolean GestureVideosExistOnDatabase(String path) {

        AlbumDataBaseImpl db = new AlbumDataBaseImpl(ctx);
        SQLiteDatabase sql = db.getReadableDatabase();
        Cursor cursor = null;

        try {
            String selection = "path=?";
            cursor = sql.query("gTable", new String[]{"path"}, selection, new String[]{path}, null, null, null);
            // The return value is fixed before finally runs, and finally still closes the cursor,
            // database and helper; false is reached only when the query throws.
            return cursor.moveToNext();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
            sql.close();
            db.close();
        }

        return false;
    }

    @Override
    public boolean ImageExistOnDatabase(String path) {

        // Starting at false means a failed query reports the image as absent.
        boolean result = false;

        AlbumDataBaseImpl db = new AlbumDataBaseImpl(ctx);
        SQLiteDatabase sql = db.getReadableDatabase();
        Cursor cursor = null;

        try {
            String selection = "path=?";
            cursor = sql.query("iTable", new String[]{"path"}, selection, new String[]{path}, null, null, null);
            result = cursor.moveToNext();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
            sql.close();
            db.close();
        }

        return result;
    }

    @Override
    public List<MachineBitmap> extractImageDataFromDatabase() {

        AlbumDataBaseImpl db = new AlbumDataBaseImpl(ctx);
        SQLiteDatabase sql = null;
        Cursor cursor = null;

        List<MachineBitmap> list = new ArrayList<>();
        try {

            sql = db.getReadableDatabase();
            // No selection or orderBy is given, so every row and column is read in whatever order
            // SQLite returns them.
            cursor = sql.query("iTable", null, null, null, null, null, null);

            int id = 0;
            while (cursor.moveToNext()) {

                String path = cursor.getString(cursor.getColumnIndex("path"));

                // A row whose file is gone is skipped but left in the table; only the returned
                // list leaves it out.
                if (SomeUtils.ifFileExist(path)) {

                    MachineBitmap bean = new MachineBitmap();
                    bean.setFilePath(path);
                    bean.setId(id);

                    list.add(bean);
                    // id counts only kept rows, so ids match positions in the returned list: rows
                    // for a.jpg (present), b.jpg (missing), c.jpg (present) give a.jpg id 0 and
                    // c.jpg id 1.
                    id++;
                }
            }

        } catch (Exception e) {
            // An exception partway through ends the loop, but the items built before it are still
            // returned, so the caller may get a partial list rather than an error.
            Log.e(TAG, e.toString());
        } finally {
            if (sql != null)
                sql.close();
            if (cursor != null)
                cursor.close();
            db.close();
        }

        return list;
    }

    @Override
    public List<MachineBitmap> extractGestureDataFromDatabase() {

        AlbumDataBaseImpl db = new AlbumDataBaseImpl(ctx);
        List<MachineBitmap> list = new ArrayList<>();
        SQLiteDatabase sql = null;
        Cursor cursor = null;

        try {

            sql = db.getReadableDatabase();
            cursor = sql.query("gTable", null, null, null, null, null, null);
            int id = 0;

            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex("path"));

                if (SomeUtils.ifFileExist(path)) {
                    // relatedPath is read only for rows whose file exists.
                    String relatedPath = cursor.getString(cursor.getColumnIndex("relatedPath"));

                    MachineBitmap bean = new MachineBitmap();
                    bean.setFilePath(path);
                    bean.setRelatedPath(relatedPath);
                    bean.setId(id);
                    // Type 1 marks items from gTable; the other extract methods set 2 for eTable,
                    // 0 for cTable, 3 for mTable and 4 for smTable.
                    bean.setVideoType(1);
                    list.add(bean);
                    id++;
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "extractGestureDataFromDatabase : " + e.toString());
        } finally {

            if (sql != null)
                sql.close();
            if (cursor != null)
                cursor.close();

            db.close();

        }

        return list;
    }

    @Override
    public List<MachineBitmap> extractExceptionDataFromDatabase() {

        AlbumDataBaseImpl db = new AlbumDataBaseImpl(ctx);
        // Here the database is opened before the try, so an open failure reaches the caller; setId
        // is never called on these items, unlike the image and gesture lists.
        SQLiteDatabase sql = db.getReadableDatabase();
        List<MachineBitmap> list = new ArrayList<>();
        Cursor cursor = null;

        try {
            cursor = sql.query("eTable", null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex("path"));
                if (SomeUtils.ifFileExist(path)) {
                    String relatedPath = cursor.getString(cursor.getColumnIndex("relatedPath"));

                    MachineBitmap bean = new MachineBitmap();
                    bean.setFilePath(path);
                    bean.setRelatedPath(relatedPath);
                    bean.setVideoType(2);
                    list.add(bean);
                }
            }

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        } finally {

            if (cursor != null)
                cursor.close();

            sql.close();

            db.close();
        }

        return list;
    }

    @Override
    public List<MachineBitmap> extractCommonDataFromDatabase() {

        AlbumDataBaseImpl db = new AlbumDataBaseImpl(ctx);
        SQLiteDatabase sql = db.getReadableDatabase();
        List<MachineBitmap> list = new ArrayList<>();
        Cursor cursor = null;

        try {

            cursor = sql.query("cTable", null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex("path"));

                // Missing files are skipped with continue and each skipped path is logged under
                // its own tag; the filter matches the other extract methods.
                if (!SomeUtils.ifFileExist(path)) {
                    Log.d("zwh", "视频文件是否存在，不存在" + path);
                    continue;
                }

                String relatedPath = cursor.getString(cursor.getColumnIndex("relatedPath"));

                MachineBitmap bean = new MachineBitmap();
                bean.setFilePath(path);
                bean.setRelatedPath(relatedPath);
                bean.setVideoType(0);
                list.add(bean);
            }

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        } finally {

            if (cursor != null)
                cursor.close();

            sql.close();

            db.close();
        }

        return list;
    }

    @Override
    public List<MachineBitmap> extractMonitorDataFromDatabase() {

        AlbumDataBaseImpl db = new AlbumDataBaseImpl(ctx);
        SQLiteDatabase sql = db.getReadableDatabase();
        List<MachineBitmap> list = new ArrayList<>();
        Cursor cursor = null;

        try {

            cursor = sql.query("mTable", null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex("path"));
                if (SomeUtils.ifFileExist(path)) {
                    String relatedPath = cursor.getString(cursor.getColumnIndex("relatedPath"));

                    MachineBitmap bean = new MachineBitmap();
                    bean.setFilePath(path);
                    bean.setRelatedPath(relatedPath);
                    // Type 3 marks items read from mTable.
                    bean.setVideoType(3);
                    list.add(bean);
                }
            }

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        } finally {

            if (cursor != null)
                cursor.close();

            sql.close();

            db.close();
        }
        return list;
    }

    @Override
    public List<MachineBitmap> extractSecondaryCameraDataFromDatabase() {
        AlbumDataBaseImpl db = new AlbumDataBaseImpl(ctx);
        SQLiteDatabase sql = db.getReadableDatabase();
        List<MachineBitmap> list = new ArrayList<>();
        Cursor cursor = null;

        try {

            cursor = sql.query("smTable", null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex("path"));
                if (SomeUtils.ifFileExist(path)) {
                    String relatedPath = cursor.getString(cursor.getColumnIndex("relatedPath"));

                    MachineBitmap bean = new MachineBitmap();
                    bean.setFilePath(path);
                    bean.setRelatedPath(relatedPath);
                    // Type 4 marks items read from smTable.
                    bean.setVideoType(4);
                    list.add(bean);
                }
            }

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        } finally {

            if (null != cursor) {
                cursor.close();
            }

            sql.close();

            db.close();
        }
        return list;
    }

    @Override
    public void deleteImageBean(String path) {

        AlbumDataBaseImpl db = new AlbumDataBaseImpl(ctx);
        SQLiteDatabase sql = db.getWritableDatabase();
        try {
            // delete removes every row whose path matches exactly; a path with no row changes
            // nothing and raises no error.
            sql.delete("iTable", "path=?", new String[]{path});
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        } finally {
            sql.close();
            db.close();
        }
    }

    @Override
    public void deleteGestureVideo(String path) {

        AlbumDataBaseImpl db = new AlbumDataBaseImpl(ctx);
        SQLiteDatabase sql = db.getWritableDatabase();
        try {
            sql.delete("gTable", "path=?", new String[]{path});
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        } finally {
            sql.close();
            db.close();
        }
    }

    @Override
    public void deleteAlermVideo(String path) {

        AlbumDataBaseImpl db = new AlbumDataBaseImpl(ctx);
        SQLiteDatabase sql = db.getWritableDatabase();
        // This delete has no try, so an SQL error goes straight to the caller.
        sql.delete("eTable", "path=?", new String[]{path});
        sql.close();

        db.close();
    }

    @Override
    public boolean ExceptionVideosExistOnDatabase(String path, String table) {

        AlbumDataBaseImpl db = new AlbumDataBaseImpl(ctx);
        SQLiteDatabase sql = db.getReadableDatabase();

        String selection = "path=?";
        // table is passed as the table name, so it must name a table with a path column such as
        // eTable or gTable; an unknown name makes query throw to the caller.
        Cursor cursor = sql.query(table, new String[]{"path"}, selection, new String[]{path}, null, null, null);
        boolean result = cursor.moveToNext();

        cursor.close();
        sql.close();

        db.close();

        return result;
    }

    @Override
    public void recordImageDownloaded(String fileName) {

        AlbumDataBaseImpl db = new AlbumDataBaseImpl(ctx);
        SQLiteDatabase sql = db.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("name", fileName);
        // Names go to diTable, kept apart from the path rows in iTable, so ImageExistOnRecord
        // checks this record while ImageExistOnDatabase checks iTable.
        sql.insert("diTable", null, cv);
        sql.close();
        db.close();

        Log.e(TAG, "image downloaded recorded : " + fileName);
    }

    @Override
    public boolean ImageExistOnRecord(String fileName) {

        AlbumDataBaseImpl db = new AlbumDataBaseImpl(ctx);
        SQLiteDatabase sql = db.getReadableDatabase();

        String selection = "name=?";
        Cursor cursor = null;

        try {
            cursor = sql.query("diTable", new String[]{"name"}, selection, new String[]{fileName}, null, null, null);
            // Returns on the first match; finally still closes the cursor, database and helper
            // before the value reaches the caller.
            if (cursor.moveToNext()) {
                return true;
            }

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        } finally {
            if (null != cursor) {
                cursor.close();
            }

            if (null != sql) {
                sql.close();
            }

            db.close();
        }

        return false;
    }

    @Override
    public List<ImageSdBean> getImagesInByDate(String startDate, String completeDate) {

        AlbumDataBaseImpl db = new AlbumDataBaseImpl(ctx);
        // Both bounds are exclusive, so a row dated exactly startDate or completeDate is left out;
        // rows come back sorted by date ascending, and with no try any error goes to the caller.
        String selection = "date > ? AND date < ?";
        SQLiteDatabase sql = db.getReadableDatabase();
        Cursor cursor = sql.query("iTable", null, selection, new String[]{startDate, completeDate}, null, null, "date ASC");
        List<ImageSdBean> list = new ArrayList<>();
        while (cursor.moveToNext()) {

            ImageSdBean bean = new ImageSdBean();
            String path = cursor.getString(cursor.getColumnIndex("path"));
            String date = cursor.getString(cursor.getColumnIndex("date"));
            bean.setPath(path);
            bean.setDate(date);
            list.add(bean);
        }

        cursor.close();
        sql.close();
        db.close();

        return list;
    }

    @Override
    public boolean ifImageExistInDataBaseByName(String filename) {

        AlbumDataBaseImpl db = new AlbumDataBaseImpl(ctx);
        SQLiteDatabase sql = null;
        try {

            sql = db.getReadableDatabase();
            String selection = "path=?";

            // The image may be recorded under either storage directory, so two full paths are
            // built: for filename a.jpg the lookups are Image_Old_sd_path + "/a.jpg" and
            // Image_New_sd_path + "/a.jpg".
            String old_path = Constant.SDPath.Image_Old_sd_path + "/" + filename;
            String new_path = Constant.z_constant.Image_New_sd_path + "/" + filename;

            Cursor old_cursor = sql.query("iTable", null, selection, new String[]{old_path}, null, null, null);
            boolean old_result = old_cursor.moveToNext();

            Cursor new_cursor = sql.query("iTable", null, selection, new String[]{new_path}, null, null, null);
            boolean new_result = new_cursor.moveToNext();

            old_cursor.close();
            new_cursor.close();

            sql.close();

            // True when either lookup matched; an exception falls through to the false at the end.
            if (old_result || new_result) {
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        } finally {
            if (null != sql) {
                sql.close();
            }
            db.close();
        }

        return false;
    }

    @Override
    public boolean ifMp4ExistInDataBaseByName(String filename) {

        SQLiteDatabase sql = null;
        AlbumDataBaseImpl db = new AlbumDataBaseImpl(ctx);

        try {
            Log.e(TAG, "检查 : " + filename);
            sql = db.getReadableDatabase();
            String selection = "path=?";

            // Only the newer gesture and exception directories are tried; the gesture path is
            // matched in gTable and the exception path in eTable.
            String new_gesture = Constant.z_constant.Mp4_New_Gesture_path + "/" + filename;
            String new_exception = Constant.z_constant.Mp4_New_Exception_path + "/" + filename;

            Cursor gesture_cursor = sql.query("gTable", null, selection, new String[]{new_gesture}, null, null, null);
            boolean gesture_result = gesture_cursor.moveToNext();

            Cursor exception_cursor = sql.query("eTable", null, selection, new String[]{new_exception}, null, null, null);
            boolean exception_result = exception_cursor.moveToNext();

            gesture_cursor.close();
            exception_cursor.close();

            if (gesture_result || exception_result) {
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {
            // Any exception falls through to return false, so a failed lookup reads as not
            // present.
            Log.e(TAG, e.toString());
        } finally {
            if (null != sql) {
                sql.close();
            }

            db.close();
        }

        return false;
    }
}
