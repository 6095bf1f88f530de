/*
 * Directory filter, used with File.listFiles, that picks the camera's gesture photos out of a
 * folder.
 */
package com.lanbetro.tv.Carcam.common.bean.filter;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the camera's gesture photos: names starting with "G" and ending in ".JPG" (the prefix
 * AlbumUtils strips for gesture images).
 */
public class GestureImageFilter implements FilenameFilter {

	@Override
	public boolean accept(File dir, String filename) {
		// Both checks are case-sensitive, so "G001.jpg" and "g001.JPG" are rejected.
		return filename.startsWith("G") && filename.endsWith(".JPG");
	}

}
