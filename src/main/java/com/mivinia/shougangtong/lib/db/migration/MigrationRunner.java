package com.mivinia.shougangtong.lib.db.migration;

import com.mivinia.shougangtong.lib.db.sql.DatabaseWrapper;
import com.mivinia.shougangtong.lib.log.LogHelper;

/**
 * Loads schema steps by class name, from the prefix followed by the target version.
 */
public class MigrationRunner {

	private static final String MIGRATION_CLASS_PREFIX = "com.sougang.shougangtong.lib.db.migration.MigrationTo_V";

	@SuppressWarnings("FieldCanBeLocal")
	private static final String LOG_TAG = "a";

	/**
	 * Applies each step in ascending order; for example, 3 to 5 runs step 4 and then step 5.
	 * Nothing runs when oldVersion is at least newVersion.
	 */
	public static void migrate(DatabaseWrapper database, int oldVersion, int newVersion) {

		for (int version = oldVersion + 1; version <= newVersion; version++) {
			applyMigration(database, version);
		}
	}

	/**
	 * The class needs an accessible no-argument constructor. Any failure stops the remaining steps
	 * with an error naming the version.
	 */
	private static void applyMigration(final DatabaseWrapper database, int version) {

		String migrationClassName = MIGRATION_CLASS_PREFIX + version;
		try {
			Class clazz = Class.forName(migrationClassName);
			Migration migration = (Migration) clazz.newInstance();
			migration.apply(database);

			LogHelper.logError(LOG_TAG, "doUpgrade to " + version);

		} catch (Exception e) {

			throw new RuntimeException("db upgrade error, to version " + version);
		}

	}

}
