/*
 * Plain holder of two private path strings, origin_path and nail_path.
 */
package com.lanbetro.tv.Carcam.presenter.model;

public class NEW_system_image_bean {
	private String origin_path;
	private String nail_path;
}
