/*
 * Pairs a message with a list of Traffic records.
 */
package com.lanbetro.tv.Carcam.ui.traffic.entity;

import java.util.List;

public class TrafficResult {

	public String msg;
	public List<Traffic> data;
}
