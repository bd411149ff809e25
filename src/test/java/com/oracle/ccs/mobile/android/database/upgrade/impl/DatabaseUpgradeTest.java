/*
 * Creates a fresh database through DatabaseUpgrade under Robolectric. It then checks that
 * sqlite_master lists a table for each BaseTable the upgrade reports, and that the upgrade reports
 * exactly 13 of them.
 */
package com.oracle.ccs.mobile.android.database.upgrade.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oracle.ccs.mobile.android.database.BaseTable;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A new database gets every table of the app, the caches included.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class DatabaseUpgradeTest {

    @Test
    public void newDatabaseHasEveryTable() {
        final DatabaseUpgrade upgrade = new DatabaseUpgrade(RuntimeEnvironment.getApplication(), null);
        // The test relies on this call to build the schema of the new database, so the query below
        // sees only what this call created.
        final SQLiteDatabase database = upgrade.getWritableDatabase();
        final Set<String> created = new HashSet<>();
        // Binding the type as a parameter limits the rows to tables, leaving out indexes, views
        // and triggers. The try-with-resources block closes the cursor before the assertions run.
        try (Cursor cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type = ?", new String[] { "table" })) {
            while (cursor.moveToNext()) {
                created.add(cursor.getString(0));
            }
        }
        // Pins the table count, so adding or removing a table means changing this number.
        assertEquals(13, upgrade.getTables().size());
        for (BaseTable table : upgrade.getTables()) {
            // The table name is the failure message, so a failure names the missing table.
            assertTrue(table.getTableName(), created.contains(table.getTableName()));
        }
        upgrade.close();
    }
}
