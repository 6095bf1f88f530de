/*
 * Moves the image cache path to an "image" folder under the external cache folder, or under the
 * internal one when there is no external folder. Until a LocalCache is built, the path stays under
 * java.io.tmpdir.
 */
package cn.dorrarel.framework.cache;

import android.content.Context;

import java.io.File;

/**
 * The framework's local cache folders, under the app's cache folder. Building one sets the paths;
 * FrameworkLoader builds it before it makes the folders.
 */
public class LocalCache {

	public static class ImageCache {
		public static String IMAGE_CACHE_PATH = System.getProperty("java.io.tmpdir") + File.separator + "image_cache";
	}

	public LocalCache(Context context) {
		File dir = context.getExternalCacheDir();
		if (dir == null) {
			dir = context.getCacheDir();
		}
		ImageCache.IMAGE_CACHE_PATH = new File(dir, "image").getAbsolutePath();
	}
}
