/*
 * SQLite helper for the Album.db file at schema version 3. onCreate builds seven tables on a fresh
 * install: iTable for image path and date, diTable for downloaded names, and five video tables
 * with path, relatedPath and date. onUpgrade brings older files up by creating only the tables
 * they lack, and every statement uses IF NOT EXISTS so repeats leave existing rows untouched.
 */
package com.lanbetro.tv.Carcam.framework.presenter.modelImpl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class AlbumDataBaseImpl extends SQLiteOpenHelper {
    private final String TAG;
    private static final String DB_NAME = "Album.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases, with newVersion
     * set to this value.
     */
    private  static final int version=3;

    public AlbumDataBaseImpl(Context context) {
        super(context, DB_NAME, null, version);
        this.TAG = "AlbumDataBaseImpl";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.e(TAG, "oncreate");
        // Every table has an INTEGER PRIMARY KEY id, which SQLite fills in automatically when an
        // insert omits it.
        String image = "CREATE TABLE IF NOT EXISTS iTable (id INTEGER PRIMARY KEY, path TEXT, date TEXT)";
        String gestureVideo = "CREATE TABLE IF NOT EXISTS gTable (id INTEGER PRIMARY KEY, path TEXT, relatedPath TEXT,date TEXT)";
        String exceptionVideo = "CREATE TABLE IF NOT EXISTS eTable (id INTEGER PRIMARY KEY, path TEXT, relatedPath TEXT,date TEXT)";
        String downloadedImages="CREATE TABLE IF NOT EXISTS diTable (id INTEGER PRIMARY KEY, name TEXT)";
        String commonVideo = "CREATE TABLE IF NOT EXISTS cTable (id INTEGER PRIMARY KEY, path TEXT, relatedPath TEXT,date TEXT)";
        String monitorVideo = "CREATE TABLE IF NOT EXISTS mTable (id INTEGER PRIMARY KEY, path TEXT, relatedPath TEXT,date TEXT)";
        String secondaryCarmeraVideo = "CREATE TABLE IF NOT EXISTS smTable (id INTEGER PRIMARY KEY, path TEXT, relatedPath TEXT,date TEXT)";

        db.execSQL(image);
        db.execSQL(gestureVideo);
        db.execSQL(exceptionVideo);
        db.execSQL(downloadedImages);
        db.execSQL(commonVideo);
        db.execSQL(monitorVideo);
        db.execSQL(secondaryCarmeraVideo);
        Log.e(TAG, DB_NAME + " 创建完毕");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.e(TAG, "upgrade");
        String downloadedImages="CREATE TABLE IF NOT EXISTS diTable (id INTEGER PRIMARY KEY, name TEXT)";
        String commonVideo = "CREATE TABLE IF NOT EXISTS cTable (id INTEGER PRIMARY KEY, path TEXT, relatedPath TEXT,date TEXT)";
        String monitorVideo = "CREATE TABLE IF NOT EXISTS mTable (id INTEGER PRIMARY KEY, path TEXT, relatedPath TEXT,date TEXT)";
        String secondaryCarmeraVideo = "CREATE TABLE IF NOT EXISTS smTable (id INTEGER PRIMARY KEY, path TEXT, relatedPath TEXT,date TEXT)";

        if(newVersion==2) {
            Log.e(TAG,"建表 : downloadedImages diTable");
            db.execSQL(downloadedImages);
        }
        // Example: a version 1 file opened at version 3 takes this branch, creating diTable and
        // the three video tables; the block below then repeats three of them, which IF NOT EXISTS
        // turns into no-ops.
        if(newVersion ==3) {
            if(oldVersion<2) {
                Log.e(TAG, "建表 : commonVideo monitorVideo secondaryCarmeraVideo");
                db.execSQL(downloadedImages);
                db.execSQL(commonVideo);
                db.execSQL(monitorVideo);
                db.execSQL(secondaryCarmeraVideo);
            }
        }
        // Runs for any old version, so a version 2 file, which skips the block above, gains
        // cTable, mTable and smTable here.
        if(newVersion ==3) {
            db.execSQL(commonVideo);
            db.execSQL(monitorVideo);
            db.execSQL(secondaryCarmeraVideo);
        }
    }

}
