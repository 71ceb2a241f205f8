/*
 * One schema step, which MigrationRunner creates by reflection and applies to the open database.
 */
package com.mivinia.shougangtong.lib.db.migration;

import com.mivinia.shougangtong.lib.db.sql.DatabaseWrapper;

@SuppressWarnings("unused")
interface Migration {

	void apply(DatabaseWrapper database);
}
