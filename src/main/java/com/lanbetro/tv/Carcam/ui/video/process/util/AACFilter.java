/*
 * Filename filter that accepts names ending in lowercase ".aac"; the directory is ignored and the
 * check is case-sensitive.
 */
package com.lanbetro.tv.Carcam.ui.video.process.util;

import java.io.File;
import java.io.FilenameFilter;

public class AACFilter implements FilenameFilter {

	@Override
	public boolean accept(File dir, String filename) {
		if (filename.endsWith(".aac")) {
			return true;
		}
		return false;
	}

}
