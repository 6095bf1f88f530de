/*
 * Keeps a first-in, first-out list: put appends at the tail and get removes from the head. get
 * casts to GetMsgService.SaveTask, so any other object put here throws ClassCastException when it
 * is taken out, and get on an empty queue throws NoSuchElementException; call empty first.
 */
package com.lanbetro.tv.Carcam.framework.net.websocket;

import java.util.LinkedList;

public class MsgQueue {
	private LinkedList items;

	public MsgQueue() {
		items = new LinkedList();
	}

	void put(Object obj) {
		items.addLast(obj);
	}

	public GetMsgService.SaveTask get() {
		return (GetMsgService.SaveTask)items.removeFirst();
	}

	public boolean empty() {
		return items.isEmpty();
	}
}
