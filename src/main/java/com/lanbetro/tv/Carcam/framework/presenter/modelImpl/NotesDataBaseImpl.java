package com.lanbetro.tv.Carcam.framework.presenter.modelImpl;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Describe: 笔记数据库操作
 *
 */
public class NotesDataBaseImpl extends SQLiteOpenHelper {

    private final String TAG = "NotesDataBaseImpl";
    private static final String DB_NAME = "NotesDB.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases at the next
     * open.
     */
    private static final int version = 5;

    public NotesDataBaseImpl(Context context) {
        super(context, DB_NAME, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        String noteDownload = "CREATE TABLE IF NOT EXISTS gpsDonwloadedTable (id INTEGER PRIMARY KEY, name TEXT, md5 TEXT)";
        // dateRaw is UNIQUE, so a second row with the same dateRaw is rejected; banned,
        // timecontained and distancecontained default to '0'.
        String notes = "CREATE TABLE IF NOT EXISTS nTable (id INTEGER PRIMARY KEY, dateRaw TEXT UNIQUE,date TEXT, duration TEXT,distance TEXT,spend TEXT,startLantiRaw TEXT,completeLantiRaw TEXT,startLonRaw TEXT,completeLonRaw TEXT,start TEXT,complete TEXT,path TEXT,startCity TEXT,completeCity TEXT,banned TEXT DEFAULT '0',StartLatiSymbol TEXT,StartLontiSymbol TEXT,CompleteLatiSymbol TEXT,CompleteLontiSymbol TEXT,avgspeed TEXT,timeconsume TEXT,timecontained TEXT DEFAULT '0',distancecontained TEXT DEFAULT '0')";
        // IF NOT EXISTS makes both statements do nothing when the tables already exist.
        db.execSQL(notes);
        db.execSQL(noteDownload);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // The test is on newVersion, not oldVersion, so this block runs on any upgrade while
        // version stays at most 6; each column is added only when the table lacks it, because
        // SQLite rejects a duplicate column.
        if (newVersion <= 6) {
            // The columns and defaults added here are the ones in the create statement, so an
            // upgraded nTable gains the same columns a fresh one has.
            addColumnIfMissing(db, "startCity", "TEXT");
            addColumnIfMissing(db, "completeCity", "TEXT");
            addColumnIfMissing(db, "banned", "TEXT DEFAULT '0'");
            addColumnIfMissing(db, "StartLatiSymbol", "TEXT");
            addColumnIfMissing(db, "StartLontiSymbol", "TEXT");
            addColumnIfMissing(db, "CompleteLatiSymbol", "TEXT");
            addColumnIfMissing(db, "CompleteLontiSymbol", "TEXT");
            addColumnIfMissing(db, "avgspeed", "TEXT");
            addColumnIfMissing(db, "timeconsume", "TEXT");
            addColumnIfMissing(db, "timecontained", "TEXT DEFAULT '0'");
            addColumnIfMissing(db, "distancecontained", "TEXT DEFAULT '0'");
        }
    }

    private static void addColumnIfMissing(SQLiteDatabase db, String column, String definition) {
        Cursor c = db.rawQuery("PRAGMA table_info(nTable)", null);
        try {
            int nameIdx = c.getColumnIndex("name");
            while (c.moveToNext()) {
                // The match ignores case because SQLite column names do; a column found in any
                // case means no ALTER is run.
                if (column.equalsIgnoreCase(c.getString(nameIdx))) {
                    return;
                }
            }
        } finally {
            c.close();
        }
        // The new column goes at the end of the table and existing rows get its default or NULL;
        // column and definition are joined into the SQL text, so only fixed strings like those
        // above should be passed.
        db.execSQL("ALTER TABLE nTable ADD COLUMN " + column + " " + definition);
    }
}
