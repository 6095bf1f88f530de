/*
 * Contract for the GPS presenter: the durations of a route, looked up by route id, returned as a
 * long array.
 */
package com.lanbetro.tv.Carcam.presenter;

public interface IGPS_NEW_Presenter {
	//这个路线，需要走的时长
	long[] getDuritionByRoutID(String routeId);
}
