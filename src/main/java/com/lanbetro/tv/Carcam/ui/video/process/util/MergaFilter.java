/*
 * Filename filter that accepts only names ending in uppercase ".MP4"; because endsWith is
 * case-sensitive, ".mp4" is rejected.
 */
package com.lanbetro.tv.Carcam.ui.video.process.util;

import java.io.File;
import java.io.FilenameFilter;

public class MergaFilter implements FilenameFilter {

	@Override
	public boolean accept(File dir, String filename) {

		if (filename.endsWith(".MP4")) {
			return true;
		}
		return false;
	}

}
