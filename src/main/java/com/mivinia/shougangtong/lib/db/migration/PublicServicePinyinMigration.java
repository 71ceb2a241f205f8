/*
 * Adds two pinyin columns to t_public_service and then fills them for every existing row from its
 * name. The columns must exist before the update loop runs, because each UPDATE writes to them.
 */
package com.mivinia.shougangtong.lib.db.migration;

import android.database.Cursor;

import com.mivinia.shougangtong.lib.db.sql.DatabaseWrapper;
import com.mivinia.shougangtong.lib.utils.PinyinUtils;

/**
 * t_public_service 表名称拼音字段的 migration.
 */
public class PublicServicePinyinMigration implements Migration {

    private void updatePublicServicePinyin(DatabaseWrapper database) {
        String selectSql = "SELECT _id, name FROM t_public_service";

        // Reads every row once, and each UPDATE in the loop touches only the row whose _id
        // matches; the id is read and bound as text.
        Cursor cursor = database.rawQuery(selectSql, null);
        while (cursor.moveToNext()) {
            String id = cursor.getString(0);
            String name = cursor.getString(1);
            // PinyinUtils supplies both values: the abbreviation goes to name_pinyin_initial and
            // the index key goes to name_pinyin_full.
            String initial = PinyinUtils.getAbbreviations(name);
            String full = PinyinUtils.toPinyinIndexKey(name);

            String updateSql = "UPDATE t_public_service SET name_pinyin_initial = ?, name_pinyin_full = ? WHERE _id = ?";

            database.execSqlWithArgs(updateSql, new String[]{initial, full, id});
        }
        cursor.close();
    }

    @Override
    public void apply(DatabaseWrapper database) {
        // public_service name_pinyin_initial and name_pinyin_full fields
        String columnInitial = "name_pinyin_initial";
        // Both ALTERs must succeed before updatePublicServicePinyin is called, because its UPDATE
        // names these columns.
        String sqlInitial = "ALTER TABLE t_public_service ADD COLUMN " +
                columnInitial + " VARCHAR(160) DEFAULT NULL";
        database.execSql(sqlInitial);

        String columnFull = "name_pinyin_full";
        String sqlFull = "ALTER TABLE t_public_service ADD COLUMN " +
                columnFull + " VARCHAR(256) DEFAULT NULL";
        database.execSql(sqlFull);

        // 更新公众服务的拼音字段
        updatePublicServicePinyin(database);
    }
}
