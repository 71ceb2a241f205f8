package com.mivinia.shougangtong.kit.ui.skin.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The per-user skin database (file skin_<userId>.db) holding the skin table of SkinDao. init runs
 * at login for the user who logged in.
 */
public class SkinDatabaseHelper extends SQLiteOpenHelper {
    private static SkinDatabaseHelper instance;

    private SkinDatabaseHelper(Context context, String userId) {
        super(context.getApplicationContext(), "skin_" + userId + ".db", null, 1);
    }

    public static synchronized void init(Context context, String userId) {
        if (instance != null) {
            instance.close();
        }
        instance = new SkinDatabaseHelper(context, userId);
    }

    public static synchronized SkinDatabaseHelper getInstance() {
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SkinDao.CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + SkinDao.TABLE);
        onCreate(db);
    }
}
