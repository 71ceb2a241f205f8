/*
 * Adds two pinyin columns to t_robot and then fills them for each robot from its name. It uses one
 * compiled update statement, rebound for every row.
 */
package com.mivinia.shougangtong.lib.db.migration;

import android.database.Cursor;

import com.mivinia.shougangtong.lib.db.sql.DatabaseWrapper;
import com.mivinia.shougangtong.lib.db.sql.StatementWrapper;
import com.mivinia.shougangtong.lib.utils.PinyinUtils;

/**
 * t_robot 表名称拼音字段的 migration.
 */
public class RobotPinyinMigration implements Migration {
    private void updateRobotPinyin(DatabaseWrapper database) {
        Cursor cursor = database.rawQuery("select uid, name from t_robot",
                null);

        // Column indices are looked up once by name, not by position, so the loop reads uid and
        // name through them whatever their order in the SELECT.
        int uidIdx = cursor.getColumnIndex("uid");
        int nameIdx = cursor.getColumnIndex("name");

        String sql = "update t_robot set name_pinyin_initial = ?, name_pinyin_full = ? where uid = ? ";

        // The statement is compiled once and reused. Each pass rebinds all three parameters before
        // executing, so no value from the previous row carries over.
        StatementWrapper stmt = database.compileStatement(sql);
        while (cursor.moveToNext()) {
            String name = cursor.getString(nameIdx);
            String initial = PinyinUtils.getAbbreviations(name);
            String full = PinyinUtils.toPinyinIndexKey(name);
            stmt.bindString(1, initial);
            stmt.bindString(2, full);
            stmt.bindString(3, cursor.getString(uidIdx));
            stmt.executeUpdateDelete();
        }
        cursor.close();
        stmt.close();
    }

    @Override
    public void apply(DatabaseWrapper database) {
        // robot name_pinyin_initial and name_pinyin_full fields.
        String column1 = "name_pinyin_initial";
        // The columns are added before updateRobotPinyin runs, because its UPDATE sets them.
        database.execSql("ALTER TABLE t_robot ADD COLUMN " + column1 + " VARCHAR(160) DEFAULT NULL");
        String column2 = "name_pinyin_full";
        database.execSql("ALTER TABLE t_robot ADD COLUMN " + column2 + " VARCHAR(256) DEFAULT NULL");
        // need update related fields.
        updateRobotPinyin(database);
    }
}
