/*
 * Pairs a command number with one integer value; both default to 0, and nothing here checks their
 * range.
 */
package com.lanbetro.tv.Carcam.ui.device.entity;

/**
 * A device command with a value (e.g. an alarm switch: cmd, value 1 on / 0 off).
 */
public class CommonCmd {
	private int cmd;
	private int value;

	public int getCmd() {
		return cmd;
	}

	public void setCmd(int cmd) {
		this.cmd = cmd;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
