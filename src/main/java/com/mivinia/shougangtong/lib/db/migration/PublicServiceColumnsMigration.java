/*
 * Adds type, filled with 2 on existing rows, and home_page_url to t_public_service. The table must
 * already exist, as PublicServiceMigration creates it.
 */
package com.mivinia.shougangtong.lib.db.migration;

import com.mivinia.shougangtong.lib.db.sql.DatabaseWrapper;

public class PublicServiceColumnsMigration implements Migration {

    @Override
    public void apply(DatabaseWrapper database) {
        database.execSql("ALTER TABLE t_public_service ADD COLUMN type INTEGER NOT NULL DEFAULT 2");
        database.execSql("ALTER TABLE t_public_service ADD COLUMN home_page_url VARCHAR(256) DEFAULT NULL");
    }
}
