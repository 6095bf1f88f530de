/*
 * Holds a result code, a message and a data object made of two string-to-string maps.
 */
package com.lanbetro.tv.Carcam.ui.traffic.entity;

import java.util.Map;

public class TrafficTypeResult {

	public int ok;//网络提示码
	public String msg;//网络提示下消息
	public TrafficData data;//数据详细信息入口

	public class TrafficData {
		//路况
		public Map<String,String> traf;
		//行驶提示
		public Map<String,String> car;
	}
}
