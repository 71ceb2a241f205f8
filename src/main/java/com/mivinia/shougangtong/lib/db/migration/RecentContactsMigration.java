/*
 * Creates t_recent_contacts if it is missing, with one row per user and both user_id and user_name
 * constrained to be unique.
 */
package com.mivinia.shougangtong.lib.db.migration;

import com.mivinia.shougangtong.lib.db.sql.DatabaseWrapper;

/**
 * 最近联系人表.
 */
public class RecentContactsMigration implements Migration {
    /**
     * Because of IF NOT EXISTS, running this again leaves an existing table as it is; inserting a
     * second row with an existing user_id or user_name violates UNIQUE.
     */
    public static final String CREATE_RECENT_CONTACTS_SQL = "CREATE TABLE IF NOT EXISTS t_recent_contacts(\n" +
            "  `_id` INTEGER primary key autoincrement,\n" +
            "  `user_id` VARCHAR(36) NOT NULL UNIQUE, \n" +
            "  `user_name` VARCHAR(36) NOT NULL UNIQUE, \n" +
            "  `create_dt` INTEGER NULL DEFAULT 0, \n" +
            "  `update_dt` INTEGER NULL DEFAULT 0 \n" +
            "   );";

    @Override
    public void apply(DatabaseWrapper database) {
        database.execSql(CREATE_RECENT_CONTACTS_SQL);
    }
}
