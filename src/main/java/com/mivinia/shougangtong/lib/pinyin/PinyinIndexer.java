/*
 * Recomputes the pinyin search columns for every staff row (name and alias) and every group row
 * (name) in the local database. updatePinyinAsync runs both passes on one new background thread,
 * staff first. Each pass reads all rows into memory, closes the cursor, then runs all the UPDATEs
 * in one transaction.
 */
package com.mivinia.shougangtong.lib.pinyin;

import android.database.Cursor;
import android.text.TextUtils;

import com.mivinia.shougangtong.lib.db.sql.DatabaseWrapper;
import com.mivinia.shougangtong.lib.utils.PinyinUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PinyinIndexer {
	public PinyinIndexer() {
	}

	public static void updatePinyinAsync(final DatabaseWrapper db) {
		(new Thread(new Runnable() {
			// Staff, then groups, one after the other on this thread; nothing reports completion
			// to the caller.
			public void run() {
				updateStaffPinyin(db);
				updateGroupPinyin(db);
			}

		})).start();
	}

	private static void updateGroupPinyin(DatabaseWrapper db) {
		Cursor cursor = db.rawQuery("SELECT _id, name FROM t_group", new String[0]);
		int idIndex = cursor.getColumnIndex("_id");
		int nameIndex = cursor.getColumnIndex("name");
		ArrayList values = new ArrayList();
		do {
			if (!cursor.moveToNext())
				break;
			// Each row becomes [initials, full key, id], matching the placeholder order of the
			// UPDATE.
			ArrayList staffValues = new ArrayList();
			String name = cursor.getString(nameIndex);
			// An empty or null name stores empty strings, not null, in both pinyin columns.
			String nameInitial = "";
			String nameFull = "";
			if (!TextUtils.isEmpty(name)) {
				nameInitial = PinyinUtils.getAbbreviations(name);
				nameFull = PinyinUtils.toPinyinIndexKey(name);
			}
			staffValues.add(nameInitial);
			staffValues.add(nameFull);
			staffValues.add(cursor.getString(idIndex));
			values.add(staffValues);
		} while (true);
		// The cursor is closed before any write, so reading and updating never overlap.
		cursor.close();
		db.beginTransaction();
		Iterator iterator = values.iterator();
		do {
			if (!iterator.hasNext())
				break;
			List value = (List) iterator.next();
			String sql = "UPDATE t_group SET pinyin_initial = ?, pinyin_full = ? WHERE _id = ?";
			db.execSqlWithArgs(sql, value.toArray());
		} while (true);
		// Marking the transaction successful before endTransaction commits all the group updates
		// together.
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	private static void updateStaffPinyin(DatabaseWrapper db) {
		Cursor cursor;
		int idIndex;
		int nameIndex;
		int aliasIndex;
		ArrayList values;
		cursor = db.rawQuery("SELECT _id, name, alias FROM t_staff", new String[0]);
		idIndex = cursor.getColumnIndex("_id");
		nameIndex = cursor.getColumnIndex("name");
		aliasIndex = cursor.getColumnIndex("alias");
		values = new ArrayList();
		do {
			if (!cursor.moveToNext()) {
				break;
			}
			// Five values in placeholder order: name initials, full name key, alias initials, full
			// alias key, id.
			ArrayList staffValues = new ArrayList();
			String name = cursor.getString(nameIndex);
			String nameInitial = "";
			String nameFull = "";
			if (!TextUtils.isEmpty(name)) {
				nameInitial = PinyinUtils.getAbbreviations(name);
				nameFull = PinyinUtils.toPinyinIndexKey(name);
			}
			String alias = cursor.getString(aliasIndex);
			String aliasInitial = "";
			String aliasFull = "";
			// Name and alias are converted independently; an empty alias leaves both alias columns
			// empty.
			if (!TextUtils.isEmpty(alias)) {
				aliasInitial = PinyinUtils.getAbbreviations(alias);
				aliasFull = PinyinUtils.toPinyinIndexKey(alias);
			}
			staffValues.add(nameInitial);
			staffValues.add(nameFull);
			staffValues.add(aliasInitial);
			staffValues.add(aliasFull);
			staffValues.add(cursor.getString(idIndex));
			values.add(staffValues);
		} while (true);

		cursor.close();
		db.beginTransaction();
		for (Iterator iterator = values.iterator(); iterator.hasNext(); ) {
			List value = (List) iterator.next();
			String sql = "UPDATE t_staff SET name_pinyin_initial = ?, name_pinyin_full = ?, alias_pinyin_initial = ?, alias_pinyin_full = ? WHERE _id = ?";
			db.execSqlWithArgs(sql, value.toArray());
		}

		db.setTransactionSuccessful();
		db.endTransaction();
	}
}
