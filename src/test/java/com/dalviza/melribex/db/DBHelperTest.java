/*
 * Checks that opening the database through DBHelper on a fresh Robolectric app creates the
 * direct-message, feed, creation and pending-notification tables, by reading the table names
 * SQLite records in sqlite_master.
 */
package com.dalviza.melribex.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    /** A fresh install gets every table from the schema in the string resources. */
    @Test
    public void freshDatabaseHasTheTablesOfTheSchemaResources() {
        // Asking for a writable database is what makes the helper create the schema on this fresh
        // install.
        SQLiteDatabase db = DBHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        Set<String> tables = new HashSet<>();
        // sqlite_master also lists indexes, views and triggers, so the query keeps only the rows
        // whose type is table.
        try (Cursor cursor = db.rawQuery("select name from sqlite_master where type = ?", new String[]{"table"})) {
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
        }
        for (String table : new String[]{"dm_room", "dm_room_message", "dm_room_invite", "cloud_melribex_feed",
                "cloud_feed_melribex", "creation_melribex", "pending_notifications"}) {
            // The message prints every table found, so a failure shows which names did exist.
            assertTrue(table + " in " + tables, tables.contains(table));
        }
    }
}
