package net.sqlcipher.database;

// Stand-in for SQLCipher's SQLiteDatabase (net.zetetic:android-database-sqlcipher), whose native
// library cannot load on a host JVM: the database is the platform's SQLite file, unencrypted, and
// a mark of its key is kept in the file's header (application_id; 0 for no key), so a file opens
// only with the key it was created with, and the mark moves with the file.

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SQLiteDatabase {
    public static final int OPEN_READWRITE = android.database.sqlite.SQLiteDatabase.OPEN_READWRITE;

    public interface CursorFactory {
    }

    final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    public static void loadLibs(Context context) {
    }

    /** The header mark of a key: 0 for none. */
    static int mark(String password) {
        return password == null || password.isEmpty() ? 0 : password.hashCode() | 1;
    }

    /** Checks the key against the one the file was created with; a new file takes the key given. */
    static void checkKey(String path, String password) {
        File file = new File(path);
        boolean fresh = file.length() == 0;
        if (fresh && mark(password) == 0) return;
        file.getParentFile().mkdirs();
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(path, null,
                android.database.sqlite.SQLiteDatabase.CREATE_IF_NECESSARY | android.database.sqlite.SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        try {
            if (fresh) {
                db.execSQL("PRAGMA application_id = " + mark(password));
            } else if (DatabaseUtils.longForQuery(db, "PRAGMA application_id", null) != mark(password)) {
                throw new SQLiteException("file is not a database");
            }
        } finally {
            db.close();
        }
    }

    public static SQLiteDatabase openDatabase(String path, String password, CursorFactory factory, int flags) {
        checkKey(path, password);
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openDatabase(path, null, flags));
    }

    /** Runs the statement; ATTACH ... KEY marks the attached file with its key, sqlcipher_export copies tables, indexes and rows. */
    public void rawExecSQL(String sql) {
        Matcher attach = Pattern.compile("(?i)ATTACH DATABASE '(.*)' AS (\\w+) KEY '(.*)';?").matcher(sql);
        Matcher export = Pattern.compile("(?i)SELECT sqlcipher_export\\('(\\w+)'\\)").matcher(sql);
        if (attach.matches()) {
            String key = attach.group(3).replace("''", "'");
            if (new File(attach.group(1)).length() == 0) checkKey(attach.group(1), key);
            db.execSQL("ATTACH DATABASE '" + attach.group(1) + "' AS " + attach.group(2));
        } else if (export.matches()) {
            String target = export.group(1);
            List<String[]> schema = new ArrayList<>();
            try (Cursor c = db.rawQuery("SELECT type, name, sql FROM sqlite_master WHERE sql NOT NULL AND name NOT LIKE 'sqlite_%' ORDER BY type = 'index'", null)) {
                while (c.moveToNext()) schema.add(new String[]{c.getString(0), c.getString(1), c.getString(2)});
            }
            for (String[] item : schema) {
                db.execSQL(item[2].replaceFirst("(?i)^(CREATE\\s+(UNIQUE\\s+)?\\w+\\s+(IF NOT EXISTS\\s+)?)", "$1" + target + "."));
                if (item[0].equals("table")) db.execSQL("INSERT INTO " + target + ".\"" + item[1] + "\" SELECT * FROM main.\"" + item[1] + "\"");
            }
        } else {
            db.execSQL(sql);
        }
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        db.execSQL(sql, bindArgs);
    }

    public int getVersion() {
        return db.getVersion();
    }

    public void setVersion(int version) {
        db.setVersion(version);
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public SQLiteStatement compileStatement(String sql) {
        return new SQLiteStatement(db.compileStatement(sql));
    }

    public Cursor rawQuery(String sql, String[] args) {
        return db.rawQuery(sql, args);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    public void close() {
        db.close();
    }
}
