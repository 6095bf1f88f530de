/*
 * Command payload whose cmd defaults to 0x03; CommandUtils.sendClose serializes it as JSON.
 */
package com.lanbetro.tv.Carcam.ui.device.entity;

public class CloseCommand {

	private int cmd = 0x03;

	/**
	 * 获取命令
	 */
	public int getCmd() {
		return cmd;
	}

	/**
	 * 
	 * @param cmd 命令
	 */
	public void setCmd(int cmd) {
		this.cmd = cmd;
	}

}
