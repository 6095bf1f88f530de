/*
 * Checked exception for login failures; its text is kept in the public msg field.
 */
package com.lanbetro.tv.Carcam.ui.login;

/**
 * 登录异常
 */
public class LoginException extends Exception {
	public String msg;

	public LoginException(String msg) {
		this.msg = msg;
	}
}
