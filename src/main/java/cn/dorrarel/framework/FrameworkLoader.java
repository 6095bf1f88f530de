/*
 * Sets up the framework through chained calls. setContext stores the context, creates a local
 * cache and turns debug logging on or off from the app's debuggable flag; init then opens the
 * database and makes sure the image cache directory exists. The database version and table classes
 * must be set before init, because the database loader reads them only while init builds it. The
 * database handler, the debug flag and the special status codes are static, so other code reads
 * them through the static getters.
 */
package cn.dorrarel.framework;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import cn.dorrarel.framework.cache.LocalCache;
import cn.dorrarel.framework.dao.DatabaseHandler;
import cn.dorrarel.framework.util.Log;

import java.io.File;
import java.util.List;

/**
 * Configures and starts the framework: debug flag, local cache and database.
 */
public class FrameworkLoader {
	public static final String TAG = "framework";
	private int mVersion = 1;
	private List<Class<? extends Object>> mClazzs;
	private static boolean mIsDebug;
	private DatabaseLoader mDatabaseLoader;
	private Context mContext;
	private static DatabaseHandler mHandler;
	private static int[] mSpecialStatusCode = {};

	public FrameworkLoader setHost(String host) {

		return this;
	}

	public FrameworkLoader setEncoding(String encoding) {

		return this;
	}

	public FrameworkLoader setDatabaseVersion(int version) {
		mVersion = version;
		return this;
	}

	public int getDatabaseVertsion() {
		return mVersion;
	}

	public FrameworkLoader setContext(Application context) {
		mContext = context;
		new LocalCache(context);
		PackageManager manager = context.getPackageManager();
		try {
			// 获取应用的信息
			ApplicationInfo appinfo = manager.getApplicationInfo(
					context.getPackageName(), 16384);
			// Masks the debuggable bit out of the flags; if the package lookup fails, the flag
			// keeps its previous value (false at first) and Log.setEnable is not called.
			mIsDebug = ((appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE);
			// initialize debug log.
			Log.setEnable(mIsDebug);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return this;
	}

	public static boolean isDebug() {
		return mIsDebug;
	}

	public FrameworkLoader setDatabaseTableClass(
			List<Class<? extends Object>> clazz) {
		mClazzs = clazz;
		return this;
	}

	public List<Class<? extends Object>> getDatabaseTableClass() {
		return mClazzs;
	}

	void setDatabaseHandler(DatabaseHandler handler) {
		mHandler = handler;
	}

	/**
	 * Null until init has run.
	 */
	public static DatabaseHandler getDatabaseHandler() {
		return mHandler;
	}

	public FrameworkLoader init() {
		mDatabaseLoader = new DatabaseLoader(mContext, this);
		File file = new File(LocalCache.ImageCache.IMAGE_CACHE_PATH);
		if (!file.exists()) {
			file.mkdirs();
		}
		return this;
	}

	/**
	 * Sets the special status codes; null keeps the current ones.
	 * 
	 * @param codes
	 */
	public static void setSpecifyStatusCode(int[] codes) {
		if (codes != null) {
			mSpecialStatusCode = codes;
		}
	}

	/**
	 * Returns the stored array itself, which is empty until codes are set.
	 */
	public static int[] getSpecifyStatusCode() {
		return mSpecialStatusCode;
	}

	public void close() {
		if (mDatabaseLoader != null) {
			mDatabaseLoader.close();
		}
	}
}
