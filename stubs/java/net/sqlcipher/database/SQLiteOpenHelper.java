/*
 * Every open runs the key check first, so a new file takes the key's mark before onCreate runs,
 * and a wrong key throws before the platform helper opens it.
 */
package net.sqlcipher.database;

// Stand-in for SQLCipher's SQLiteOpenHelper (see SQLiteDatabase here): the platform helper on the
// same file, opened only with the file's key.

import android.content.Context;

public abstract class SQLiteOpenHelper {
    final Context context;
    final String name;
    final android.database.sqlite.SQLiteOpenHelper helper;

    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        this.context = context;
        this.name = name;
        helper = new android.database.sqlite.SQLiteOpenHelper(context, name, null, version) {
            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onCreate(new SQLiteDatabase(db));
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                SQLiteOpenHelper.this.onUpgrade(new SQLiteDatabase(db), oldVersion, newVersion);
            }
        };
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public synchronized SQLiteDatabase getWritableDatabase(String password) {
        SQLiteDatabase.checkKey(context.getDatabasePath(name).getPath(), password);
        return new SQLiteDatabase(helper.getWritableDatabase());
    }

    public synchronized SQLiteDatabase getReadableDatabase(String password) {
        SQLiteDatabase.checkKey(context.getDatabasePath(name).getPath(), password);
        return new SQLiteDatabase(helper.getReadableDatabase());
    }

    public synchronized void close() {
        helper.close();
    }
}
