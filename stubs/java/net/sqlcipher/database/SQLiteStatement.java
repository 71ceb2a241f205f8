/*
 * Every method forwards straight to the wrapped platform statement.
 */
package net.sqlcipher.database;

// Stand-in for SQLCipher's SQLiteStatement (see SQLiteDatabase here): the platform statement.

public class SQLiteStatement {
    final android.database.sqlite.SQLiteStatement st;

    SQLiteStatement(android.database.sqlite.SQLiteStatement st) {
        this.st = st;
    }

    public void bindDouble(int index, double value) {
        st.bindDouble(index, value);
    }

    public void bindLong(int index, long value) {
        st.bindLong(index, value);
    }

    public void bindString(int index, String value) {
        st.bindString(index, value);
    }

    public void clearBindings() {
        st.clearBindings();
    }

    public void close() {
        st.close();
    }

    public void execute() {
        st.execute();
    }

    public long executeInsert() {
        return st.executeInsert();
    }

    public int executeUpdateDelete() {
        return st.executeUpdateDelete();
    }
}
