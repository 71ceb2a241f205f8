/*
 * Adds a staff_no column, declared VARCHAR(36), to t_staff; every existing staff row starts with
 * NULL.
 */
package com.mivinia.shougangtong.lib.db.migration;

import com.mivinia.shougangtong.lib.db.sql.DatabaseWrapper;

/**
 * 职工号属性.
 */
class StaffNoMigration implements Migration {
    @Override
    public void apply(DatabaseWrapper database) {
        // staff '职工号' :
        String column = "staff_no";
        String sql = "ALTER TABLE t_staff ADD COLUMN " +
                column + " VARCHAR(36) DEFAULT NULL";
        database.execSql(sql);
    }
}
