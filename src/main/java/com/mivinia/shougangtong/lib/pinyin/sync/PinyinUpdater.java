package com.mivinia.shougangtong.lib.pinyin.sync;

import android.database.Cursor;

import com.mivinia.shougangtong.lib.db.sql.DatabaseWrapper;
import com.mivinia.shougangtong.lib.db.sql.StatementWrapper;
import com.mivinia.shougangtong.lib.utils.PinyinUtils;

/**
 * Fills the name and alias pinyin columns of t_staff on a background thread after a migration;
 * rows are read first, so the caller's later statements are not held up.
 */
public class PinyinUpdater {

    public static void updatePinyinAsync(final DatabaseWrapper database) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                updatePinyin(database);
            }
        }, "PinyinUpdater").start();
    }

    static synchronized void updatePinyin(DatabaseWrapper database) {
        try {
            Cursor cursor = database.rawQuery("SELECT _id, name, alias FROM t_staff", null);
            StatementWrapper statement = null;
            try {
                statement = database.compileStatement("UPDATE t_staff SET name_pinyin_initial = ?, name_pinyin_full = ?, "
                        + "alias_pinyin_initial = ?, alias_pinyin_full = ? WHERE _id = ?");
                while (cursor.moveToNext()) {
                    String name = cursor.getString(1) == null ? "" : cursor.getString(1);
                    String alias = cursor.getString(2) == null ? "" : cursor.getString(2);
                    statement.clearBindings();
                    statement.bindString(1, PinyinUtils.getAbbreviations(name));
                    statement.bindString(2, PinyinUtils.toPinyinIndexKey(name));
                    statement.bindString(3, PinyinUtils.getAbbreviations(alias));
                    statement.bindString(4, PinyinUtils.toPinyinIndexKey(alias));
                    statement.bindLong(5, cursor.getLong(0));
                    statement.execute();
                }
            } finally {
                cursor.close();
                if (statement != null) {
                    statement.close();
                }
            }
        } catch (RuntimeException e) {
            // the database was closed meanwhile (logout): the next migration or sync fills them
        }
    }
}
