/*
 * Adds two nullable integer permission columns to t_group, both defaulting to 7 for existing and
 * new rows.
 */
package com.mivinia.shougangtong.lib.db.migration;

import com.mivinia.shougangtong.lib.db.sql.DatabaseWrapper;

public class GroupPermissionMigration implements Migration {
    /**
     * 群组增加邀请成员和发布公告的权限字段，默认值为 7。
     */
    @Override
    public void apply(DatabaseWrapper database) {
        database.execSql("ALTER TABLE t_group ADD COLUMN permission_invite_member INTEGER DEFAULT 7");
        // Neither column is NOT NULL, so a row can still hold NULL if one is written explicitly.
        database.execSql("ALTER TABLE t_group ADD COLUMN permission_publish_notice INTEGER DEFAULT 7");
    }
}
