/*
 * Reshapes the organization tables. It adds columns to t_depart_member and t_company, rebuilds
 * t_organization_member from scratch, drops t_depart_member, and then sets the stored
 * DEPARTMENT_MEMBER version in t_version to -1.
 */
package com.mivinia.shougangtong.lib.db.migration;

import com.mivinia.shougangtong.lib.db.sql.DatabaseWrapper;

class DepartMemberMigration implements Migration {

    /**
     * The table-level unique(parent_id, member_id) rejects a second row for the same member under
     * the same parent.
     */
    private static final String organizationMemberSql = "CREATE TABLE IF NOT EXISTS t_organization_member (\n" +
            "  `_id` INTEGER primary key autoincrement,\n" +
            "  `parent_id` VARCHAR(36) NOT NULL,\n" +
            "  `parent_type` TINYINT(4) NOT NULL DEFAULT 0,\n" +
            "  `type` TINYINT(4) NOT NULL DEFAULT 0,\n" +
            "  `member_id` VARCHAR(36) NULL DEFAULT NULL,\n" +
            "  `dorder` INTEGER NULL DEFAULT 0,\n" +
            "  `path`  VARCHAR(128) NULL DEFAULT NULL ,\n" +
            "  `create_dt` INTEGER NOT NULL DEFAULT 0 ,\n" +
            "  `update_dt` INTEGER NOT NULL DEFAULT 0, \n" +
            "    unique(parent_id, member_id)   " +
            ");";

    @Override
    public void apply(DatabaseWrapper database) {
        // SQLite rejects ADD COLUMN when the column already exists, so each ALTER here needs a
        // schema that lacks that column.
        database.execSql("ALTER TABLE t_depart_member ADD COLUMN path VARCHAR(128) NULL DEFAULT NULL");
        database.execSql("ALTER TABLE t_depart_member ADD COLUMN depart_type TINYINT(4) NOT NULL DEFAULT 0");

        database.execSql("ALTER TABLE t_company ADD COLUMN parent_id VARCHAR(36) DEFAULT NULL");

        // Dropping the table before the CREATE discards any existing rows and gives the table
        // exactly this column set. IF NOT EXISTS alone would keep an older layout.
        database.execSql("DROP TABLE IF EXISTS t_organization_member");
        database.execSql(organizationMemberSql);

        database.execSql("DROP TABLE IF EXISTS t_depart_member");

        // The UPDATE that follows changes only an existing DEPARTMENT_MEMBER row in t_version. If
        // no such row exists, it writes nothing.
        database.execSql("ALTER TABLE t_company ADD COLUMN type INTEGER NOT NULL DEFAULT 0");

        //把DEPARTMENT_MEMBER版本号置为-1
        database.execSql("UPDATE t_version SET version = -1 where serviceType = 'DEPARTMENT_MEMBER'");
    }

}
