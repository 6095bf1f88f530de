/*
 * Stores and reads trip records in the SQLite table "nTable", where the dateRaw text column is the
 * key that every trip method matches on, and records processed GPS files in "gpsDonwloadedTable".
 * saveDateDurationSpendPathStartRawCompleteRaw creates or refreshes a trip row. Later calls fill
 * in its distance, time, positions, cities and banned flag by matching the same dateRaw. getData
 * reads all rows with banned=0, newest first, and turns each into a NewNotesNodatabase bean. It
 * derives seconds from the spend text and converts the raw coordinates with GpsUtils.
 */
package com.lanbetro.tv.Carcam.framework.presenter.modelImpl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.amap.api.maps2d.model.LatLng;
import com.lanbetro.tv.Carcam.common.utils.SomeUtils;
import com.lanbetro.tv.Carcam.framework.presenter.model.INotesDataBase;
import com.lanbetro.tv.Carcam.framework.presenter.model.NewNotesNodatabase;
import com.lanbetro.tv.Carcam.ui.trace.utils.GpsUtils;

import java.util.ArrayList;
import java.util.List;

public class NotesDataHelper implements INotesDataBase {
    private String TAG = NotesDataHelper.class.getSimpleName();
    /**
     * Kept so methods can build their own NotesDataBaseImpl instances and pass a context to
     * SomeUtils when formatting the spend text.
     */
    private Context ctx;

    /**
     * Built once in the constructor. The upsert, the GPS-file record, the position update, the
     * city lookup and both path lookups use it. saveDistance, saveTimeConsume, getData and
     * getDateLowerTargetDateRaw open a new NotesDataBaseImpl per call, and SetBannedByDateRaw uses
     * a local one.
     */
    private NotesDataBaseImpl db = null;
    public NotesDataHelper(Context ctx){
        db = new NotesDataBaseImpl(ctx);
        this.ctx = ctx;
    }

    /**
     * Has an empty body, so calling it writes nothing. The start and complete columns are written
     * through updateStartPositionCompletePosition.
     */
    @Override
    public void saveStartComplete(String start,String complete){
    }

    /**
     * Updates only an existing row; if no row has the key, the update affects zero rows and
     * nothing is inserted. Setting distancecontained to "1" is what getData turns into the bean's
     * distance-contained flag.
     */
    @Override
    public void saveDistance(String dateRaw,String kiloMeter){
        SQLiteDatabase sql = null;
        try {
            Log.e(TAG,"保存的路程 ： "+kiloMeter);
            // strip any prefix before the first '2' (start of the year)
            String date = (dateRaw.startsWith("2")) ? dateRaw : dateRaw.substring(dateRaw.indexOf("2"));

            // The trimmed date is the key matched against dateRaw, so "N2xyz" updates the row
            // "2xyz". Text with no '2' makes indexOf return -1 and substring throw. The catch only
            // logs this, so no write happens.
            sql = new NotesDataBaseImpl(ctx ).getWritableDatabase();
            String where = "dateRaw=?";
            ContentValues cv = new ContentValues();
            cv.put("distance", kiloMeter);
            cv.put("distancecontained", "1");
            sql.update("nTable", cv, where, new String[]{date});

        } catch (Exception e) {
            Log.e(TAG,e.toString());
        }finally {
            if(sql!=null){
                sql.close();
            }
        }
    }

    /**
     * Stores seconds in timeconsume and flags timecontained as "1". getData uses a stored
     * timeconsume as is unless it is null or "0", in which case it recomputes seconds from the
     * spend text. Keys are trimmed the same way as in saveDistance.
     */
    @Override
    public void saveTimeConsume(String dateRaw,String Seconds){
        SQLiteDatabase sql = null;
        try {
            String date = (dateRaw.startsWith("2")) ? dateRaw : dateRaw.substring(dateRaw.indexOf("2"));

            sql = new NotesDataBaseImpl(ctx).getWritableDatabase();
            String where = "dateRaw=?";
            ContentValues cv = new ContentValues();
            cv.put("timeconsume", Seconds);
            cv.put("timecontained", "1");

            sql.update("nTable", cv, where, new String[]{date});

        } catch (Exception e) {
            Log.e(TAG,e.toString());
        } finally {
            if(sql != null) {
                sql.close();
            }
        }
    }


    /**
     * Upserts a trip keyed by dateRaw, which is used untrimmed here, unlike in saveDistance and
     * saveTimeConsume. A new row gets every field. On an existing row, only duration, date and
     * spend are rewritten, and only when the duration text changed. The path, raw coordinates,
     * symbols and timeconsume of an existing row are never touched here.
     */
    @Override
    public void saveDateDurationSpendPathStartRawCompleteRaw(String dateRaw, String date, String duration,
                                                             String spend, String path,
                                                             String startLantiRaw,String startLonRaw,
                                                             String completeLantiRaw,String completeLonRaw,
                                                             String StartLatiSymbol,
                                                             String StartLontiSymbol,
                                                             String CompleteLatiSymbol,
                                                             String CompleteLontiSymbol,
                                                             String TimeConsume){



        SQLiteDatabase sql = db.getWritableDatabase();
        String selection =  "dateRaw=?";
        Cursor cursor = sql.query("nTable", null, selection, new String[]{dateRaw}, null, null, null);
        // The count is taken before the cursor is read, so the branch below chooses between insert
        // and update from the number of rows with this key.
        int count = cursor.getCount();
        String old_duration = null;
        try{
            // Only the first matching row's duration is read for the change check.
            if(cursor.moveToNext()){
                old_duration = cursor.getString(cursor.getColumnIndex("duration"));
                Log.e(TAG, "old duration : " + old_duration);
                Log.e(TAG, "new duration : " + duration);
            }
        }catch(Exception e){
            Log.e(TAG,"获取数据库duration错误 ："+e.toString());
        }
        cursor.close();
        // Rows are keyed by dateRaw. The row is inserted only when no row has this key; otherwise
        // the existing row is updated.
        if (count == 0) {
            Log.e(TAG, "COUNT == 0");
            try {
                ContentValues cv = new ContentValues();
                cv.put("dateRaw", dateRaw);
                cv.put("date", date);
                cv.put("duration", duration);
                cv.put("spend", spend);
                cv.put("path", path);
                cv.put("StartLatiSymbol",StartLatiSymbol);
                cv.put("StartLontiSymbol",StartLontiSymbol);
                cv.put("CompleteLatiSymbol",CompleteLatiSymbol);
                cv.put("CompleteLontiSymbol",CompleteLontiSymbol);

                // Null raw coordinates and a null TimeConsume are left out of the insert rather
                // than written as explicit values.
                if (startLantiRaw != null) {
                    cv.put("startLantiRaw", startLantiRaw);
                }
                if (startLonRaw != null) {
                    cv.put("startLonRaw", startLonRaw);
                }
                if (completeLantiRaw != null) {
                    cv.put("completeLantiRaw", completeLantiRaw);
                }
                if (completeLonRaw != null) {
                    cv.put("completeLonRaw", completeLonRaw);
                }

                if(TimeConsume != null){
                    cv.put("timeconsume",TimeConsume);
                }

                sql.insert("nTable", null, cv);
                Log.e(TAG, "插入新row  :  " + dateRaw);
            } catch (Exception e) {
                Log.e(TAG,dateRaw + " : " + e.toString());
            }

        } else if (count > 0) {
            Log.e(TAG, "COUNT > 0");

            try {
                // A stored null duration becomes the text "null" so it can be compared. With old
                // "12" and new "12" nothing is written; with new "15" the row is updated. A null
                // incoming duration throws here, and the catch only logs it.
                if (old_duration == null) {
                    old_duration = "null";
                }
                if (!duration.equalsIgnoreCase(old_duration)) {
                    Log.e(TAG, "新数据的duration发生变化，需要replace");
                    ContentValues updateCV = new ContentValues();
                    updateCV.put("duration", duration);
                    updateCV.put("date", date);
                    updateCV.put("spend", spend);
                    String where = "dateRaw=?";
                    sql.update("nTable",updateCV,where,new String[]{dateRaw});
                    Log.e(TAG,"update更新row  :  "+dateRaw);
                } else {
                    Log.e(TAG,"数据的duration没有发生变化，不replace");
                }

            }catch(Exception e){
                Log.e(TAG,e.toString());
            }

        }
        sql.close();
    }
    /**
     * replace is SQLite INSERT OR REPLACE, which returns the new row id or -1 on failure. On -1 a
     * plain insert of the same values is tried once more. Exceptions are logged, and in that case
     * the handle is not closed here.
     */
    @Override
    public void recordGpsFileProcessed(String fileName,String md5){
        try{
            SQLiteDatabase sql = db.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("name",fileName);
            cv.put("md5",md5);
            long ii = sql.replace("gpsDonwloadedTable",null,cv);
            if(ii == -1) {
                sql.insert("gpsDonwloadedTable",null,cv);
                Log.e(TAG,"recordGpsFileProcessed ： insert");
            }else{
                Log.e(TAG,"recordGpsFileProcessed ： replace");
            }
            sql.close();
            Log.e(TAG, "处理了文件:"+fileName);
        }catch(Exception e){
            Log.e(TAG,e.toString());
        }

    }
    /**
     * Rows are ordered by text comparison of dateRaw, descending. Each row is read inside its own
     * try, so a row that throws is logged and left out while the remaining rows are still
     * returned.
     */
    @Override
    public List<NewNotesNodatabase> getData(){
        List<NewNotesNodatabase> gpsList = new ArrayList<NewNotesNodatabase>();
        String selection = "banned=0";
        SQLiteDatabase sql = new NotesDataBaseImpl(ctx).getReadableDatabase();
        String oderby = "dateRaw desc";
        Cursor cursor = sql.query("nTable", null, selection, null, null, null, oderby);
        while(cursor.moveToNext()){
            try {
                String dateRaw = cursor.getString(cursor.getColumnIndex("dateRaw"));
                String date = cursor.getString(cursor.getColumnIndex("date"));
                String duration = cursor.getString(cursor.getColumnIndex("duration"));
                String distance = cursor.getString(cursor.getColumnIndex("distance"));
                String spend = cursor.getString(cursor.getColumnIndex("spend"));
                // spendRaw keeps the stored text before makeReadableSpendTime rewrites spend. The
                // seconds fallback and the bean's raw spend use this stored text.
                String spendRaw = spend;
                Log.e(TAG, "SPEND : " + spend + " duration :" + duration);
                try {
                    spend = SomeUtils.makeReadableSpendTime(ctx, spend);
                } catch (Exception e) {
                    Log.e(TAG,e.toString());
                }
                String start = cursor.getString(cursor.getColumnIndex("start"));
                String complete = cursor.getString(cursor.getColumnIndex("complete"));
                String timecontained = cursor.getString(cursor.getColumnIndex("timecontained"));
                String distancecontained = cursor.getString(cursor.getColumnIndex("distancecontained"));
                byte[] bPath = cursor.getBlob(cursor.getColumnIndex("path"));

                String startLantiRaw = cursor.getString(cursor.getColumnIndex("startLantiRaw"));
                String startLonRaw = cursor.getString(cursor.getColumnIndex("startLonRaw"));
                String completeLantiRaw = cursor.getString(cursor.getColumnIndex("completeLantiRaw"));
                String completeLonRaw = cursor.getString(cursor.getColumnIndex("completeLonRaw"));
                String timeConsume = cursor.getString(cursor.getColumnIndex("timeconsume"));
                // derive seconds from the raw "XhYmin" / "Ymin" spend text when not stored
                if(timeConsume == null || timeConsume.equalsIgnoreCase("0")){
                    if(spendRaw.contains("h")){
                        // For "2h15min", hour is "2" and min is "15", giving 2*3600 + 15*60 = 8100
                        // seconds.
                        String hour = spendRaw.substring(0,spendRaw.indexOf("h"));
                        String min = spendRaw.substring(spendRaw.indexOf("h")+1,spendRaw.indexOf("min"));
                        int intHour = Integer.parseInt(hour);
                        int intMin = Integer.parseInt(min);
                        int result = intHour*3600+intMin*60;
                        timeConsume = String.valueOf(result);
                    }else{
                        // For "45min" this gives 45*60 = 2700 seconds. Text without "min", or a
                        // null spend, throws, and the outer catch drops the whole row.
                        String mm = spendRaw.substring(0,spendRaw.indexOf("min"));
                        int intMM = Integer.parseInt(mm);
                        int result = intMM*60;
                        timeConsume = String.valueOf(result);
                    }
                }

                NewNotesNodatabase bean = new NewNotesNodatabase();

                // Only "1", compared ignoring case, sets the flag to true. A null column value
                // throws and the row is dropped.
                bean.setTimeContained((timecontained.equalsIgnoreCase("1") ? true : false ));
                bean.setDistanceContained((distancecontained.equalsIgnoreCase("1") ? true : false ));

                bean.setTimeConsumeSeconds(timeConsume);
                bean.setDateRaw(dateRaw);
                bean.setDate(date);
                bean.setDuration(duration);
                bean.setDistance(distance);
                // The formatted and raw spend are stored as "" rather than null.
                spend = (spend == null) ? "" : spend;
                bean.setSpend(spend);
                spendRaw = (spendRaw == null) ? "" : spendRaw;
                bean.setSpendRaw(spendRaw);
                bean.setStartTime(start);
                bean.setCompleteTime(complete);
                bean.setbPath(bPath);
                bean.setStartLantiGPS(startLantiRaw);
                bean.setStartLontiGPS(startLonRaw);
                bean.setCompleteLantiGPS(completeLantiRaw);
                bean.setCompleteLontiGPS(completeLonRaw);
                // The start and complete columns fill both the time fields and the position fields
                // of the bean.
                bean.setStartPosition(start);
                bean.setCompletePosition(complete);

                String StartLatiSymbol = cursor.getString(cursor.getColumnIndex("StartLatiSymbol"));
                String StartLontiSymbol = cursor.getString(cursor.getColumnIndex("StartLontiSymbol"));
                String CompleteLatiSymbol = cursor.getString(cursor.getColumnIndex("CompleteLatiSymbol"));
                String CompleteLontiSymbol = cursor.getString(cursor.getColumnIndex("CompleteLontiSymbol"));

                // Raw coordinate text plus its hemisphere symbols go to
                // GpsUtils.turnRawToGaodeLatLngEx to get map LatLng values for the start and end
                // points.
                LatLng startLatLng = GpsUtils.turnRawToGaodeLatLngEx(startLantiRaw,startLonRaw,StartLatiSymbol,StartLontiSymbol);
                LatLng completeLatLng = GpsUtils.turnRawToGaodeLatLngEx(completeLantiRaw,completeLonRaw,CompleteLatiSymbol,CompleteLontiSymbol);

                bean.setGaodeStartLatlng(startLatLng);
                bean.setGaodeCompleteLatlng(completeLatLng);

                // Each symbol is set only when the column is non-null, so a bean keeps whatever
                // value its own class gives that field otherwise.
                if(StartLatiSymbol != null){
                    bean.setStartLatiSymbol(StartLatiSymbol);
                }

                if(StartLontiSymbol != null){
                    bean.setStartLontiSymbol(StartLontiSymbol);
                }
                if(CompleteLatiSymbol != null){
                    bean.setCompleteLatiSymbol(CompleteLatiSymbol);
                }
                if(CompleteLontiSymbol != null){
                    bean.setCompleteLontiSymbol(CompleteLontiSymbol);
                }
                gpsList.add(bean);
            }catch(Exception e){
                Log.e(TAG,"getData : " + e.toString());
            }
        }
        cursor.close();
        sql.close();
        return gpsList;
    }

    /**
     * Writes only the arguments that are non-null. If all four are null, the ContentValues is
     * empty, SQLiteDatabase.update throws IllegalArgumentException, and nothing here catches it.
     */
    @Override
    public void updateStartPositionCompletePosition(String dateRaw, String start, String complete,
                                                    String startCity, String completeCity) {
        String where = "dateRaw=?";
        SQLiteDatabase sql = db.getWritableDatabase();
        ContentValues cv = new ContentValues();
        if(start != null) {
            cv.put("start", start);
        }
        if(complete != null){
            cv.put("complete",complete);
        }
        if(startCity != null){
            cv.put("startCity",startCity);
        }
        if(completeCity != null){
            cv.put("completeCity",completeCity);
        }
        sql.update("nTable",cv,where,new String[]{dateRaw});
        sql.close();
    }

    /**
     * getData lists only rows where banned is 0, so storing any other index hides the trip from
     * it. The local db shadows the field and is closed after the update.
     */
    @Override
    public void SetBannedByDateRaw(String dateRaw, String index) {
        String where = "dateRaw=?";
        NotesDataBaseImpl db = new NotesDataBaseImpl(ctx);
        SQLiteDatabase sql = db.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("banned",index);
        sql.update("nTable",cv,where,new String[]{dateRaw});
        sql.close();
        db.close();
    }

    /**
     * Returns both cities only when the first matching row has non-null startCity and
     * completeCity. A missing row or a missing city gives null.
     */
    @Override
    public String[] getCitiesByDateRaw(String dateRaw) {
        Log.e(TAG,(dateRaw != null) ? dateRaw : "Null");
        SQLiteDatabase sql = db.getReadableDatabase();
        String selection = "dateRaw=?";
        Cursor cursor = sql.query("nTable",null,selection,new String[]{dateRaw},null,null,null);
        if(cursor.moveToNext()){
            String startCity = cursor.getString(cursor.getColumnIndex("startCity"));
            String completeCity = cursor.getString(cursor.getColumnIndex("completeCity"));
            if(startCity == null || completeCity == null){
            }else{
                Log.e(TAG,startCity+" : "+completeCity);
                return new String[]{startCity,completeCity};
            }

        }else{
            Log.e(TAG,"cursor 查询数据是0,,没有");
        }
        cursor.close();
        sql.close();
        return null;
    }

    /**
     * Finds the greatest key not above the given one by text comparison. With rows "100" and
     * "300", a query of "200" returns "100". Because the comparison is textual, "9" sorts above
     * "10". Returns null when no row qualifies or the query throws.
     */
    @Override
    public String getDateLowerTargetDateRaw(String dateRaw) {
        Cursor cursor = null;
        SQLiteDatabase sql = null;
        try {
            String selection = "dateRaw<=?";
            String oderby = "dateRaw desc";
            sql = new NotesDataBaseImpl(ctx).getReadableDatabase();
            cursor = sql.query("nTable", null, selection, new String[]{dateRaw}, null, null, oderby);
            if (cursor.moveToNext()) {
                return cursor.getString(cursor.getColumnIndex("dateRaw"));
            }
        }catch(Exception e){
            Log.e(TAG,e.toString());
        }finally {
            if(cursor != null){
                cursor.close();
            }
            if(sql!=null){
                sql.close();
            }

        }
        return null;
    }

    /**
     * Reads the path column as a string; getBytePathByDateRaw reads the same column as a blob.
     * Returns null when no row matches.
     */
    @Override
    public String getPathByDateRaw(String dateRaw){

        SQLiteDatabase sql = db.getReadableDatabase();
        String selection = "dateRaw=?";
        Cursor cursor = sql.query("nTable",null,selection,new String[]{dateRaw},null,null,null);
        if(cursor.moveToNext()){
            return cursor.getString(cursor.getColumnIndex("path"));
        }else{
            cursor.close();
            sql.close();
        }
        return null;
    }

    @Override
    public byte[] getBytePathByDateRaw(String dateRaw) {
        // A null key returns null without opening the database.
        if(dateRaw != null){
            SQLiteDatabase sql = db.getReadableDatabase();
            String selection = "dateRaw=?";
            Cursor cursor = sql.query("nTable",null,selection,new String[]{dateRaw},null,null,null);
            if(cursor.moveToNext()){
                byte[] bPath = cursor.getBlob(cursor.getColumnIndex("path"));
                return bPath;
            }else{
                cursor.close();
                sql.close();
            }
            return null;
        }else{
            return null;
        }

    }


}
