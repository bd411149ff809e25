package com.oracle.ccs.mobile.android.database.upgrade;

import android.database.sqlite.SQLiteDatabase;

import com.oracle.ccs.mobile.android.database.BaseTable;
import com.oracle.ccs.mobile.android.log.LogCategory;

import java.text.MessageFormat;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Upgrade script that (re)creates the given tables, optionally dropping the cache tables first.
 */
public class CacheTablesScript implements IDatabaseUpgradeScript {
    private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());
    // Tables to upgrade
    private final List<BaseTable> m_tables;
    // Drop tables before creating them
    private final boolean m_bDropTablesFirst;

    /**
     * Create new upgrade script
     * 
     * @param tables Tables to upgrade
     * @param bDropTablesFirst Delete all cache tables before recreating them
     */
    public CacheTablesScript(List<BaseTable> tables, boolean bDropTablesFirst) {
        m_tables = tables;
        m_bDropTablesFirst = bDropTablesFirst;
    }

    @Override
    public boolean execute(SQLiteDatabase database) {

        if (m_bDropTablesFirst) {
            // Dropping first makes the cache tables come back empty and built from the current
            // create scripts.
            dropTables(database);
        }

        createTables(database);

        // This always reports success, even when a drop or create failed. Those failures are only
        // logged.
        return true;
    }

    @Override
    public String getDescription() {
        return MessageFormat.format(DESCRIPTION_TEMPLATE, getClass().getSimpleName(), isVersionIndependent(),
                getDatabaseVersion());
    }

    /**
     * Create the database tables.
     *
     * @param database The database.
     */
    public void createTables(SQLiteDatabase database) {
        // For each table
        for (BaseTable table : m_tables) {
            // Each table is in its own try, so one bad script does not stop the others from being
            // created.
            try {
                // Get create table script
                String createTableScript = table.getCreateTableScript();
                // Log
                s_logger.log(Level.FINE, "[Database] {0} ", createTableScript);
                // Execute the create table script
                database.execSQL(createTableScript);
            } catch (Exception ex) {
                s_logger.log(Level.SEVERE, ex.getMessage(), ex);
            }
        }
    }
    


    /**
     * Drop all the cache tables.
     *
     * @param database The database.
     */
    public void dropTables(SQLiteDatabase database) {
        // For each table
        for (BaseTable table : m_tables) {
            // Non-cache tables are never dropped, so their data is kept.
            if (!table.isCacheTable()) {
                continue;
            }
            
            try {
                // Get drop table script
                String dropTableScript = table.getDropTableScript();
                //Log
                s_logger.log(Level.FINE, "[Database] {0} ", dropTableScript);
                // Execute the drop table script
                database.execSQL(dropTableScript);
            } catch (Exception ex) {
                s_logger.log(Level.SEVERE, ex.getMessage(), ex);
            }
        }
    }

    @Override
    public int getDatabaseVersion() {
        // 0 because this script is version independent. onUpgrade runs it before any version loop
        // and never picks it by version.
        return 0;
    }

    @Override
    public boolean isVersionIndependent() {
        return true;
    }
}
