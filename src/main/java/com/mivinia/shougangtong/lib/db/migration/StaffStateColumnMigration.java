/*
 * Adds a state column to t_staff, defaulting to 0. Any exception from the ALTER is logged under
 * the class's simple name and not rethrown, so apply returns normally.
 */
package com.mivinia.shougangtong.lib.db.migration;

import android.util.Log;
import com.mivinia.shougangtong.lib.db.sql.DatabaseWrapper;

class StaffStateColumnMigration implements Migration {
    @Override
    public void apply(DatabaseWrapper database) {
        try {
            database.execSql("ALTER TABLE t_staff ADD COLUMN state INTEGER NOT NULL DEFAULT 0");
        } catch (Exception e) {
            Log.e(StaffStateColumnMigration.class.getSimpleName(), e.toString());
        }
    }
}
