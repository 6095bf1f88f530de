/*
 * Holds a single user icon string as a public field.
 */
package com.lanbetro.tv.Carcam.ui.traffic.entity;

public class Like {
	public String usericon;
}
