/*
 * Gives callers one handle over either a platform SQLite database or an SQLCipher database,
 * whichever it was built with. Each operation tests the platform field first, otherwise forwards
 * to the cipher one, and passes along the same arguments and return value, so callers need not
 * know which engine is underneath. open builds a wrapper straight from a file path, choosing the
 * engine by whether SQLCipher classes are on the classpath.
 */
package com.mivinia.shougangtong.lib.db.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseWrapper {

    /**
     * Each constructor sets one of these, and the other stays null, which selects the branch in
     * every method.
     */
    private android.database.sqlite.SQLiteDatabase sqliteDatabase;
    private net.sqlcipher.database.SQLiteDatabase  cipherDatabase;

    public DatabaseWrapper(SQLiteDatabase database) {
        sqliteDatabase = database;

    }

    public DatabaseWrapper(net.sqlcipher.database.SQLiteDatabase cipherDatabase) {
        this.cipherDatabase = cipherDatabase;
    }

    /**
     * With SQLCipher present, the file is opened with password. Without it, the platform opens the
     * path and password is ignored. Only a missing class triggers the fallback; an open failure in
     * either library propagates to the caller.
     */
    public static DatabaseWrapper open(String path, String password, int flag) {

        android.database.sqlite.SQLiteDatabase sqliteDb = null;
        net.sqlcipher.database.SQLiteDatabase sqlcipherDb;
        try {
            Class.forName("net.sqlcipher.database.SQLiteOpenHelper");

            sqlcipherDb = net.sqlcipher.database.SQLiteDatabase.openDatabase(path, password, null, flag);
        } catch (ClassNotFoundException e) {
            sqliteDb = SQLiteDatabase.openDatabase(path, null, flag);
            sqlcipherDb = null;
        }
        if (sqliteDb != null) {
            return new DatabaseWrapper(sqliteDb);
        } else {
            return new DatabaseWrapper(sqlcipherDb);
        }

    }

    public void execSql(String sql) throws SQLException {
        if (sqliteDatabase != null) {
            sqliteDatabase.execSQL(sql);
        } else {
            cipherDatabase.execSQL(sql);
        }

    }

    /**
     * Closes the transaction started by beginTransaction. It commits only if
     * setTransactionSuccessful ran in between and rolls back otherwise.
     */
    public void endTransaction() {
        if (sqliteDatabase != null) {
            sqliteDatabase.endTransaction();
        } else {
            cipherDatabase.endTransaction();
        }

    }

    /**
     * Returns null when the wrapper holds a platform database, and getSqliteDatabase is the mirror
     * case.
     */
    public net.sqlcipher.database.SQLiteDatabase getCipherDatabase() {
        return cipherDatabase;
    }

    public SQLiteDatabase getSqliteDatabase() {
        return sqliteDatabase;
    }

    public int getVersion() {
        if (sqliteDatabase != null) {
            return sqliteDatabase.getVersion();
        }else{
            return cipherDatabase.getVersion();
        }
    }

    public void setTransactionSuccessful() {
        if(sqliteDatabase != null) {
            sqliteDatabase.setTransactionSuccessful();
        } else {
            cipherDatabase.setTransactionSuccessful();
        }
    }

    public void close() {
        if(sqliteDatabase != null) {
            sqliteDatabase.close();
        } else {
            cipherDatabase.close();
        }
    }

    /**
     * The call order is beginTransaction, the work, setTransactionSuccessful, then endTransaction
     * in a finally block.
     */
    public void beginTransaction() {
        if(sqliteDatabase != null) {
            sqliteDatabase.beginTransaction();
        }else{
            cipherDatabase.beginTransaction();
        }
    }

    public void setVersion(int version) {
        if(sqliteDatabase != null) {
            sqliteDatabase.setVersion(version);
        } else {
            cipherDatabase.setVersion(version);
        }
    }

    /**
     * The returned statement belongs to the caller, who must close it.
     */
    public StatementWrapper compileStatement(String sql) throws SQLException {

        if(sqliteDatabase != null) {
            return new StatementWrapper(sqliteDatabase.compileStatement(sql));
        } else {
            return new StatementWrapper(cipherDatabase.compileStatement(sql));
        }
    }


    /**
     * args fill the ? placeholders in order, and the caller must close the returned cursor.
     */
    public Cursor rawQuery(String sql,String[] args) {
        if(sqliteDatabase != null) {
            return sqliteDatabase.rawQuery(sql,args);
        } else {
            return cipherDatabase.rawQuery(sql,args);
        }
    }


    /**
     * Returns the number of rows removed.
     */
    public int delete(String table, String whereClause, String[] whereArgs) {
        if(sqliteDatabase != null) {
            return sqliteDatabase.delete(table,whereClause,whereArgs);
        }else{
            return cipherDatabase.delete(table,whereClause,whereArgs);
        }
    }

    /**
     * Returns the number of rows changed.
     */
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        if(sqliteDatabase != null) {
            return  sqliteDatabase.update(table,values,whereClause,whereArgs);
        }else{
            return  cipherDatabase.update(table,values,whereClause,whereArgs);
        }
    }


    /**
     * bindArgs fill the ? placeholders. Nothing is returned, so compileStatement is the route when
     * a row id or count is needed.
     */
    public void execSqlWithArgs(String sql, Object[] bindArgs) throws SQLException{
        if(sqliteDatabase != null) {
            sqliteDatabase.execSQL(sql,bindArgs);
        } else {
            cipherDatabase.execSQL(sql,bindArgs);
        }
    }
}
