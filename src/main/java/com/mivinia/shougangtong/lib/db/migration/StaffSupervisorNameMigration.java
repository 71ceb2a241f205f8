/*
 * Adds a nullable supervisor_name column, declared VARCHAR(16), to t_staff; existing staff rows
 * start as NULL.
 */
package com.mivinia.shougangtong.lib.db.migration;

import com.mivinia.shougangtong.lib.db.sql.DatabaseWrapper;

/**
 * 职工上级名称属性.
 */
class StaffSupervisorNameMigration implements Migration {
    @Override
    public void apply(DatabaseWrapper database) {
        // staff '上级名称' :
        database.execSql("ALTER TABLE t_staff ADD COLUMN supervisor_name VARCHAR(16) NULL DEFAULT NULL");
    }
}
