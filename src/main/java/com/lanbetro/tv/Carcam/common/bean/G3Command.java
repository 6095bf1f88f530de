/*
 * Wraps one integer command code, cmd, which is 1 until set.
 */
package com.lanbetro.tv.Carcam.common.bean;

public class G3Command {
	private int cmd = 1;

	public int getCmd() {
		return cmd;
	}

	public void setCmd(int cmd) {
		this.cmd = cmd;
	}
}
