/*
 * Creates the two call-log tables: t_call_log holds one row per call and t_call_log_detail holds
 * the type, status, start time and duration rows. apply runs the two CREATE statements in order.
 */
package com.mivinia.shougangtong.lib.db.migration;

import com.mivinia.shougangtong.lib.db.sql.DatabaseWrapper;

class CallLogMigration implements Migration {

    /**
     * Each uid may appear only once here. detail_id is a plain integer with no foreign key, so
     * nothing in the schema ties it to a t_call_log_detail row.
     */
    private static final String callLogSql = "CREATE TABLE IF NOT EXISTS t_call_log (\n" +
            "  `_id` INTEGER primary key autoincrement ,\n" +
            "  `uid` VARCHAR NOT NULL UNIQUE,\n" +
            "  `initiator` VARCHAR(36) DEFAULT NULL,\n" +
            "  `participant_ids` VARCHAR DEFAULT NULL,\n" +
            "  `participant_numbers` VARCHAR DEFAULT NULL,\n" +
            "  `portrait_url` VARCHAR(256) NULL DEFAULT NULL ,\n" +
            "  `detail_id` INTEGER \n" +
            "  );";

    /**
     * Unlike t_call_log, uid has no UNIQUE constraint here, so several detail rows may share one
     * uid.
     */
    private static final String callLogDetailSql = "CREATE TABLE IF NOT EXISTS t_call_log_detail (\n" +
            "  `_id` INTEGER primary key autoincrement ,\n" +
            "  `uid` VARCHAR NOT NULL, \n" +
            "  `call_type`  INTEGER NOT NULL DEFAULT 0 ,\n" +
            "  `call_status`  INTEGER NOT NULL DEFAULT 0 ,\n" +
            "  `start_time` INTEGER NOT NULL DEFAULT 0 ,\n" +
            "  `duration` INTEGER NOT NULL DEFAULT 0 \n" +
            "  );";

    @Override
    public void apply(DatabaseWrapper database) {
        database.execSql(callLogSql);
        database.execSql(callLogDetailSql);
    }

}
