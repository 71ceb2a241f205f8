/*
 * Keeps per-user sticker package records in one SQLite table and converts them to and from
 * EmotionInfo objects. The CREATE string defines the schema. insert and update flatten an
 * EmotionInfo into ContentValues, writing its three list fields as JSON text with fastjson.
 * getLocalEmotion and getAllPackages parse those columns back into typed lists. Every query and
 * write is filtered by userId. exist and deleteByPackageId match on packageId, while update and
 * getLocalEmotion match on emojiId, and callers must pass an already open database.
 */
package io.rong.imkit.emoticon.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.alibaba.fastjson.JSON;

import io.rong.imkit.model.EmotionInfo;

import java.util.ArrayList;
import java.util.List;

public class StickerPackageTable implements BaseColumns {
    private static final String COLUMN_COVER = "cover";
    private static final String COLUMN_CREATE_TIME = "createTime";
    private static final String COLUMN_DESCRIPTION = "description";
    private static final String COLUMN_DOWNLOAD_PATH = "downloadPath";
    private static final String COLUMN_EMOJI_DESC_LIST = "emojiDescList";
    private static final String COLUMN_EMOJI_ID = "emojiId";
    private static final String COLUMN_EMOJI_ID_LIST = "emojiIdList";
    private static final String COLUMN_EMOJI_RES_LIST = "emojiResList";
    private static final String COLUMN_IMG_PATH_LIST = "imgPathList";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_PACKAGE_ID = "packageId";
    private static final String COLUMN_PACKAGE_ORDER = "packageOrder";
    private static final String COLUMN_UPDATE_TIME = "updateTime";
    private static final String COLUMN_USER_ID = "userId";
    private static final String COLUMN_VERSION = "version";
    /**
     * packageId is UNIQUE across the whole table, not per user, so a second row with an existing
     * packageId is rejected even under another userId. SQLiteDatabase.insert reports such a
     * failure by returning -1 rather than throwing, and insert below does not look at that value.
     */
    static final String CREATE = "CREATE TABLE sticker_package (_id INTEGER PRIMARY KEY,userId TEXT, packageId TEXT UNIQUE, emojiId TEXT, name TEXT, description TEXT,  packageOrder INTEGER, createTime LONG, updateTime LONG, cover TEXT, downloadPath TEXT, version TEXT, imgPathList TEXT, emojiIdList TEXT, emojiDescList TEXT, emojiResList TEXT)";
    /**
     * Used as the table name by insert, update and delete, while the raw SELECT statements spell
     * out the same name themselves, so renaming the table means changing both places.
     */
    public static final String NAME = "sticker_package";

    /**
     * Writes every column, including the owning userId. Lists are stored as JSON arrays, so emoji
     * ids 1, 2 and 3 become the text "[1,2,3]". Calling exist first with the same packageId avoids
     * hitting the UNIQUE constraint.
     */
    public static void insert(SQLiteDatabase db, String userId, EmotionInfo info) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_PACKAGE_ID, info.getId());
        values.put(COLUMN_USER_ID, userId);
        values.put(COLUMN_EMOJI_ID, info.getEmojiId());
        values.put(COLUMN_NAME, info.getName());
        values.put(COLUMN_DESCRIPTION, info.getDescription());
        values.put(COLUMN_PACKAGE_ORDER, Integer.valueOf(info.getPackageOrder()));
        values.put(COLUMN_CREATE_TIME, Long.valueOf(info.getCreateTime()));
        values.put(COLUMN_UPDATE_TIME, Long.valueOf(info.getUpdateTime()));
        values.put(COLUMN_COVER, info.getCover());
        // The literal has the same value as COLUMN_VERSION, so both name the same column.
        values.put("version", info.getVersion());
        values.put(COLUMN_DOWNLOAD_PATH, info.getDownloadPath());
        values.put(COLUMN_IMG_PATH_LIST, info.getImgPathList());
        values.put(COLUMN_EMOJI_ID_LIST, JSON.toJSONString(info.getEmojiIdList()));
        values.put(COLUMN_EMOJI_DESC_LIST, JSON.toJSONString(info.getEmojiDescriptionList()));
        values.put(COLUMN_EMOJI_RES_LIST, JSON.toJSONString(info.getEmojiResourceList()));
        db.insert(NAME, null, values);
    }

    /**
     * Sets the same columns as insert except userId, which the WHERE clause already fixes. Rows
     * are matched by emojiId and userId rather than packageId, so the stored packageId can be
     * overwritten here. If no row matches, nothing changes and no row is added.
     */
    public static void update(SQLiteDatabase db, String userId, EmotionInfo info) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_PACKAGE_ID, info.getId());
        values.put(COLUMN_EMOJI_ID, info.getEmojiId());
        values.put(COLUMN_NAME, info.getName());
        values.put(COLUMN_DESCRIPTION, info.getDescription());
        values.put(COLUMN_PACKAGE_ORDER, Integer.valueOf(info.getPackageOrder()));
        values.put(COLUMN_CREATE_TIME, Long.valueOf(info.getCreateTime()));
        values.put(COLUMN_UPDATE_TIME, Long.valueOf(info.getUpdateTime()));
        values.put(COLUMN_COVER, info.getCover());
        values.put("version", info.getVersion());
        values.put(COLUMN_DOWNLOAD_PATH, info.getDownloadPath());
        values.put(COLUMN_IMG_PATH_LIST, info.getImgPathList());
        values.put(COLUMN_EMOJI_ID_LIST, JSON.toJSONString(info.getEmojiIdList()));
        values.put(COLUMN_EMOJI_DESC_LIST, JSON.toJSONString(info.getEmojiDescriptionList()));
        values.put(COLUMN_EMOJI_RES_LIST, JSON.toJSONString(info.getEmojiResourceList()));
        db.update(NAME, values, "emojiId = ? AND userId =?", new String[]{info.getEmojiId(), userId});
    }

    /**
     * Removes the package only for the given user; the same packageId under other users is
     * untouched.
     */
    public static void deleteByPackageId(SQLiteDatabase db, String userId, String packageId) {
        db.delete(NAME, "packageId = ? AND userId =?", new String[]{packageId, userId});
    }

    /**
     * True only when the count is exactly one. Because packageId is UNIQUE, the count can only be
     * 0 or 1, so this amounts to "a row exists for this package and user".
     */
    public static boolean exist(SQLiteDatabase db, String userId, String packageId) {
        Cursor cursor = db.rawQuery("SELECT _id FROM sticker_package WHERE packageId= ? AND userId =?", new String[]{packageId, userId});
        // getCount runs the query so the count is known before the cursor is closed.
        boolean exits = cursor.getCount() == 1;
        cursor.close();
        return exits;
    }

    /**
     * Returns null when no row matches. emojiId has no unique constraint, so when several rows
     * match, each is built in turn and the last one read is returned.
     */
    public static EmotionInfo getLocalEmotion(SQLiteDatabase db, String userId, String emojiId) {
        Cursor cursor = db.rawQuery("SELECT * FROM sticker_package WHERE emojiId= ? AND userId =?", new String[]{emojiId, userId});
        EmotionInfo info = null;
        while (cursor.moveToNext()) {
            info = new EmotionInfo();
            info.setId(cursor.getString(cursor.getColumnIndex(COLUMN_PACKAGE_ID)));
            info.setEmojiId(cursor.getString(cursor.getColumnIndex(COLUMN_EMOJI_ID)));
            info.setName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
            info.setDescription(cursor.getString(cursor.getColumnIndex(COLUMN_DESCRIPTION)));
            info.setCreateTime(cursor.getLong(cursor.getColumnIndex(COLUMN_CREATE_TIME)));
            info.setUpdateTime(cursor.getLong(cursor.getColumnIndex(COLUMN_UPDATE_TIME)));
            info.setPackageOrder(cursor.getInt(cursor.getColumnIndex(COLUMN_PACKAGE_ORDER)));
            info.setCover(cursor.getString(cursor.getColumnIndex(COLUMN_COVER)));
            info.setDownloadPath(cursor.getString(cursor.getColumnIndex(COLUMN_DOWNLOAD_PATH)));
            info.setImgPathList(cursor.getString(cursor.getColumnIndex(COLUMN_IMG_PATH_LIST)));
            info.setVersion(cursor.getString(cursor.getColumnIndex("version")));
            // The id list is parsed as Integer values, mirroring how insert and update serialized
            // getEmojiIdList; the two lists below are parsed as String.
            info.setEmojiIdList(JSON.parseArray(cursor.getString(cursor.getColumnIndex(COLUMN_EMOJI_ID_LIST)), Integer.class));
            info.setEmojiDescriptionList(JSON.parseArray(cursor.getString(cursor.getColumnIndex(COLUMN_EMOJI_DESC_LIST)), String.class));
            info.setEmojiResourceList(JSON.parseArray(cursor.getString(cursor.getColumnIndex(COLUMN_EMOJI_RES_LIST)), String.class));
        }
        cursor.close();
        return info;
    }

    /**
     * Returns all of the user's packages in ascending packageOrder, or an empty list, never null,
     * when the user has none. Rows with equal packageOrder come back in an order SQL does not
     * define.
     */
    public static List<EmotionInfo> getAllPackages(SQLiteDatabase db, String userId) {
        Cursor cursor = db.rawQuery("SELECT * FROM sticker_package WHERE userId= ?  ORDER BY packageOrder", new String[]{userId});
        List<EmotionInfo> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            EmotionInfo info = new EmotionInfo();
            info.setId(cursor.getString(cursor.getColumnIndex(COLUMN_PACKAGE_ID)));
            info.setEmojiId(cursor.getString(cursor.getColumnIndex(COLUMN_EMOJI_ID)));
            info.setName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
            info.setDescription(cursor.getString(cursor.getColumnIndex(COLUMN_DESCRIPTION)));
            info.setCreateTime(cursor.getLong(cursor.getColumnIndex(COLUMN_CREATE_TIME)));
            info.setUpdateTime(cursor.getLong(cursor.getColumnIndex(COLUMN_UPDATE_TIME)));
            info.setPackageOrder(cursor.getInt(cursor.getColumnIndex(COLUMN_PACKAGE_ORDER)));
            info.setCover(cursor.getString(cursor.getColumnIndex(COLUMN_COVER)));
            info.setDownloadPath(cursor.getString(cursor.getColumnIndex(COLUMN_DOWNLOAD_PATH)));
            info.setImgPathList(cursor.getString(cursor.getColumnIndex(COLUMN_IMG_PATH_LIST)));
            info.setVersion(cursor.getString(cursor.getColumnIndex("version")));
            info.setEmojiIdList(JSON.parseArray(cursor.getString(cursor.getColumnIndex(COLUMN_EMOJI_ID_LIST)), Integer.class));
            info.setEmojiDescriptionList(JSON.parseArray(cursor.getString(cursor.getColumnIndex(COLUMN_EMOJI_DESC_LIST)), String.class));
            info.setEmojiResourceList(JSON.parseArray(cursor.getString(cursor.getColumnIndex(COLUMN_EMOJI_RES_LIST)), String.class));
            // Rows are appended in cursor order, so the list keeps the ORDER BY sequence.
            list.add(info);
        }
        cursor.close();
        return list;
    }
}
