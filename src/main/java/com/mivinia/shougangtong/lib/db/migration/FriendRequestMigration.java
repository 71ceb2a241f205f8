/*
 * Adds a user_type column to t_staff, then creates the friend request and friend tables, each
 * keyed by a unique uid and carrying integer create and update timestamps.
 */
package com.mivinia.shougangtong.lib.db.migration;

import com.mivinia.shougangtong.lib.db.sql.DatabaseWrapper;

/**
 * 好友请求和好友表的创建脚本.
 */
class FriendRequestMigration implements Migration {
    /**
     * 添加客户/好友 的请求表.
     */
    private static final String CREATE_FRIEND_REQUEST_SQL = "CREATE TABLE IF NOT EXISTS t_friend_request(\n" +
            "  `_id` INTEGER primary key autoincrement ,\n" +
            "  `uid` VARCHAR(36) NOT NULL UNIQUE, \n" +
            "  `requestId` VARCHAR(36) NULL DEFAULT NULL,\n" +
            "  `content` VARCHAR(128) NULL DEFAULT NULL,\n" +
            "  `state` INTEGER NOT NULL DEFAULT 0, \n" +
            "  `read_state` INTEGER NOT NULL DEFAULT 0, \n" +
            "  `create_dt` INTEGER NOT NULL DEFAULT 0 ,\n" +
            "  `update_dt` INTEGER NOT NULL DEFAULT 0 \n" +
            "   );";
    /**
     * 好友表.
     */
    private static final String CREATE_FRIENDS_SQL = "CREATE TABLE IF NOT EXISTS t_friends(\n" +
            "  `_id` INTEGER primary key autoincrement ,\n" +
            "   `uid` VARCHAR(36) NOT NULL UNIQUE, \n" +
            "  `create_dt` INTEGER NOT NULL DEFAULT 0 ,\n" +
            "  `update_dt` INTEGER NOT NULL DEFAULT 0 ,\n" +
            "  `forder` INTEGER NULL DEFAULT 0    );";

    @Override
    public void apply(DatabaseWrapper database) {
        // The ALTER runs first and has no existence guard, and SQLite rejects adding a column that
        // already exists, while the two CREATE statements below are skipped when their tables
        // already exist.
        database.execSql("ALTER TABLE t_staff ADD COLUMN user_type INTEGER NOT NULL DEFAULT 0");
        database.execSql(CREATE_FRIEND_REQUEST_SQL);
        database.execSql(CREATE_FRIENDS_SQL);
    }
}
