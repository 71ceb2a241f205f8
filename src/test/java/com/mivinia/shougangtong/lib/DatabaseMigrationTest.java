/*
 * Tests that a user's database file is upgraded in place and encrypted without losing its rows.
 * Each test first lets the dispatcher create a file through initDb, then edits that file behind
 * the helper's back with the platform SQLiteDatabase or SQLCipher, and opens it again through
 * initDb. A freshly created database for a second user gives the reference column set. The helpers
 * columns and row turn query results into strings that can be compared directly. The last test
 * checks the open helper on its own: a subclass that turns the cipher on must end up with a keyed
 * file.
 */
package com.mivinia.shougangtong.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.mivinia.shougangtong.lib.db.DatabaseHelper;
import com.mivinia.shougangtong.lib.db.sql.DatabaseOpenHelper;
import com.mivinia.shougangtong.lib.db.sql.DatabaseWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

/** The per-user database (Z7): a file of an older version or without a key is brought to the current schema and key with its rows kept. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseMigrationTest {
    /**
     * Tables whose column sets are compared; t_recent_contacts is among them so that its dropped
     * and recreated table counts too.
     */
    private static final String[] TABLES = {"t_robot", "t_public_service", "t_group", "t_organization_member", "t_recent_contacts"};
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInSession.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void olderDatabaseIsMigratedWithItsRowsKept() {
        // Rows are inserted through the app's own wrapper so they exist before the schema is
        // pulled back to an older shape.
        TaskDispatcher dispatcher = TaskManager.getInstance().getDispatcher();
        dispatcher.initDb("u8");
        DatabaseWrapper db = dispatcher.getDbHelper().getWritableDatabase();
        db.execSqlWithArgs("INSERT INTO t_robot(uid, name) VALUES(?, ?)", new Object[]{"robot-file", "文件助手"});
        db.execSqlWithArgs("INSERT INTO t_public_service(uid, name) VALUES(?, ?)", new Object[]{"ps1", "公告"});
        db.execSqlWithArgs("INSERT INTO t_group(uid, name) VALUES(?, ?)", new Object[]{"g1", "Team"});
        db.execSqlWithArgs("INSERT INTO t_organization_member(parent_id, member_id) VALUES(?, ?)", new Object[]{"1001", "u2"});
        // Moving to another user does two things: it takes the dispatcher off u8 before u8's file
        // is edited directly, and it creates a new database whose columns serve as the expected
        // current schema.
        dispatcher.initDb("u9");
        List<List<String>> current = columns(dispatcher.getDbHelper().getWritableDatabase());

        // u8's file as version 24 left it: without what the steps to 25..30 add
        SQLiteDatabase old = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
                .getDatabasePath(DatabaseHelper.getDbFileName("u8")).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Dropping the added columns and the recent-contacts table rebuilds the older shape while
        // keeping every inserted row.
        for (String sql : new String[]{"ALTER TABLE t_robot DROP COLUMN name_pinyin_initial", "ALTER TABLE t_robot DROP COLUMN name_pinyin_full",
                "ALTER TABLE t_public_service DROP COLUMN name_pinyin_initial", "ALTER TABLE t_public_service DROP COLUMN name_pinyin_full",
                "ALTER TABLE t_group DROP COLUMN permission_invite_member", "ALTER TABLE t_group DROP COLUMN permission_publish_notice",
                "ALTER TABLE t_organization_member DROP COLUMN relation_type", "DROP TABLE t_recent_contacts"}) {
            old.execSQL(sql);
        }
        // setVersion writes SQLite's user_version. With 24 stored, the next open goes through the
        // helper's upgrade steps up to the current version rather than onCreate.
        old.setVersion(24);
        old.close();

        dispatcher.initDb("u8");
        DatabaseWrapper migrated = dispatcher.getDbHelper().getWritableDatabase();
        assertEquals(30, migrated.getVersion());
        // columns sorts each table's names, so the upgrade must add the same columns as a fresh
        // create but may add them in any order.
        assertEquals(current, columns(migrated));
        // the rows are kept and filled in by the steps: pinyin, the configured file robot's type, permissions
        assertEquals("[文件助手, wjzs|, 3]", row(migrated, "SELECT name, name_pinyin_initial, user_type FROM t_robot WHERE uid = 'robot-file'"));
        // The upgrade steps must fill the new columns of rows that already existed, not only add
        // the columns.
        assertEquals("[公告, gg|]", row(migrated, "SELECT name, name_pinyin_initial FROM t_public_service"));
        assertEquals("[Team, 7, 7]", row(migrated, "SELECT name, permission_invite_member, permission_publish_notice FROM t_group"));
        assertEquals("[u2, 0]", row(migrated, "SELECT member_id, relation_type FROM t_organization_member"));
    }

    @Test
    public void plainDatabaseOfAnOlderInstallIsEncryptedWithItsRowsKept() {
        TaskDispatcher dispatcher = TaskManager.getInstance().getDispatcher();
        dispatcher.initDb("u7");
        dispatcher.getDbHelper().getWritableDatabase().execSqlWithArgs("INSERT INTO t_group(uid, name) VALUES(?, ?)", new Object[]{"g1", "Team"});
        dispatcher.initDb("u9");
        // u7's file as an install without the cipher left it: no key
        String path = RuntimeEnvironment.getApplication().getDatabasePath(DatabaseHelper.getDbFileName("u7")).getPath();
        SQLiteDatabase plain = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
        // Sets the header's application_id to 0 before the file is handed back to the app.
        plain.execSQL("PRAGMA application_id = 0");
        plain.close();
        net.sqlcipher.database.SQLiteDatabase.openDatabase(path, "", null, SQLiteDatabase.OPEN_READWRITE).close();

        dispatcher.initDb("u7");
        // The row must survive the move to an encrypted file.
        assertEquals("[Team]", row(dispatcher.getDbHelper().getWritableDatabase(), "SELECT name FROM t_group WHERE uid = 'g1'"));
        // The same open that worked on the plain file now throws, so the file was re-keyed after
        // initDb.
        assertThrows(SQLiteException.class, () -> net.sqlcipher.database.SQLiteDatabase.openDatabase(path, "", null, SQLiteDatabase.OPEN_READWRITE));
    }

    @Test
    public void helperThatEnablesTheCipherKeysItsFile() {
        // Anonymous subclass with the cipher turned on. Its file name comes from the constructor
        // argument, which is also what getDatabasePath is asked for below.
        DatabaseOpenHelper keyed = new DatabaseOpenHelper(RuntimeEnvironment.getApplication(), "keyed_db", 1) {
            @Override
            protected boolean isCipherEnabled() {
                return true;
            }

            @Override
            protected String getDatabaseName() {
                return "k1";
            }

            @Override
            public void onCreate(DatabaseWrapper db) {
                db.execSql("CREATE TABLE t_note(body TEXT)");
            }

            @Override
            public void onUpgrade(DatabaseWrapper db, int oldVersion, int newVersion) {
            }
        };
        // getWritableDatabase creates the file and runs onCreate. onUpgrade stays empty because
        // version 1 is never upgraded.
        keyed.getWritableDatabase();
        keyed.close();
        String path = RuntimeEnvironment.getApplication().getDatabasePath("keyed_db").getPath();
        // A file written with the cipher turned on must refuse this passphrase.
        assertThrows(SQLiteException.class, () -> net.sqlcipher.database.SQLiteDatabase.openDatabase(path, "", null, SQLiteDatabase.OPEN_READWRITE));
    }

    private static List<List<String>> columns(DatabaseWrapper db) {
        List<List<String>> all = new ArrayList<>();
        for (String table : TABLES) {
            List<String> names = new ArrayList<>();
            Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
            while (c.moveToNext()) names.add(c.getString(c.getColumnIndex("name")));
            c.close();
            Collections.sort(names);
            all.add(names);
        }
        return all;
    }

    /**
     * Reads only the first row and uses List.toString, giving "[a, b]". A query with no rows gives
     * "[]", and a NULL column appears as null.
     */
    private static String row(DatabaseWrapper db, String sql) {
        Cursor c = db.rawQuery(sql, null);
        List<String> values = new ArrayList<>();
        if (c.moveToFirst()) {
            for (int i = 0; i < c.getColumnCount(); i++) values.add(c.getString(i));
        }
        c.close();
        return values.toString();
    }
}
