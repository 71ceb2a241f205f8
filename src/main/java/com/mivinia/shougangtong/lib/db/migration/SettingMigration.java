/*
 * Creates t_setting, where setting_type is unique, so each type has at most one row holding a
 * value and an optional extra.
 */
package com.mivinia.shougangtong.lib.db.migration;

import com.mivinia.shougangtong.lib.db.sql.DatabaseWrapper;

class SettingMigration implements Migration {

    private static final String settingSql = "CREATE TABLE IF NOT EXISTS t_setting (\n" +
            "  `_id` INTEGER primary key autoincrement ,\n" +
            "  `setting_type` VARCHAR(36) NOT NULL UNIQUE,\n" +
            "  `value` VARCHAR DEFAULT NULL,\n" +
            "  `extra` VARCHAR DEFAULT NULL \n" +
            "  );";

    @Override
    public void apply(DatabaseWrapper database) {
        database.execSql(settingSql);
    }
}
