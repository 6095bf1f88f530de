/*
 * A static switch in front of android.util.Log. Each method forwards only while sEnable is true. A
 * null tag becomes "framework" and a null message becomes the text "null".
 */
package cn.dorrarel.framework.util;

/**
 * The framework's log: passes on to android.util.Log only while enabled (FrameworkLoader enables
 * it for debuggable builds).
 */
public class Log {
	private static final String DEFAULT_TAG = "framework";
	/**
	 * Starts false, so nothing is logged until setEnable(true) runs.
	 */
	private static boolean sEnable = false;

	public static void setEnable(boolean enable) {
		sEnable = enable;
	}

	public static boolean isEnabled() {
		return sEnable;
	}

	private static String tag(String tag) {
		return tag == null ? DEFAULT_TAG : tag;
	}

	public static void d(String tag, String msg) {
		// String.valueOf matters because android.util.Log throws on a null message rather than
		// logging it.
		if (sEnable) android.util.Log.d(tag(tag), String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		if (sEnable) android.util.Log.i(tag(tag), String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		if (sEnable) android.util.Log.w(tag(tag), String.valueOf(msg));
	}

	public static void w(String tag, Throwable tr) {
		if (sEnable) android.util.Log.w(tag(tag), tr);
	}

	public static void e(String tag, String msg) {
		if (sEnable) android.util.Log.e(tag(tag), String.valueOf(msg));
	}
}
