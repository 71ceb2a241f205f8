/*
 * Adds executive_level, int_p1, int_p2 and vchar_p3 to t_staff, and int_p1, int_p2 and vchar_p3 to
 * t_depart. Integer columns are filled with 0 on existing rows, and vchar_p3 starts null.
 */
package com.mivinia.shougangtong.lib.db.migration;

import com.mivinia.shougangtong.lib.db.sql.DatabaseWrapper;

class StaffDepartColumnsMigration implements Migration {

    @Override
    public void apply(DatabaseWrapper database) {
        database.execSql("ALTER TABLE t_staff ADD COLUMN executive_level INTEGER NOT NULL DEFAULT 0");
        database.execSql("ALTER TABLE t_staff ADD COLUMN int_p1 INTEGER NOT NULL DEFAULT 0");
        database.execSql("ALTER TABLE t_staff ADD COLUMN int_p2 INTEGER NOT NULL DEFAULT 0");
        database.execSql("ALTER TABLE t_staff ADD COLUMN vchar_p3 VARCHAR(36) NULL DEFAULT NULL");
        database.execSql("ALTER TABLE t_depart ADD COLUMN int_p1 INTEGER NOT NULL DEFAULT 0");
        database.execSql("ALTER TABLE t_depart ADD COLUMN int_p2 INTEGER NOT NULL DEFAULT 0");
        database.execSql("ALTER TABLE t_depart ADD COLUMN vchar_p3 VARCHAR(36) NULL DEFAULT NULL");
    }
}
