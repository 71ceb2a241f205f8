/*
 * Adds two pinyin search columns to t_company and then fills them for every existing row. The
 * ALTER statements must run before updateCompanyPinyin, because its UPDATE names both new columns.
 */
package com.mivinia.shougangtong.lib.db.migration;

import android.database.Cursor;
import com.mivinia.shougangtong.lib.db.sql.DatabaseWrapper;
import com.mivinia.shougangtong.lib.db.sql.StatementWrapper;
import com.mivinia.shougangtong.lib.utils.PinyinUtils;

public class CompanyPinyinMigration implements Migration {

    /**
     * Reads each company's _id and name and builds an initials key with
     * PinyinUtils.getAbbreviations and a full key with PinyinUtils.toPinyinIndexKey. It writes
     * both keys back by _id through one compiled statement that is reused for every row.
     */
    private void updateCompanyPinyin(DatabaseWrapper database) {
        Cursor cursor = database.rawQuery("select _id, name from t_company", null);
        int indexId = cursor.getColumnIndex("_id");
        int indexName = cursor.getColumnIndex("name");
        StatementWrapper statement = database.compileStatement("update t_company set name_pinyin_initial = ?, name_pinyin_full = ? where _id = ? ");
        while (cursor.moveToNext()) {
            String name = cursor.getString(indexName);
            String pinyinInitial = PinyinUtils.getAbbreviations(name);
            String pinyinFull = PinyinUtils.toPinyinIndexKey(name);
            // The statement is not cleared between rows, but all three parameters are bound again
            // on each pass, so no value carries over from the previous company.
            statement.bindString(1, pinyinInitial);
            statement.bindString(2, pinyinFull);
            statement.bindLong(3, cursor.getLong(indexId));
            statement.execute();
        }
        cursor.close();
        statement.close();
    }

    @Override
    public void apply(DatabaseWrapper database) {
        //t_company新增名字拼音搜索字段
        database.execSql("ALTER TABLE t_company ADD COLUMN name_pinyin_initial VARCHAR(160) DEFAULT NULL");
        database.execSql("ALTER TABLE t_company ADD COLUMN name_pinyin_full VARCHAR(256) DEFAULT NULL");

        updateCompanyPinyin(database);
    }

}
