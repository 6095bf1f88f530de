/*
 * Holds one recorded trip: text summaries plus lists of speeds, map points and raw lines, each
 * starting empty and publicly mutable.
 */
package com.lanbetro.tv.Carcam.ui.trace;

import com.amap.api.maps2d.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class GpsBeanSave {
	public String total_distance;
	public String str_aver_speed;
	public String startTime;
	public String completeTime;
	public List<Float> SpeedList=new ArrayList<Float>();
	public List<LatLng> latLngs = new ArrayList<LatLng>();
	public List<String> RawLines = new ArrayList<String>();
}
