/*
 * Opens the SQLite database under a fixed name at the requested version, creates one table per
 * listed class when the database is first created, and rebuilds them all on upgrade. DAOs are
 * created lazily and cached per class for the handler. On close, the class list and the cache are
 * cleared and set to null.
 */
package cn.dorrarel.framework.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Opens the database, manages the tables of the given classes and caches
 * their DAOs.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	private static final String DATABASE_NAME = "dorrarel";
	private List<Class<? extends Object>> mClazzs;
	private Map<Class<? extends Object>, RuntimeExceptionDao> mCaches = new HashMap<Class<? extends Object>, RuntimeExceptionDao>();

	public DatabaseHelper(Context context, int databaseVersion,
			List<Class<? extends Object>> clazz) {
		super(context, DATABASE_NAME, null, databaseVersion);
		mClazzs = clazz;
	}

	@Override
	public void onCreate(SQLiteDatabase database,
			ConnectionSource conn) {
		// With no class list nothing is created; one failing class ends the loop and leaves later
		// tables uncreated.
		if (mClazzs != null) {
			try {
				for (Class<? extends Object> clazz : mClazzs) {
					TableUtils.createTable(connectionSource, clazz);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource conn,
			int oldVersion, int newVersion) {
		// Upgrading drops the tables and creates them again; their data is lost.
		if (mClazzs != null) {
			try {
				for (Class<? extends Object> clazz : mClazzs) {
					// The true flag tells ORMLite to ignore errors, such as a table that does not
					// exist.
					TableUtils.dropTable(conn, clazz, true);
				}
				onCreate(database, conn);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressWarnings("unchecked")
	<T> RuntimeExceptionDao<T, Integer> getClassDao(Class<T> clzz) {
		// The first call for a class builds its DAO and stores it; later calls return that same
		// instance.
		RuntimeExceptionDao<T, Integer> dao = mCaches.get(clzz);
		if (dao == null) {
			dao = getRuntimeExceptionDao((clzz));
			mCaches.put(clzz, dao);
		}
		return dao;
	}

	@Override
	public void close() {
		super.close();
		if (mClazzs != null) {
			// This list is the same object the loader returns from getDatabaseTableClass, so the
			// loader's list is emptied too.
			mClazzs.clear();
			mClazzs = null;
		}
		mCaches.clear();
		mCaches = null;
	}
}
