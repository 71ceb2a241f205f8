/*
 * Wraps one open helper, either platform SQLite or SQLCipher, behind a single interface.
 * Subclasses supply the name, the cipher switch and the schema hooks, and they get handles through
 * getReadableDatabase and getWritableDatabase. In cipher mode, the value of getDatabaseName also
 * serves as the key passed to SQLCipher. migrateToCipher converts an existing plain database file
 * into an encrypted one in place, working on the file directly rather than through the helper's
 * handles.
 */
package com.mivinia.shougangtong.lib.db.sql;

import android.content.Context;

import com.mivinia.shougangtong.lib.log.LogHelper;

import io.rong.common.RLog;

import java.io.File;
import java.io.IOException;

/**
 * Chooses once, in the constructor, between the platform open helper and SQLCipher's helper. Both
 * forward their create and upgrade callbacks to onCreate and onUpgrade with the database
 * wrapped.
 */
public abstract class DatabaseOpenHelper {

    protected static final String logTag = "SQLiteOpenHelper";

    /**
     * The constructor sets exactly one of these two, and every later method picks its branch by
     * testing sqliteHelper for null.
     */
    private android.database.sqlite.SQLiteOpenHelper sqliteHelper;
    private net.sqlcipher.database.SQLiteOpenHelper cipherHelper ;

    /**
     * 判断时使用sqlite还是sqlchipher
     * @return
     */
    protected abstract boolean isCipherEnabled();
    /**
     * isCipherEnabled runs here, before the subclass's field initializers, so its result must not
     * depend on subclass instance fields.
     */
    public DatabaseOpenHelper(Context context, String name,int version) {
        if (!isCipherEnabled()) {
            sqliteHelper = new android.database.sqlite.SQLiteOpenHelper(context, name, null, version) {

                @Override
                public void onCreate( android.database.sqlite.SQLiteDatabase db) {
                    DatabaseOpenHelper.this.onCreate(new DatabaseWrapper(db));
                }

                @Override
                public void onUpgrade( android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                    DatabaseOpenHelper.this.onUpgrade(new DatabaseWrapper(db),oldVersion,newVersion);
                }
            };
        } else {
            // SQLCipher's native libraries are loaded before any of its database classes are used.
            net.sqlcipher.database.SQLiteDatabase.loadLibs(context);
            cipherHelper = new net.sqlcipher.database.SQLiteOpenHelper(context, name, null, version) {

                public void onCreate(net.sqlcipher.database.SQLiteDatabase db) {
                    DatabaseOpenHelper.this.onCreate(new DatabaseWrapper(db));
                }

                public void onUpgrade(net.sqlcipher.database.SQLiteDatabase db, int oldVersion, int newVersion) {
                    DatabaseOpenHelper.this.onUpgrade(new DatabaseWrapper(db),oldVersion,newVersion);
                }
            };
        }
    }
    /**
     * In cipher mode this string is the key for every open, so changing it leaves an existing
     * encrypted file that SQLCipher cannot open with the new key.
     */
    protected abstract String getDatabaseName();

    public abstract void onCreate(DatabaseWrapper db);
    public abstract void  onUpgrade(DatabaseWrapper db, int oldVersion, int newVersion);

    public void close() {
        if(sqliteHelper != null) {
            sqliteHelper.close();
        }else{
            cipherHelper.close();
        }
    }
    /**
     * Returns a new wrapper on each call, but the underlying helper caches its connection, so the
     * wrappers share one database.
     */
    public DatabaseWrapper getReadableDatabase() {
        if(sqliteHelper != null) {
            return new DatabaseWrapper(sqliteHelper.getReadableDatabase());
        } else
            return new DatabaseWrapper(cipherHelper.getReadableDatabase(getDatabaseName()));

    }

    public DatabaseWrapper getWritableDatabase() {
        if(sqliteHelper != null) {
            return new DatabaseWrapper(sqliteHelper.getWritableDatabase());
        } else
            return new DatabaseWrapper(cipherHelper.getWritableDatabase(getDatabaseName()));
    }


    /**
     * 从Android默认的sqlite数据库升级到sqlchipher数据库
     * @param context
     * @param name
     * @param password
     * @throws IOException 升级失败抛出的异常
     */
    public void migrateToCipher(Context context, String name, String password) throws IOException {

        // Stops early when encryption is off, when the file is not a plain database, or when the
        // file doesn't exist.
        if (!isCipherEnabled()) {
            return;
        }

        if (!needsMigration(context, name)) {
            return;
        }

        File oldDatabasePath = context.getDatabasePath(name);
        if (!oldDatabasePath.exists()) {
            return;
        }
        // The export goes to a temp file in the cache directory, which takes the original's place
        // only after the export and the version copy have finished.
        File newDatabasePath = File.createTempFile("sqlCipherUtils", "tmp", context.getCacheDir());
        // An empty key opens the plain file through SQLCipher.
        net.sqlcipher.database.SQLiteDatabase oldDatabase = net.sqlcipher.database.SQLiteDatabase.openDatabase(oldDatabasePath.getAbsolutePath(), "", null,
                net.sqlcipher.database.SQLiteDatabase.OPEN_READWRITE);
        String newDatabasePathAbsolute = newDatabasePath.getAbsolutePath();
        // single quotes are doubled so the key stays one SQL literal
        String quotedPassword = password != null ? password.replace("'", "''") : null;
        // For example, the password it's becomes 'it''s' inside the KEY clause.
        oldDatabase.rawExecSQL(String.format("ATTACH DATABASE '%s' AS encrypted KEY '%s';",
                newDatabasePathAbsolute, quotedPassword));
        // sqlcipher_export copies the schema and rows from the plain main database into the
        // attached encrypted one.
        oldDatabase.rawExecSQL("SELECT sqlcipher_export('encrypted')");
        oldDatabase.rawExecSQL("DETACH DATABASE encrypted;");
        // The user version is copied by hand so the open helper sees the same version and does not
        // call onCreate or onUpgrade as it would for a new file.
        int version = oldDatabase.getVersion();
        oldDatabase.close();
        net.sqlcipher.database.SQLiteDatabase newDatabase = net.sqlcipher.database.SQLiteDatabase.openDatabase(newDatabasePath.getAbsolutePath(),
                password, null, net.sqlcipher.database.SQLiteDatabase.OPEN_READWRITE);
        newDatabase.setVersion(version);
        newDatabase.close();
        // The plain file is removed and the encrypted copy takes its path, so later opens by name
        // find the encrypted file.
        RLog.d(logTag, "delete:" + oldDatabasePath.delete());
        if (newDatabasePath.renameTo(oldDatabasePath)) {
            RLog.d(logTag, "rename:" + "success");
        }

    }

    // 是否需要从 SQLite migration 到  SQLCipher

    private boolean needsMigration(Context context, String name) {
        // Returns true only when the file exists and opens with an empty key, meaning it is still
        // unencrypted. An already encrypted file fails to open, which is logged and yields false.
        File database = context.getDatabasePath(name);
        boolean needMigration = false;
        if (database.exists()) {
            try {
                net.sqlcipher.database.SQLiteDatabase probe = net.sqlcipher.database.SQLiteDatabase.openDatabase(database.getAbsolutePath(), "", null,
                        net.sqlcipher.database.SQLiteDatabase.OPEN_READWRITE);
                probe.close();
                needMigration = true;
            } catch (Exception e) {
                LogHelper.logVerbose(logTag, e.toString());
            }
        }
        LogHelper.logError(logTag, "needMigration = " + needMigration);
        return needMigration;
    }

}
