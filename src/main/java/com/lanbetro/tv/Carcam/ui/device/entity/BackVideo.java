/*
 * Query and answer share this shape: cmd starts at 0x05, and CloudServer compares an incoming cmd
 * with a fresh instance's default.
 */
package com.lanbetro.tv.Carcam.ui.device.entity;

/**
 * Asks the device whether it has a rear camera; its answer comes back with the same cmd and a
 * status (1: rear camera present).
 */
public class BackVideo {
	private int cmd = 0x05;
	/**
	 * Stays 0 until set from a reply.
	 */
	private int status;

	public int getCmd() {
		return cmd;
	}

	public void setCmd(int cmd) {
		this.cmd = cmd;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
