/*
 * Stores and reads one version number per service type in the table t_version, keyed by the enum
 * constant's name. getVersion reads synchronously. getVersionAsync runs the same query on a
 * handler's thread and reports the result through a callback. setVersion writes a value with
 * INSERT OR REPLACE. A read yields -1 when no row matches.
 */
package com.mivinia.shougangtong.lib.db;

import android.database.Cursor;
import android.os.Handler;

import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.db.sql.DatabaseOpenHelper;
import com.mivinia.shougangtong.lib.db.sql.StatementWrapper;

public class VersionHelper {
	/**
	 * Rows are keyed by name() rather than ordinal, so constants can be reordered or added without
	 * effect, but renaming one leaves its saved row unreachable.
	 */
	public enum ServiceType {FAV_GROUP, STAR_STAFF, STAFF_ALIAS, CONVERSATION, DEPARTMENT, DEPARTMENT_MEMBER, STAFF, FRIEND, FRIEND_REQUEST, COMPANY_VERSION, PUBLIC_SERVICE,FAVORITES}

	/**
	 * Any exception, such as a missing table, is printed and reported as -1, the same result as
	 * having no row.
	 */
	public static long getVersion(DatabaseOpenHelper databaseOpenHelper, final VersionHelper.ServiceType serviceType) {
		long maxVersion = -1;
		try {
			Cursor cursor = databaseOpenHelper.getReadableDatabase().rawQuery("SELECT version from t_version where serviceType = ? ", new String[]{serviceType.name()});

			if (cursor.moveToFirst()) {
				maxVersion = cursor.getLong(cursor.getColumnIndex("version"));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return maxVersion;

	}

	/**
	 * Runs the query on the handler's thread and calls onSuccess there. Without a handler, the
	 * callback gets -1 at once on the calling thread. This path has no try/catch, so a query
	 * failure throws on the handler's thread and onSuccess is never called.
	 */
	public static void getVersionAsync(final DatabaseOpenHelper databaseOpenHelper, final ServiceType serviceType, Handler handler, final SimpleResultCallback<Long> callback) {
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Cursor cursor = databaseOpenHelper.getReadableDatabase().rawQuery("SELECT version from t_version where serviceType = ? ", new String[]{serviceType.name()});

					long maxVersion = -1;
					if (cursor.moveToFirst()) {
						maxVersion = cursor.getLong(cursor.getColumnIndex("version"));
					}

					cursor.close();

					callback.onSuccess(maxVersion);
				}
			});
		} else {
			callback.onSuccess(-1L);
		}
	}

	/**
	 * INSERT OR REPLACE overwrites any existing row that conflicts on a unique constraint of
	 * t_version.
	 */
	public static void setVersion(DatabaseOpenHelper databaseOpenHelper, ServiceType serviceType, long maxVersion) {
		// a version of 0 is not saved
		if (maxVersion == 0) {
			// Returning here keeps whatever version was stored before.
			return;
		}
		StatementWrapper statementWrapper = databaseOpenHelper.getWritableDatabase().compileStatement("INSERT OR REPLACE INTO t_version(serviceType, version) VALUES(?, ?)");
		statementWrapper.bindString(1, serviceType.name());
		statementWrapper.bindLong(2, maxVersion);
		statementWrapper.executeInsert();
		statementWrapper.close();
	}
}
