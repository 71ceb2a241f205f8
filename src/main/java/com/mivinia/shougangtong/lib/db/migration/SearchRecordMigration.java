/*
 * Creates a keyword history table and a deleted-user table. It also adds duty and name pinyin
 * columns to t_staff and t_depart, adds an extra column to t_staff, and fills the new pinyin
 * columns from existing rows. PinyinUpdater.updatePinyinAsync is called after the columns exist.
 * updatePinyin runs last because its UPDATE statements name the new columns.
 */
package com.mivinia.shougangtong.lib.db.migration;

import android.database.Cursor;
import com.mivinia.shougangtong.lib.db.sql.DatabaseWrapper;
import com.mivinia.shougangtong.lib.db.sql.StatementWrapper;
import com.mivinia.shougangtong.lib.pinyin.sync.PinyinUpdater;
import com.mivinia.shougangtong.lib.utils.PinyinUtils;

class SearchRecordMigration implements Migration {

    //搜索记录表
    private static final String searchRecordSql = "CREATE TABLE IF NOT EXISTS t_search_record (\n" +
            "  'key_word' VARCHAR(256) UNIQUE,\n" +
            "  'create_time' INTEGER NOT NULL DEFAULT 0\n" +
            "  );";

    //被删除的用户表
    private static final String deletedUserSql = "CREATE TABLE IF NOT EXISTS t_deleted_user (\n" +
            "  `_id` INTEGER primary key autoincrement ,\n" +
            "  `uid` VARCHAR(36) NOT NULL UNIQUE,\n" +
            "  `name` VARCHAR(16) NULL DEFAULT NULL ,\n" +
            "  `portrait_url` VARCHAR(256) NULL DEFAULT NULL, \n" +
            "  `portrait_big_url` VARCHAR(256) NULL DEFAULT NULL \n" +
            "  );";

    /**
     * Runs two passes of the same shape. The first writes the staff duty into duty_pinyin_initial
     * and duty_pinyin_full, and the second writes the department name into name_pinyin_initial and
     * name_pinyin_full. Column indexes come from getColumnIndex rather than position. Each pass
     * closes its cursor and statement before the next pass opens its own.
     */
    private void updatePinyin(DatabaseWrapper database) {
        Cursor cursor = database.rawQuery("select _id, duty from t_staff", null);
        int indexId = cursor.getColumnIndex("_id");
        int indexDuty = cursor.getColumnIndex("duty");
        StatementWrapper statement = database.compileStatement("update t_staff set duty_pinyin_initial = ?, duty_pinyin_full = ? where _id = ? ");
        while (cursor.moveToNext()) {
            String duty = cursor.getString(indexDuty);
            String pinyinInitial = PinyinUtils.getAbbreviations(duty);
            String pinyinFull = PinyinUtils.toPinyinIndexKey(duty);
            statement.bindString(1, pinyinInitial);
            statement.bindString(2, pinyinFull);
            statement.bindLong(3, cursor.getLong(indexId));
            statement.execute();
        }
        cursor.close();
        statement.close();

        // The cursor and statement variables are reused here, and the t_staff ones were already
        // closed just above.
        cursor = database.rawQuery("select _id, name from t_depart", null);
        indexId = cursor.getColumnIndex("_id");
        int indexName = cursor.getColumnIndex("name");
        statement = database.compileStatement("update t_depart set name_pinyin_initial = ?, name_pinyin_full = ? where _id = ? ");
        while (cursor.moveToNext()) {
            String name = cursor.getString(indexName);
            String pinyinInitial = PinyinUtils.getAbbreviations(name);
            String pinyinFull = PinyinUtils.toPinyinIndexKey(name);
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
        // The search table is created first, and the ALTERs below then add columns that the pinyin
        // update steps later write.
        database.execSql(searchRecordSql);

        //t_staff新增职务拼音搜索字段
        database.execSql("ALTER TABLE t_staff ADD COLUMN duty_pinyin_initial VARCHAR(160) DEFAULT NULL");
        database.execSql("ALTER TABLE t_staff ADD COLUMN duty_pinyin_full VARCHAR(256) DEFAULT NULL");

        //t_depart新增名字拼音搜索字段
        database.execSql("ALTER TABLE t_depart ADD COLUMN name_pinyin_initial VARCHAR(160) DEFAULT NULL");
        database.execSql("ALTER TABLE t_depart ADD COLUMN name_pinyin_full VARCHAR(256) DEFAULT NULL");

        //t_staff新增extra字段
        database.execSql("ALTER TABLE t_staff ADD COLUMN extra TEXT NULL DEFAULT NULL");

        PinyinUpdater.updatePinyinAsync(database);


        database.execSql(deletedUserSql);

        updatePinyin(database);
    }

}
