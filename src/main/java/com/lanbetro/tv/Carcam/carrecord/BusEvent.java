/*
 * Message object posted on EventBus. The text holds the event name or payload, such as "isRunning"
 * or "persent:42:3" from the download code. The other fields are optional and set only through
 * setters, so they stay null, or 0 for commandreply, unless set.
 */
package com.lanbetro.tv.Carcam.carrecord;

public class BusEvent {

	private String text;
	private String servermac;
	private String romversion;
	private String manufacturedate;
	private String model;
	private int commandreply;
	private String JsonUpdate;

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
	 * Only text is set here, and every other field keeps its default until its setter is called.
	 */
	public BusEvent(String a_text) {
		this.text = a_text;
	}
	
	public void setText (String v){
		this.text = v;
	}
	public String getText (){
		return this.text;
	}

}
