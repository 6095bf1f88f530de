/*
 * Opens MediaSync.db and creates its two tables the first time it is used. Callers get the
 * database through the inherited getReadableDatabase and getWritableDatabase.
 */
package com.lanbetro.tv.Carcam.presenter.modelImpl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database of the camera media already downloaded, read and written by MediaSyncDataHelper:
 * mImagesTable (column mImage) and mMP4Downloaded (column mMP4), one file name per row.
 */
public class dataBaseImpl extends SQLiteOpenHelper {
    private static final String DB_NAME = "MediaSync.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open.
     */
    private static final int version = 1;

    public dataBaseImpl(Context context) {
        super(context, DB_NAME, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id INTEGER PRIMARY KEY aliases the SQLite rowid, so an insert without an id gets the
        // next number.
        db.execSQL("CREATE TABLE IF NOT EXISTS mImagesTable (id INTEGER PRIMARY KEY, mImage TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS mMP4Downloaded (id INTEGER PRIMARY KEY, mMP4 TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both statements use IF NOT EXISTS, so an upgrade only adds missing tables and keeps the
        // existing rows.
        onCreate(db);
    }
}
