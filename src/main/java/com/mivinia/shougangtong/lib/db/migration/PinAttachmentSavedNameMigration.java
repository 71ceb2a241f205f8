/*
 * Adds a nullable saved_name column, declared VARCHAR(1000), to t_pin_attachment; existing
 * attachment rows hold NULL until a name is stored.
 */
package com.mivinia.shougangtong.lib.db.migration;

import com.mivinia.shougangtong.lib.db.sql.DatabaseWrapper;

/**
 * 消息附件属性.
 */
class PinAttachmentSavedNameMigration implements Migration {
    @Override
    public void apply(DatabaseWrapper database) {
        // 文件保存名称属性.
        String column = "saved_name";
        String sql = "ALTER TABLE t_pin_attachment ADD COLUMN " + column +
                " VARCHAR(1000) NULL DEFAULT NULL";
        database.execSql(sql);
    }
}
