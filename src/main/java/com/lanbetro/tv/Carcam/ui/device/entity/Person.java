/*
 * Family member entry shown by PersonAdapter, whose type field picks the row form.
 */
package com.lanbetro.tv.Carcam.ui.device.entity;

public class Person {
	public String id;
	public String name;
	public String time;
	public String icon;
	public String hwsn;
	public int type = 0;//如果是1 表示添加，需要自定义界面
}
