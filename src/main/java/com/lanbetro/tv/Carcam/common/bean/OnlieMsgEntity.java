/*
 * Holds a message payload whose defaults are ready before any setter runs: msg "0000", flag 3,
 * callback 1 and a one-element access_tokens array.
 */
package com.lanbetro.tv.Carcam.common.bean;

public class OnlieMsgEntity {
 private String msg="0000";
 private int flag=3;
 private int callback=1;
 /**
  * The getter returns this array itself, so a caller's edits to its elements change the entity.
  */
 private String[] access_tokens={"YOUR_ACCESS_TOKEN"};
public int getCallback() {
	return callback;
}

public int getFlag() {
	return flag;
}

public String getMsg() {
	return msg;
}

public String[] getAccess_tokens() {
	return access_tokens;
}

public void setAccess_tokens(String[] access_tokens) {
	this.access_tokens = access_tokens;
}

public void setCallback(int callback) {
	this.callback = callback;
}

public void setFlag(int flag) {
	this.flag = flag;
}

public void setMsg(String msg) {
	this.msg = msg;
}

}
