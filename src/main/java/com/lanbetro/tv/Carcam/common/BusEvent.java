/*
 * Carries state as a mutable message object. In VideoInfo it is posted through the default
 * EventBus with only its text set, such as "isRunning", "ENOSPC" or a "persent:" progress string.
 * The single constructor takes that text, so every event has it. The device, storage and voice
 * fields stay at zero or null until a setter fills them. No getter derives anything: each returns
 * exactly what its setter last stored.
 */
package com.lanbetro.tv.Carcam.common;

public class BusEvent {


	private String servermac;
	private String romversion;
	private String manufacturedate;
	private String model;
	private int commandreply;
	private int hwvoicewakeupindex;
	private int hwvoicewakeupstatus;
	private String text;
	/**
	 * The field name is capitalized, so its setter assigns it without this; that works only
	 * because the parameter is spelled with a lower-case j.
	 */
	private String JsonUpdate;
	private String imei;
	
	
	
	public void setImei(String imei) {
		this.imei = imei;
	}
	public String getImei() {
		return imei;
	}
	/**
	 * The three quota values are int, while the size and space values are long, so sizes beyond
	 * the int range fit. Nothing here checks that sizes stay within totalspace or freespace.
	 */
	private int commonvideoquotar;
	private int alarmvideoquotar;
	private int alarmjpgquotar;
	private long commonvideosize;
	private long alarmvideosize;
	private long alarmjpgsize;
	private long totalspace;
	private long freespace;
	
	
	public int getCommonvideoquotar() {
		return commonvideoquotar;
	}
	public void setCommonvideoquotar(int commonvideoquotar) {
		this.commonvideoquotar = commonvideoquotar;
	}
	public int getAlarmvideoquotar() {
		return alarmvideoquotar;
	}
	public void setAlarmvideoquotar(int alarmvideoquotar) {
		this.alarmvideoquotar = alarmvideoquotar;
	}
	public int getAlarmjpgquotar() {
		return alarmjpgquotar;
	}
	public void setAlarmjpgquotar(int alarmjpgquotar) {
		this.alarmjpgquotar = alarmjpgquotar;
	}
	public long getCommonvideosize() {
		return commonvideosize;
	}
	public void setCommonvideosize(long commonvideosize) {
		this.commonvideosize = commonvideosize;
	}
	public long getAlarmvideosize() {
		return alarmvideosize;
	}
	public void setAlarmvideosize(long alarmvideosize) {
		this.alarmvideosize = alarmvideosize;
	}
	public long getAlarmjpgsize() {
		return alarmjpgsize;
	}
	public void setAlarmjpgsize(long alarmjpgsize) {
		this.alarmjpgsize = alarmjpgsize;
	}
	public long getTotalspace() {
		return totalspace;
	}
	public void setTotalspace(long totalspace) {
		this.totalspace = totalspace;
	}
	public long getFreespace() {
		return freespace;
	}
	public void setFreespace(long freespace) {
		this.freespace = freespace;
	}
	public String getJsonUpdate() {
		return JsonUpdate;
	}
	public void setJsonUpdate(String jsonUpdate) {
		JsonUpdate = jsonUpdate;
	}
	
	
	public int getCommandreply() {
		return commandreply;
	}
	public void setCommandreply(int commandreply) {
		this.commandreply = commandreply;
	}
	public String getModel() {
		return model;
	}
	public void setModel(String model) {
		this.model = model;
	}
	public String getManufacturedate() {
		return manufacturedate;
	}
	public void setManufacturedate(String manufacturedate) {
		this.manufacturedate = manufacturedate;
	}

	
	
	
	public String getRomversion() {
		return romversion;
	}
	public void setRomversion(String romversion) {
		this.romversion = romversion;
	}
	
	
	public String getServermac() {
		return servermac;
	}
	public void setServermac(String servermac) {
		this.servermac = servermac;
	}
	/**
	 * This is the only constructor, so text is the one field every event is built with. Changing
	 * text later with setText alters what any later reader of the same object sees.
	 */
	public BusEvent(String text){
		this.text=text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getText() {
		return text;
	}
	
	
	public int getHwvoicewakeupindex() {
		return hwvoicewakeupindex;
	}
	public void setHwvoicewakeupindex(int hwvoicewakeupindex) {
		this.hwvoicewakeupindex = hwvoicewakeupindex;
	}
	public int getHwvoicewakeupstatus() {
		return hwvoicewakeupstatus;
	}
	public void setHwvoicewakeupstatus(int hwvoicewakeupstatus) {
		this.hwvoicewakeupstatus = hwvoicewakeupstatus;
	}
	
	
}
