package com.oracle.ccs.mobile.android.database.upgrade;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.database.BaseTable;
import com.oracle.ccs.mobile.android.log.LogCategory;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Domain adapters must implement this class to handle any database or cache upgrades that may occur.
 *
 * All cache tables are flushed and recreated during any version upgrades.
 * 
 *
 */
public abstract class BaseDatabaseUpgrade extends SQLiteOpenHelper {

    /**
     * Renaming this file opens a new, empty database rather than upgrading the existing one.
     */
    private static final String DATABASE_NAME = "oracle.athena.db";

    /**
     * Raising this makes the next open call onUpgrade with the stored version. Each added version
     * needs its scripts returned from getUpgradeScripts.
     */
    public static final int DATABASE_VERSION = 22;

    private static final String UPGRADE_MSG_TEMPLATE = "[Database] Upgrading database {0} from version {1} through {2}";
    private static final String UPGRADE_VERSION_INDEPENDANT_MSG_TEMPLATE = "[Database] -    Finding any SQL scripts that are database version independant ...";
    private static final String UPGRADE_SPECIFIC_VERSION_MSG_TEMPLATE = "[Database] -    Finding any SQL scripts for database version {0} ...";
    private static final String UPGRADE_SCRIPT_MSG_TEMPLATE = "[Database] -        Executing SQL Upgrade Script: {0}";

    private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

    protected BaseDatabaseUpgrade(Context context, SQLiteDatabase.CursorFactory factory) {
        super(context, DATABASE_NAME, factory, DATABASE_VERSION);
        // Set at construction, before any create, upgrade or open callback runs on this helper.
        GlobalContext.setContext(context);
    }

    /**
     * Use this method to quickly clear up all the cache folders and start from fresh. No record that does not intend to
     * be cache
     * is ever expected to be set on a server cache expired dataset.
     */
    public void clearCacheTables() {
        // Only cache tables are dropped, but every table's create script runs again. Non-cache
        // tables such as Account are kept because their scripts use CREATE TABLE IF NOT EXISTS.
        SQLiteDatabase database = getDatabase();
        // Create cache tables script
        IDatabaseUpgradeScript createCacheTables = new CacheTablesScript(getTables(), true);

        // Execute SQL
        createCacheTables.execute(database);
    }

    /**
     * Called when the database is created for the first time. This is where the creation of tables and the initial
     * population of the
     * tables should happen.
     * 
     * @param database The database.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        // Log
        String message = "[Database] Creating new database: " + database.getPath();
        // On a new database nothing needs dropping, so the tables are only created.
        s_logger.log(Level.INFO, message);
        
        // Create cache tables script
        IDatabaseUpgradeScript createCacheTables = new CacheTablesScript(getTables(), false);
        // Execute SQL
        createCacheTables.execute(database);
    }

    /**
     * Called when the database needs to be upgraded. The implementation
     * should use this method to drop tables, add tables, or do anything else it
     * needs to upgrade to the new schema version.
     *
     * If you add new columns
     * you can use ALTER TABLE to insert them into a live table. If you rename or
     * remove columns you can use ALTER TABLE to rename the old table, then
     * create the new table and then populate the new table with the contents of
     * the old table.
     *
     * This method executes within a transaction. If an exception is thrown, all
     * changes will automatically be rolled back.
     *
     * @param database The database.
     * @param oldVersion The old database version.
     * @param newVersion The new database version.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Log
        String message = MessageFormat.format(UPGRADE_MSG_TEMPLATE, database.getPath(), oldVersion, newVersion);
        s_logger.log(Level.INFO, message);

        // Are we trying to upgrade version that's less than 11?
        if (oldVersion < 11) {
            // Anything older than 11 is rejected. The exception rolls back the upgrade
            // transaction, so the database fails to open.
            throw new RuntimeException("Upgrades are only supported for Releases 11 and above.");
        }
        
        // Get upgrade scripts
        List<IDatabaseUpgradeScript> orderedScripts = new ArrayList<IDatabaseUpgradeScript>();

        // *********************************************************************
        // **** Add cache flusher that will execute everytime                 **
        // *********************************************************************
        orderedScripts.add(new CacheTablesScript(getTables(), true));

        // *********************************************************************
        // **** Version Independant                                           **
        // **** Version indepedant scripts will always be executed first in   **
        // **** case dependencies have been added.                            **
        // *********************************************************************
        s_logger.log(Level.INFO, UPGRADE_VERSION_INDEPENDANT_MSG_TEMPLATE);
        // This list only holds the cache flusher. Running it here means version-specific scripts
        // always see freshly recreated cache tables.
        for (IDatabaseUpgradeScript script : orderedScripts) {
            // Execute only the version independent scripts here
            if (script.isVersionIndependent()) {
                // Log
                message = MessageFormat.format(UPGRADE_SCRIPT_MSG_TEMPLATE, script.getDescription());
                s_logger.log(Level.INFO, message);
                // Execute script
                script.execute(database);
            }
        }

        // *********************************************************************
        // **** Version Dependant                                             **
        // **** Include all versions up to and including the new upgrading    **
        // **** version in case multiple releases were missed between them    **
        // **** users versions                                                **
        // *********************************************************************
        for (int version = oldVersion + 1; version <= newVersion; version++) {
            // Log
            message = MessageFormat.format(UPGRADE_SPECIFIC_VERSION_MSG_TEMPLATE, version);
            // Example: going from 19 to 22 runs the scripts for 20, 21 and 22 in that order. The
            // scripts for oldVersion itself are skipped.
            s_logger.log(Level.INFO, message);

            // Are there any upgrades for this version
            List<IDatabaseUpgradeScript> upgradeScripts = getUpgradeScripts(version);
            // A null list means that version has no scripts.
            if (upgradeScripts != null) {
                for (IDatabaseUpgradeScript script : upgradeScripts) {
                    // Log
                    message = MessageFormat.format(UPGRADE_SCRIPT_MSG_TEMPLATE, script.getDescription());
                    s_logger.log(Level.INFO, message);

                    // Execute script
                    script.execute(database);
                }
            }
        }
    }

    /**
     * Enable foreign key support for this database by default.
     *
     */
    @Override
    public void onOpen(SQLiteDatabase path) {
        super.onOpen(path);

        // SQLite turns foreign keys off on every new connection, so this runs on each open. A
        // read-only connection is left without them, and ON DELETE cascades will not fire.
        if (path.isReadOnly()) {
            s_logger.log(Level.WARNING, "Unable to enable foreign keys on database, cascading will not work.");
        } else {
            path.execSQL("PRAGMA foreign_keys=ON;");
        }

    }

    /**
     * Return the database for this domain.
     *
     * @return The database.
     */
    protected abstract SQLiteDatabase getDatabase();

    /**
     * Get all the tables associated with this domain.
     *
     * @return The tables.
     */
    protected abstract List<BaseTable> getTables();

    /**
     * Returns a list of upgrade scripts for the specified version.
     *
     * @param version The version to return upgrade scripts for.
     * @return The mobile client scripts.
     */
    protected abstract List<IDatabaseUpgradeScript> getUpgradeScripts(int version);
}
