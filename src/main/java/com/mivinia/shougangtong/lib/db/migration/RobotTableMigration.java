/*
 * Adds is_mute, is_verify and group_status to t_group and mute_status to t_group_member, all
 * defaulting to 0, and then creates t_robot.
 */
package com.mivinia.shougangtong.lib.db.migration;

import com.mivinia.shougangtong.lib.db.sql.DatabaseWrapper;

class RobotTableMigration implements Migration {

    private static final String robotSql = "CREATE TABLE IF NOT EXISTS t_robot (\n" +
            "  `_id` INTEGER primary key autoincrement ,\n" +
            "  `uid` VARCHAR(36) NOT NULL UNIQUE,\n" +
            "  `name` VARCHAR(16) NULL DEFAULT NULL ,\n" +
            "  `portrait_url` VARCHAR(256) NULL DEFAULT NULL ,\n" +
            "  `user_type` INTEGER NOT NULL DEFAULT 0 \n" +
            "  );";

    @Override
    public void apply(DatabaseWrapper database) {

        // SQLite requires a non-null default when adding a NOT NULL column, and that default of 0
        // fills every existing row.
        database.execSql("ALTER TABLE t_group ADD COLUMN is_mute TINYINT(2) NOT NULL DEFAULT 0");
        database.execSql("ALTER TABLE t_group ADD COLUMN is_verify TINYINT(2) NOT NULL DEFAULT 0");
        database.execSql("ALTER TABLE t_group_member ADD COLUMN mute_status TINYINT(2) NOT NULL DEFAULT 0");
        database.execSql("ALTER TABLE t_group ADD COLUMN group_status TINYINT(2) NOT NULL DEFAULT 0");

        database.execSql(robotSql);

    }

}
