// Stand-in for the IM UI kit's StickerDbHelper: the per-user sticker database holding the app's
// sticker_package table (StickerPackageTable.CREATE).
package io.rong.imkit.emoticon.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class StickerDbHelper extends SQLiteOpenHelper {
    private static StickerDbHelper instance;

    private StickerDbHelper(Context context, String userId) {
        super(context.getApplicationContext(), "sticker_" + userId + ".db", null, 1);
    }

    public static synchronized void init(Context context, String userId) {
        if (instance != null) instance.close();
        instance = new StickerDbHelper(context, userId);
    }

    public static synchronized StickerDbHelper getInstance() { return instance; }

    @Override
    public void onCreate(SQLiteDatabase db) { db.execSQL(StickerPackageTable.CREATE); }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + StickerPackageTable.NAME);
        onCreate(db);
    }
}
