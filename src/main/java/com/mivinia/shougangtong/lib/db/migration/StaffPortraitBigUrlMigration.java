/*
 * Adds a nullable portrait_big_url column, declared VARCHAR(256), to t_staff; existing staff rows
 * get NULL.
 */
package com.mivinia.shougangtong.lib.db.migration;

import com.mivinia.shougangtong.lib.db.sql.DatabaseWrapper;

/**
 * 职工大头像的地址属性.
 */
class StaffPortraitBigUrlMigration implements Migration {
    @Override
    public void apply(DatabaseWrapper database) {
        // staff '大头像 URL 地址' :
        database.execSql("ALTER TABLE t_staff ADD COLUMN portrait_big_url VARCHAR(256) NULL DEFAULT NULL");
    }
}
