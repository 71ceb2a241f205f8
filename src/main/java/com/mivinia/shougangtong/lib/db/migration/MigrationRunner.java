/*
 * Upgrades a database one version at a time: for each target version it finds a step class in a
 * fixed array, creates it reflectively and applies it to the database.
 */
package com.mivinia.shougangtong.lib.db.migration;

import com.mivinia.shougangtong.lib.db.sql.DatabaseWrapper;
import com.mivinia.shougangtong.lib.log.LogHelper;

/**
 * Runs the schema step of each version in turn.
 */
public class MigrationRunner {

	/**
	 * The step to each version, from FIRST_VERSION up to DatabaseHelper's version; the order
	 * follows what each step expects of the schema before it.
	 */
	private static final int FIRST_VERSION = 5;
	/**
	 * The index is the version minus FIRST_VERSION, so upgrading to 5 runs PinTableCreator and
	 * upgrading to 6 runs CallLogMigration. The 26 entries cover versions 5 through 30. Appending
	 * a class supports one more version, while inserting or reordering entries shifts the step of
	 * every later version.
	 */
	private static final Class<?>[] MIGRATIONS = {PinTableCreator.class, CallLogMigration.class,
			SettingMigration.class, StaffDepartColumnsMigration.class, DepartMemberMigration.class,
			CompanyTableMigration.class, RobotTableMigration.class, FriendRequestMigration.class,
			OrganizationMemberMigration.class, StaffPortraitBigUrlMigration.class,
			SearchRecordMigration.class, CompanyPinyinMigration.class, PublicServiceMigration.class,
			StaffStateColumnMigration.class, FriendBothMigration.class, PinyinFullMigration.class,
			StaffSupervisorNameMigration.class, StaffNoMigration.class,
			PinAttachmentSavedNameMigration.class, PublicServiceColumnsMigration.class,
			RobotPinyinMigration.class, RobotUserTypeMigration.class,
			PublicServicePinyinMigration.class, GroupPermissionMigration.class,
			OrganizationMemberRelationMigration.class, RecentContactsMigration.class};

	@SuppressWarnings("FieldCanBeLocal")
	private static final String LOG_TAG = "a";

	/**
	 * Runs the steps for oldVersion+1 through newVersion inclusive. For example, going from 5 to 7
	 * applies indexes 1 and 2, CallLogMigration then SettingMigration. When newVersion is not
	 * above oldVersion, nothing runs.
	 */
	public static void migrate(DatabaseWrapper database, int oldVersion, int newVersion) {

		for (int version = oldVersion + 1; version <= newVersion; version++) {
			applyMigration(database, version);
		}
	}

	private static void applyMigration(final DatabaseWrapper database, int version) {

		try {
			// A version below 5 or above 30 falls outside the array here and is caught below like
			// any step failure.
			Class clazz = MIGRATIONS[version - FIRST_VERSION];
			// Each listed class needs a no-argument constructor reachable from this package.
			Migration migration = (Migration) clazz.newInstance();
			migration.apply(database);

			LogHelper.logError(LOG_TAG, "doUpgrade to " + version);

		} catch (Exception e) {

			// Any failure ends the upgrade here: steps for later versions are not run, and the
			// message carries the version that failed.
			throw new RuntimeException("db upgrade error, to version " + version);
		}

	}

}
