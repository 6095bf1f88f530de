package com.lanbetro.tv.Carcam.framework.presenter.modelImpl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Describe: 笔记数据库操作
 *
 */
public class NotesDataBaseImpl extends SQLiteOpenHelper {

    /**
     * Bumping version triggers onUpgrade on installs that already hold an older database; fresh
     * installs only run onCreate.
     */
    private final String TAG = "NotesDataBaseImpl";
    private static final String DB_NAME = "NotesDB.db";
    private static final int version = 5;

    public NotesDataBaseImpl(Context context) {
        super(context, DB_NAME, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        String noteDownload = "CREATE TABLE IF NOT EXISTS gpsDonwloadedTable (id INTEGER PRIMARY KEY, name TEXT, md5 TEXT)";
        // The create statement already contains every column that onUpgrade adds, so both paths
        // end with the same nTable layout.
        String notes = "CREATE TABLE IF NOT EXISTS nTable (id INTEGER PRIMARY KEY, dateRaw TEXT UNIQUE,date TEXT, duration TEXT,distance TEXT,spend TEXT,startLantiRaw TEXT,completeLantiRaw TEXT,startLonRaw TEXT,completeLonRaw TEXT,start TEXT,complete TEXT,path TEXT,startCity TEXT,completeCity TEXT,banned TEXT DEFAULT '0',StartLatiSymbol TEXT,StartLontiSymbol TEXT,CompleteLatiSymbol TEXT,CompleteLontiSymbol TEXT,avgspeed TEXT,timeconsume TEXT,timecontained TEXT DEFAULT '0',distancecontained TEXT DEFAULT '0')";
        db.execSQL(notes);
        db.execSQL(noteDownload);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // The test is on newVersion, not oldVersion, so these ALTERs run on any upgrade while
        // version stays at most 6; running them on a table that already has these columns makes
        // SQLite reject the duplicate column.
        if (newVersion <= 6) {
            db.execSQL("ALTER TABLE nTable ADD COLUMN startCity TEXT");
            db.execSQL("ALTER TABLE nTable ADD COLUMN completeCity TEXT");
            db.execSQL("ALTER TABLE nTable ADD COLUMN banned TEXT DEFAULT '0'");
            db.execSQL("ALTER TABLE nTable ADD COLUMN StartLatiSymbol TEXT");
            db.execSQL("ALTER TABLE nTable ADD COLUMN StartLontiSymbol TEXT");
            db.execSQL("ALTER TABLE nTable ADD COLUMN CompleteLatiSymbol TEXT");
            db.execSQL("ALTER TABLE nTable ADD COLUMN CompleteLontiSymbol TEXT");
            db.execSQL("ALTER TABLE nTable ADD COLUMN avgspeed TEXT");
            db.execSQL("ALTER TABLE nTable ADD COLUMN timeconsume TEXT");
            db.execSQL("ALTER TABLE nTable ADD COLUMN timecontained TEXT DEFAULT '0'");
            db.execSQL("ALTER TABLE nTable ADD COLUMN distancecontained TEXT DEFAULT '0'");
        }
    }
}
