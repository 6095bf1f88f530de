/*
 * Holds one firmware update record as plain strings, with a getter and setter for each field.
 * Nothing converts size or time to numbers, checks md5 or validates hwver's format, so callers
 * compare or parse these themselves. Serializable, so a record can travel in an Intent or Bundle.
 */
package com.lanbetro.tv.Carcam.common.bean;

import java.io.Serializable;

/**
 * 类描述：服务器返回的记录仪固件升级信息（/sys/hwupdate 的 data 部分，"package" 为下载地址）
 */
public class FirmwareBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 型号 */
	private String name;
	/** 固件版本，如 1.2.3.4 */
	private String hwver;
	/**
	 * Kept as text exactly as received; nothing here checks it against a file.
	 */
	private String md5;
	/** 升级方式 */
	private String mode;
	private String downloadUrl;
	private String message;
	private String romfilename;
	private String time;
	/**
	 * Text, not a number; any unit or format comes from the sender.
	 */
	private String size;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHwver() {
		return hwver;
	}

	public void setHwver(String hwver) {
		this.hwver = hwver;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getRomfilename() {
		return romfilename;
	}

	public void setRomfilename(String romfilename) {
		this.romfilename = romfilename;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}
}
