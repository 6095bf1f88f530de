/*
 * Plain holder for a route's two ends, each with a place name and a Baidu LatLng. Fields are
 * written through setters and read through getters with no checks, so every field stays null until
 * it is set.
 */
package com.lanbetro.tv.Carcam.framework.presenter.model;

import com.baidu.mapapi.model.LatLng;

/**
 * 储存起始点名称，坐标及终点名称坐标的model
 * 
 */
public class StartCompleteLatLng {

	private String startPosition;//起始点名称
	private String completePositon;//终点名称
	
	private LatLng startLatLng;//起始点坐标
	private LatLng completeLatLng;//终点坐标
	
	public String getStartPosition() {
		return startPosition;
	}
	public void setStartPosition(String startPosition) {
		this.startPosition = startPosition;
	}
	public String getCompletePositon() {
		return completePositon;
	}
	public void setCompletePositon(String completePositon) {
		this.completePositon = completePositon;
	}
	public LatLng getStartLatLng() {
		return startLatLng;
	}
	public void setStartLatLng(LatLng startLatLng) {
		this.startLatLng = startLatLng;
	}
	public LatLng getCompleteLatLng() {
		return completeLatLng;
	}
	public void setCompleteLatLng(LatLng completeLatLng) {
		this.completeLatLng = completeLatLng;
	}
}
