package com.oracle.ccs.mobile.android.database.upgrade;

import android.database.sqlite.SQLiteDatabase;

/**
 * Defines a database upgrade script.
 *
 */
public interface IDatabaseUpgradeScript {

    /**
     * MessageFormat placeholders: {0} is the class name, {1} is the independence flag and {2} is
     * the version. A single quote added here would be read as a MessageFormat escape.
     */
    public static final String DESCRIPTION_TEMPLATE = "[{0}; versionIndependant={1} databaseVersion={2}]";

    /**
     * Return the version this script was designed for.
     *
     * @return The version this script was designed for.
     */
    int getDatabaseVersion();

    /**
     * Return the description of this script which is typically called in debugging.
     *
     * @return The description of this script.
     */
    String getDescription();

    /**
     * Return true if this script is independent of the version; otherwise, return false.
     *
     * @return True if this script is independent of the version; otherwise, return false.
     */
    boolean isVersionIndependent();

    /**
     * Executes the SQL in this script.
     *
     * @param database The database to execute the script on.
     * @return True if the script was successfully executed; otherwise, return false.
     */
    boolean execute(SQLiteDatabase database);

}
