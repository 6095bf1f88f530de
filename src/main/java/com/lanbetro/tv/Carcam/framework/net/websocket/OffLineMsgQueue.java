/*
 * Queues messages first-in, first-out: put appends at the tail and get removes the head, cast to
 * String. A non-String entry throws ClassCastException in get, and get on an empty queue throws
 * NoSuchElementException, so check empty first; removeAll drops every entry.
 */
package com.lanbetro.tv.Carcam.framework.net.websocket;

import java.util.LinkedList;

public class OffLineMsgQueue {
	private LinkedList items;

	public OffLineMsgQueue() {
		items = new LinkedList();
	}

	public void put(Object obj) {
		items.addLast(obj);
		for (int i = 0; i < items.size(); i++) {
		}

	}

	public String get() {

		return (String)items.removeFirst();
	}

	public boolean empty() {
		return items.isEmpty();
	}

	/**
	 * Clears all queued messages.
	 */
	public void removeAll() {
		if (items != null) {
			items.clear();
		}
	}
}
