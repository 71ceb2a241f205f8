/*
 * Rebuilds t_organization_member as an empty table with the same layout DepartMemberMigration
 * creates, and stores version -1 for DEPARTMENT_MEMBER in t_version.
 */
package com.mivinia.shougangtong.lib.db.migration;

import com.mivinia.shougangtong.lib.db.sql.DatabaseWrapper;

class OrganizationMemberMigration implements Migration {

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
            "    unique(parent_id, member_id)   );";

    @Override
    public void apply(DatabaseWrapper database) {
        // The drop ensures the CREATE below takes effect even when the table already exists.
        // INSERT OR REPLACE replaces a t_version row only where the new row conflicts with a
        // uniqueness constraint; otherwise it adds a new row.
        database.execSql("DROP TABLE IF EXISTS t_organization_member");
        database.execSql("INSERT OR REPLACE INTO t_version (serviceType, version) VALUES('DEPARTMENT_MEMBER', -1)");

        database.execSql(organizationMemberSql);
    }
}
