/*
 * Adds an is_both_friend integer column to t_friends; existing rows get 0, which the NOT NULL
 * constraint requires.
 */
package com.mivinia.shougangtong.lib.db.migration;

import com.mivinia.shougangtong.lib.db.sql.DatabaseWrapper;

/**
 * 好友表增加是否互为好友的字段.
 */
class FriendBothMigration implements Migration {
    @Override
    public void apply(DatabaseWrapper database) {
        String sql = "ALTER TABLE t_friends ADD COLUMN is_both_friend INTEGER NOT NULL DEFAULT 0";
        database.execSql(sql);
    }
}
