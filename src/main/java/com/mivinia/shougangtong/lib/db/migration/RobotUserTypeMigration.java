/*
 * Sets user_type to 3 for the file transfer robot and the approval robot named by
 * FeatureConfigManager, in both t_robot and t_staff.
 */
package com.mivinia.shougangtong.lib.db.migration;

import android.text.TextUtils;

import com.mivinia.shougangtong.lib.config.FeatureConfigManager;
import com.mivinia.shougangtong.lib.db.sql.DatabaseWrapper;
import com.mivinia.shougangtong.lib.db.sql.StatementWrapper;

/**
 * 更新预置的机器人的 user_type 类型。
 */
public class RobotUserTypeMigration implements Migration {
    @Override
    public void apply(DatabaseWrapper database) {
        // Each id is skipped when it is null or empty, so an unset robot leaves both tables
        // unchanged; if both ids are equal, the same rows are simply updated twice.
        String robotId = FeatureConfigManager.getInstance().getFileTransferRobotId();
        if (!TextUtils.isEmpty(robotId)) {
            updateRobotUserType(database, robotId);
        }
        robotId = FeatureConfigManager.getInstance().getApprovalRobotId();
        if (!TextUtils.isEmpty(robotId)) {
            updateRobotUserType(database, robotId);
        }
    }

    /**
     * Relies on both tables having a user_type column; a uid with no matching row updates nothing,
     * and each statement is closed before the next is compiled.
     */
    private void updateRobotUserType(DatabaseWrapper database, String robotId) {
        String sql = "update t_robot set user_type = 3 where uid = ? ";
        StatementWrapper stmt = database.compileStatement(sql);
        stmt.bindString(1, robotId);
        stmt.executeUpdateDelete();
        stmt.close();
        sql = "update t_staff set user_type = 3 where uid = ? ";
        stmt = database.compileStatement(sql);
        stmt.bindString(1, robotId);
        stmt.executeUpdateDelete();
        stmt.close();
    }
}
