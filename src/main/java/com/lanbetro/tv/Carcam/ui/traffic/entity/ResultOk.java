/*
 * Carries a numeric result code, a message and an id as public fields.
 */
package com.lanbetro.tv.Carcam.ui.traffic.entity;

public class ResultOk {

	public int ok;
	public String msg;
	public String id;
}
