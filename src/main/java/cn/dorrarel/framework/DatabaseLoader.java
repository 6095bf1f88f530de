/*
 * Builds the database helper from the loader's version and table classes, wraps it in a handler
 * that it hands back to the loader, and keeps the helper so close() can release it.
 */
package cn.dorrarel.framework;

import android.content.Context;

import cn.dorrarel.framework.dao.DatabaseHandler;
import cn.dorrarel.framework.dao.DatabaseHelper;

/**
 * Opens the database for a loader and hands it the resulting handler.
 */
class DatabaseLoader {
	private DatabaseHelper mDatabaseHelper;

	public DatabaseLoader(Context context, FrameworkLoader loader) {
		mDatabaseHelper = new DatabaseHelper(context,
				loader.getDatabaseVertsion(), loader.getDatabaseTableClass());
		DatabaseHandler handler = new DatabaseHandler(mDatabaseHelper);
		loader.setDatabaseHandler(handler);
	}

	public void close() {
		if (mDatabaseHelper != null) {
			mDatabaseHelper.close();
		}
	}
}
