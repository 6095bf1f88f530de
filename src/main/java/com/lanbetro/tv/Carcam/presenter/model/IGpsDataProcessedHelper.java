/*
 * Contract for the helper behind GPS data: it saves GPS files, searches stored traces, and looks
 * up journeys and their durations by route id. save reports completion through
 * IGpsProcessComplete. filterDownloadedFiles turns a JSON array into a set of strings and throws
 * JSONException on bad input.
 */
package com.lanbetro.tv.Carcam.presenter.model;

import com.lanbetro.tv.Carcam.CallBack.IGpsProcessComplete;
import com.lanbetro.tv.Carcam.customClass.notes_gps_bean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public interface IGpsDataProcessedHelper {

	jour getJourByRouteID(String routeId);
	List<String> searchGPS(String criticalString);
	List<notes_gps_bean> searchAllGPS();
	void getDataByRouteList(ArrayList<String> routeList);
	new_jour getJourByRoutED(String routeId);
	long[] getDuritionByRoutID(String routeId);
	HashSet<String> filterDownloadedFiles(JSONArray coverage_data) throws JSONException;
	void save(File[] files, IGpsProcessComplete mIGpsProcessComplete);
}
