/*
 * Maps SkinInfo objects to and from rows of the skin table, using static helpers on an open
 * SQLiteDatabase supplied by the caller. toValues and fromCursor mirror each other and store both
 * flags as 1 or 0. Every read goes through query, which orders rows by _id. Rows are keyed by user
 * and skin id: insertSkin adds a row and updateSkin rewrites the row that matches both ids.
 * Several public methods are aliases that delegate to getAllSkins, isSkinExists or getUsingSkin.
 */
package com.mivinia.shougangtong.kit.ui.skin.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mivinia.shougangtong.kit.bean.skin.SkinInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the skins a user has applied, one per (userId, skinId); the skin in use has isUsing = 1.
 */
public class SkinDao {
    /**
     * Table name, also used by SkinDatabaseHelper to drop the table on upgrade.
     */
    static final String TABLE = "skin";
    /**
     * UNIQUE(userId, skinId) allows at most one row per user and skin; a second insert for the
     * same pair is rejected by SQLite.
     */
    static final String CREATE = "CREATE TABLE skin (_id INTEGER PRIMARY KEY, userId TEXT, skinId TEXT, id TEXT,"
            + " name TEXT, type TEXT, size TEXT, effectShowImg TEXT, version TEXT, createTime LONG, updateTime LONG,"
            + " skinMainId TEXT, showDate TEXT, sort TEXT, downloadPath TEXT, showImgPath TEXT, isUsing INTEGER,"
            + " isLocalSkin INTEGER, UNIQUE(userId, skinId))";

    /**
     * Fills every column except _id, which SQLite assigns. userId comes from the caller, not from
     * info.
     */
    private static ContentValues toValues(String userId, SkinInfo info) {
        ContentValues values = new ContentValues();
        values.put("userId", userId);
        values.put("skinId", info.getSkinId());
        values.put("id", info.getId());
        values.put("name", info.getName());
        values.put("type", info.getType());
        values.put("size", info.getSize());
        values.put("effectShowImg", info.getEffectShowImg());
        values.put("version", info.getVersion());
        values.put("createTime", info.getCreateTime());
        values.put("updateTime", info.getUpdateTime());
        values.put("skinMainId", info.getSkinMainId());
        values.put("showDate", info.getShowDate());
        values.put("sort", info.getSort());
        values.put("downloadPath", info.getDownloadPath());
        values.put("showImgPath", info.getShowImgPath());
        // Booleans are stored as integers, 1 for true and 0 for false.
        values.put("isUsing", info.isUsing() ? 1 : 0);
        values.put("isLocalSkin", info.isLocalSkin() ? 1 : 0);
        return values;
    }

    /**
     * Reads by column name, so a cursor without one of these columns throws
     * IllegalArgumentException. userId and _id are not read back into the object.
     */
    private static SkinInfo fromCursor(Cursor c) {
        SkinInfo info = new SkinInfo();
        info.setSkinId(c.getString(c.getColumnIndexOrThrow("skinId")));
        info.setId(c.getString(c.getColumnIndexOrThrow("id")));
        info.setName(c.getString(c.getColumnIndexOrThrow("name")));
        info.setType(c.getString(c.getColumnIndexOrThrow("type")));
        info.setSize(c.getString(c.getColumnIndexOrThrow("size")));
        info.setEffectShowImg(c.getString(c.getColumnIndexOrThrow("effectShowImg")));
        info.setVersion(c.getString(c.getColumnIndexOrThrow("version")));
        info.setCreateTime(c.getLong(c.getColumnIndexOrThrow("createTime")));
        info.setUpdateTime(c.getLong(c.getColumnIndexOrThrow("updateTime")));
        info.setSkinMainId(c.getString(c.getColumnIndexOrThrow("skinMainId")));
        info.setShowDate(c.getString(c.getColumnIndexOrThrow("showDate")));
        info.setSort(c.getString(c.getColumnIndexOrThrow("sort")));
        info.setDownloadPath(c.getString(c.getColumnIndexOrThrow("downloadPath")));
        info.setShowImgPath(c.getString(c.getColumnIndexOrThrow("showImgPath")));
        // Only exactly 1 reads as true; any other stored value reads as false.
        info.setUsing(c.getInt(c.getColumnIndexOrThrow("isUsing")) == 1);
        info.setLocalSkin(c.getInt(c.getColumnIndexOrThrow("isLocalSkin")) == 1);
        return info;
    }

    /**
     * Null columns selects every column. The cursor is closed in finally, even when fromCursor
     * throws partway through.
     */
    private static List<SkinInfo> query(SQLiteDatabase db, String selection, String[] args) {
        List<SkinInfo> list = new ArrayList<>();
        Cursor c = db.query(TABLE, null, selection, args, null, null, "_id");
        try {
            while (c.moveToNext()) {
                list.add(fromCursor(c));
            }
        } finally {
            c.close();
        }
        return list;
    }

    public static void insertSkin(SQLiteDatabase db, String userId, SkinInfo info) {
        // SQLiteDatabase.insert returns -1 instead of throwing when the unique pair already
        // exists. That result is ignored here, so the existing row stays unchanged; updateSkin is
        // the way to change it.
        db.insert(TABLE, null, toValues(userId, info));
    }

    public static void updateSkin(SQLiteDatabase db, String userId, SkinInfo info) {
        // Matches on the (userId, skinId) pair. When no row matches, nothing is written; otherwise
        // every column but _id is overwritten.
        db.update(TABLE, toValues(userId, info), "userId = ? AND skinId = ?", new String[]{userId, info.getSkinId()});
    }

    public static List<SkinInfo> getAllSkins(SQLiteDatabase db, String userId) {
        // Returns an empty list when the user has no rows.
        return query(db, "userId = ?", new String[]{userId});
    }

    public static List<SkinInfo> querySkins(SQLiteDatabase db, String userId) {
        return getAllSkins(db, userId);
    }

    public static List<SkinInfo> getSkinList(SQLiteDatabase db, String userId) {
        return getAllSkins(db, userId);
    }

    public static boolean isSkinExists(SQLiteDatabase db, String userId, String skinId) {
        // Loads the matching rows only to test presence; true when at least one exists.
        return !query(db, "userId = ? AND skinId = ?", new String[]{userId, skinId}).isEmpty();
    }

    public static boolean containsSkin(SQLiteDatabase db, String userId, String skinId) {
        return isSkinExists(db, userId, skinId);
    }

    public static boolean hasSkin(SQLiteDatabase db, String userId, String skinId) {
        return isSkinExists(db, userId, skinId);
    }

    /**
     * The skin the user has in use, or null when none is marked.
     */
    public static SkinInfo getUsingSkin(SQLiteDatabase db, String userId) {
        // When several rows carry isUsing = 1, the one with the lowest _id is returned.
        List<SkinInfo> list = query(db, "userId = ? AND isUsing = 1", new String[]{userId});
        return list.isEmpty() ? null : list.get(0);
    }

    public static SkinInfo queryUserSkin(SQLiteDatabase db, String userId) {
        return getUsingSkin(db, userId);
    }
}
