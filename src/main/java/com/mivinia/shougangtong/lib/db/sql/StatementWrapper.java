/*
 * Wraps one compiled statement from either engine and forwards binds and executions to whichever
 * one is set, in the same way as DatabaseWrapper. DatabaseWrapper.compileStatement creates each
 * wrapper, and whoever holds it closes it once done.
 */
package com.mivinia.shougangtong.lib.db.sql;

public class StatementWrapper {

    private android.database.sqlite.SQLiteStatement sqliteStatement;
    private net.sqlcipher.database.SQLiteStatement cipherStatement;

    public StatementWrapper(android.database.sqlite.SQLiteStatement sqliteStatement) {
        this.sqliteStatement = sqliteStatement;
    }

    public StatementWrapper(net.sqlcipher.database.SQLiteStatement cipherStatement){
        this.cipherStatement = cipherStatement;
    }

    /**
     * Bind indexes start at 1, matching the first ? in the SQL.
     */
    public void bindDouble(int index, double value) {
        if (sqliteStatement != null) {
            sqliteStatement.bindDouble(index, value);
        } else {
            cipherStatement.bindDouble(index, value);
        }

    }

    public void bindLong(int index, long value) {
        if (sqliteStatement != null) {
            sqliteStatement.bindLong(index, value);
        } else {
            cipherStatement.bindLong(index, value);
        }
    }

    /**
     * A null value binds nothing. On a fresh statement the parameter stays NULL, but on a reused
     * one it keeps whatever was bound before unless clearBindings was called.
     */
    public void bindString(int index, String value) {
        if (value == null) {
            return;
        }
        if (sqliteStatement != null) {
            sqliteStatement.bindString(index, value);
        } else {
            cipherStatement.bindString(index, value);
        }
    }

    public void clearBindings() {
        if (sqliteStatement != null) {
            sqliteStatement.clearBindings();
        } else {
            cipherStatement.clearBindings();
        }
    }

    public void close() {
        if (sqliteStatement != null) {
            sqliteStatement.close();
        } else {
            cipherStatement.close();
        }
    }

    public void execute() {
        if (sqliteStatement != null) {
            sqliteStatement.execute();
        } else {
            cipherStatement.execute();
        }
    }

    /**
     * Returns the new row id; the platform returns -1 when no row was inserted.
     */
    public long executeInsert() {
        if (sqliteStatement != null) {
            return sqliteStatement.executeInsert();
        } else {
            return cipherStatement.executeInsert();
        }
    }

    /**
     * Returns how many rows the statement changed.
     */
    public int executeUpdateDelete() {
        if (sqliteStatement != null) {
            return sqliteStatement.executeUpdateDelete();
        } else {
            return cipherStatement.executeUpdateDelete();
        }
    }
}
