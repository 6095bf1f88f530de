/*
 * Serializable record made only of public string fields, so the whole object can be passed through
 * serialization.
 */
package com.lanbetro.tv.Carcam.ui.traffic.entity;

import java.io.Serializable;

public class Traffic implements Serializable{

	public String id;
	public String cnum;
	public String cgps;
	public String cmed;
	public String cctp;
	public String cmsg;
	public String cadd;
	public String addtime;
	public String ctype;
	public String cimg;
	public String ctime;
	public String username;
	public String usericon;
	public String state;
	/**
	 * Starts with a fixed placeholder text, so it is non-null until overwritten.
	 */
	public String shareurl = "暂无分享url";
	public String shareid;
}
