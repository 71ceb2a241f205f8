/*
 * Adds a relation_type integer column to t_organization_member; NOT NULL holds because every
 * existing row receives the default 0.
 */
package com.mivinia.shougangtong.lib.db.migration;

import com.mivinia.shougangtong.lib.db.sql.DatabaseWrapper;

public class OrganizationMemberRelationMigration implements Migration {
    @Override
    public void apply(DatabaseWrapper database) {
        String sql = "ALTER TABLE t_organization_member ADD COLUMN relation_type INTEGER NOT NULL DEFAULT 0";
        database.execSql(sql);
    }
}
