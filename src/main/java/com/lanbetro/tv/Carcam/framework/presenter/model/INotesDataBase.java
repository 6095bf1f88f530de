/*
 * Declares storage for records looked up by a dateRaw string: reads of the path as text or bytes,
 * the cities and an earlier dateRaw, piecemeal updates of time, distance, banned flag and
 * positions, and one call that saves a whole record.
 */
package com.lanbetro.tv.Carcam.framework.presenter.model;

import java.util.List;

public interface INotesDataBase {

    List<NewNotesNodatabase> getData();

    String getDateLowerTargetDateRaw(String dateRawTemp);

    void SetBannedByDateRaw(String dateRaw, String banned);

    String getPathByDateRaw(String dateRaw);

    String[] getCitiesByDateRaw(String dateRaw);

    byte[] getBytePathByDateRaw(String dateRaw);

    void saveTimeConsume(String dateRaw, String time);

    void saveDistance(String dateRaw, String distance);

    void saveStartComplete(String startRaw, String completeRaw);

    void updateStartPositionCompletePosition(String dateRaw, String startPosition, String completePosition, String city, String distance);

    void recordGpsFileProcessed(String name,String distance);

    /**
     * Takes fourteen string parameters in a fixed order; swapped arguments still compile, so
     * callers must follow the declared order exactly.
     */
    void saveDateDurationSpendPathStartRawCompleteRaw(String dateRaw, String duration, String spend, String path, String startRaw, String completeRaw, String startPosition, String completePosition, String distance, String timeConsume, String city, String province, String country,String name);

}
