/*
 * Plain holder for one message line. Fields are set and read as given, and CommentAdapter decides
 * from type and url whether the line shows a picture.
 */
package com.lanbetro.tv.Carcam.ui.device.entity;

/**
 * One line of the monitor's message list: type 1 is a typed comment, type 2 a picture (url, and
 * its file name in content).
 */
public class CommentMsg {
	private int type;
	private String name;
	private String time;
	/**
	 * Only type 2 uses it; a null url hides the picture even for type 2.
	 */
	private String url;
	private String content;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
