/*
 * Plain holder for one trip record. Every field is set and read through its own getter and setter,
 * with no checks and no conversion, so the formats of the strings are whatever the filling code
 * writes. Raw and display forms sit side by side, and the four hemisphere symbols default to north
 * and east.
 */
package com.lanbetro.tv.Carcam.framework.presenter.model;

import com.amap.api.maps2d.model.LatLng;

/**
 * One trip record read from the notes database (nTable): date key, times, distance, the raw start
 * and end coordinates with their hemisphere symbols, and the points converted for the map.
 */
public class NewNotesNodatabase {
    /**
     * Kept apart from date; nothing here derives one from the other, so a caller that needs both
     * must set both.
     */
    private String dateRaw;
    private String date;
    private String duration;
    private String distance;
    /**
     * Like the two dates, spend and spendRaw are set separately and never derived from each other.
     */
    private String spend;
    private String spendRaw;
    private String startTime;
    private String completeTime;
    /**
     * The array is stored and returned by reference, not copied, so a change made through any
     * holder of it also changes this record.
     */
    private byte[] bPath;
    /**
     * The four coordinate strings are stored apart from their hemisphere symbols, so reading a
     * point needs both the value and the matching symbol field.
     */
    private String startLantiGPS;
    private String startLontiGPS;
    private String completeLantiGPS;
    private String completeLontiGPS;
    private String startPosition;
    private String completePosition;
    /**
     * Defaults of N and E mean that a record whose symbols are never set is read as north latitude
     * and east longitude.
     */
    private String startLatiSymbol = "N";
    private String startLontiSymbol = "E";
    private String completeLatiSymbol = "N";
    private String completeLontiSymbol = "E";
    /**
     * The map points stay null until set, and nothing here keeps them in step with the raw GPS
     * strings, so whoever changes one must update the other.
     */
    private LatLng gaodeStartLatlng;
    private LatLng gaodeCompleteLatlng;
    /**
     * Stored as text like the other times; no number is parsed or checked in this class.
     */
    private String timeConsumeSeconds;
    /**
     * Both flags start false, so a new record reports neither until a caller sets them.
     */
    private boolean timeContained;
    private boolean distanceContained;
    /**
     * Starts false; it is read with isOpenDelete and written with setIsOpenDelete.
     */
    private boolean isOpenDelete;

    public String getDateRaw() {
        return dateRaw;
    }

    public void setDateRaw(String dateRaw) {
        this.dateRaw = dateRaw;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getSpend() {
        return spend;
    }

    public void setSpend(String spend) {
        this.spend = spend;
    }

    public String getSpendRaw() {
        return spendRaw;
    }

    public void setSpendRaw(String spendRaw) {
        this.spendRaw = spendRaw;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getCompleteTime() {
        return completeTime;
    }

    public void setCompleteTime(String completeTime) {
        this.completeTime = completeTime;
    }

    public byte[] getbPath() {
        return bPath;
    }

    public void setbPath(byte[] bPath) {
        this.bPath = bPath;
    }

    public String getStartLantiGPS() {
        return startLantiGPS;
    }

    public void setStartLantiGPS(String startLantiGPS) {
        this.startLantiGPS = startLantiGPS;
    }

    public String getStartLontiGPS() {
        return startLontiGPS;
    }

    public void setStartLontiGPS(String startLontiGPS) {
        this.startLontiGPS = startLontiGPS;
    }

    public String getCompleteLantiGPS() {
        return completeLantiGPS;
    }

    public void setCompleteLantiGPS(String completeLantiGPS) {
        this.completeLantiGPS = completeLantiGPS;
    }

    public String getCompleteLontiGPS() {
        return completeLontiGPS;
    }

    public void setCompleteLontiGPS(String completeLontiGPS) {
        this.completeLontiGPS = completeLontiGPS;
    }

    public String getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(String startPosition) {
        this.startPosition = startPosition;
    }

    public String getCompletePosition() {
        return completePosition;
    }

    public void setCompletePosition(String completePosition) {
        this.completePosition = completePosition;
    }

    public String getStartLatiSymbol() {
        return startLatiSymbol;
    }

    /**
     * Any value is accepted, including null, which then replaces the N default.
     */
    public void setStartLatiSymbol(String startLatiSymbol) {
        this.startLatiSymbol = startLatiSymbol;
    }

    public String getStartLontiSymbol() {
        return startLontiSymbol;
    }

    public void setStartLontiSymbol(String startLontiSymbol) {
        this.startLontiSymbol = startLontiSymbol;
    }

    public String getCompleteLatiSymbol() {
        return completeLatiSymbol;
    }

    public void setCompleteLatiSymbol(String completeLatiSymbol) {
        this.completeLatiSymbol = completeLatiSymbol;
    }

    public String getCompleteLontiSymbol() {
        return completeLontiSymbol;
    }

    public void setCompleteLontiSymbol(String completeLontiSymbol) {
        this.completeLontiSymbol = completeLontiSymbol;
    }

    public LatLng getGaodeStartLatlng() {
        return gaodeStartLatlng;
    }

    /**
     * Stored as given; no conversion from the raw coordinates happens here.
     */
    public void setGaodeStartLatlng(LatLng gaodeStartLatlng) {
        this.gaodeStartLatlng = gaodeStartLatlng;
    }

    public LatLng getGaodeCompleteLatlng() {
        return gaodeCompleteLatlng;
    }

    public void setGaodeCompleteLatlng(LatLng gaodeCompleteLatlng) {
        this.gaodeCompleteLatlng = gaodeCompleteLatlng;
    }

    public String getTimeConsumeSeconds() {
        return timeConsumeSeconds;
    }

    public void setTimeConsumeSeconds(String timeConsumeSeconds) {
        this.timeConsumeSeconds = timeConsumeSeconds;
    }

    public boolean isTimeContained() {
        return timeContained;
    }

    public void setTimeContained(boolean timeContained) {
        this.timeContained = timeContained;
    }

    public boolean isDistanceContained() {
        return distanceContained;
    }

    public void setDistanceContained(boolean distanceContained) {
        this.distanceContained = distanceContained;
    }

    public boolean isOpenDelete() {
        return isOpenDelete;
    }

    public void setIsOpenDelete(boolean isOpenDelete) {
        this.isOpenDelete = isOpenDelete;
    }
}
