/*
 * Plain bean that carries a command code together with file name, status, upload id and client
 * token values, all reached through getters and setters. Fields stay 0 or null until set, and
 * nothing here checks or links them.
 */
package com.lanbetro.tv.Carcam.ui.device.entity;

public class FileEntity {
	private int cmd;
	private String filename;
	private int stutus;
	private int upload_id;
	private String client_token;

	public void setCmd(int cmd) {
		this.cmd = cmd;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public void setStutus(int stutus) {
		this.stutus = stutus;
	}

	public void setUpload_id(int upload_id) {
		this.upload_id = upload_id;
	}

	public int getCmd() {
		return cmd;
	}

	public int getStutus() {
		return stutus;
	}

	public int getUpload_id() {
		return upload_id;
	}

	public String getFilename() {
		return filename;
	}

	public String getClient_token() {
		return client_token;
	}

	public void setClient_token(String client_token) {
		this.client_token = client_token;
	}

}
