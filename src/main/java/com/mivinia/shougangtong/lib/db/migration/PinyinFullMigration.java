/*
 * Rewrites the stored pinyin_full keys in t_staff and t_group in place. For each row it reads the
 * current key and skips it if empty. Keys starting with "$" are lowercased, and all others are
 * passed through PinyinUtils.toPinyinIndexKey. The result is written back by _id. The two tables
 * are handled one after the other, each with its own cursor and statement.
 */
package com.mivinia.shougangtong.lib.db.migration;

import android.database.Cursor;
import android.text.TextUtils;
import com.mivinia.shougangtong.lib.db.sql.DatabaseWrapper;
import com.mivinia.shougangtong.lib.db.sql.StatementWrapper;
import com.mivinia.shougangtong.lib.utils.PinyinUtils;

class PinyinFullMigration implements Migration {

    @Override
    public void apply(DatabaseWrapper database) {

        /*update t_staff表*/
        Cursor cursor = database.rawQuery("SELECT _id, name_pinyin_full FROM t_staff", null);
        // Columns are read by position, so index 0 is _id and index 1 is the existing key,
        // matching the SELECT order.
        StatementWrapper statement = database.compileStatement("UPDATE t_staff set name_pinyin_full = ? WHERE _id = ?");
        while (cursor.moveToNext()) {

            String name = cursor.getString(1);

            // TextUtils.isEmpty is true for both null and "", so such rows keep their current
            // value untouched.
            if (TextUtils.isEmpty(name)) {
                continue;
            }

            String portrait;

            // For example, "$Admin" becomes "$admin" and is never sent through the pinyin
            // conversion.
            if (name.startsWith("$")) {
                portrait = name.toLowerCase();
            } else {
                portrait = PinyinUtils.toPinyinIndexKey(name);
            }

            // Bindings are reset before each row, and then both parameters are bound again from
            // the current cursor position.
            statement.clearBindings();
            statement.bindString(1, portrait);
            statement.bindLong(2, cursor.getLong(0));
            statement.execute();
        }
        cursor.close();
        statement.close();

        cursor = database.rawQuery("SELECT _id, pinyin_full FROM t_group", null);
        statement = database.compileStatement("UPDATE t_group set pinyin_full = ? WHERE _id = ?");
        while (cursor.moveToNext()) {

            String name = cursor.getString(1);

            if (TextUtils.isEmpty(name)) {
                continue;
            }

            String portrait;

            if (name.startsWith("$")) {
                portrait = name.toLowerCase();
            } else {
                portrait = PinyinUtils.toPinyinIndexKey(name);
            }

            statement.clearBindings();
            statement.bindString(1, portrait);
            statement.bindLong(2, cursor.getLong(0));
            statement.execute();
        }
        statement.close();
        cursor.close();
    }

}
