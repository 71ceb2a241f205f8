/*
 * Declares the hooks a database owner supplies: schema creation, upgrading from an old to a new
 * version, and the database's name.
 */
package com.mivinia.shougangtong.lib.db;

import com.mivinia.shougangtong.lib.db.sql.DatabaseWrapper;

public interface DatabaseCallback {
	public abstract void onCreate(DatabaseWrapper db);

	public abstract void onUpgrade( DatabaseWrapper db, int oldVersion, int newVersion);

	public abstract String getDatabaseName();
}
