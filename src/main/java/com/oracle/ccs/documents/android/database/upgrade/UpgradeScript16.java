/*
 * Database upgrade step that marks every stored account as an INTERNAL_COMPUTE server by
 * overwriting the SERVER_TYPE column of the Account table.
 */
package com.oracle.ccs.documents.android.database.upgrade;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.mobile.android.application.authentication.ConnectionProfile;
import com.oracle.ccs.mobile.android.database.accounts.AccountTable;
import com.oracle.ccs.mobile.android.database.upgrade.IDatabaseUpgradeScript;

import java.util.logging.Level;
import java.util.logging.Logger;

public class UpgradeScript16 implements IDatabaseUpgradeScript
{
    private static final Logger LOG = LogUtil.getLogger(UpgradeScript16.class);
    /**
     * Always reports success, because a SQL failure inside updateServerTypeValues is caught and
     * logged and never reaches the caller.
     */
    @Override
    public boolean execute(SQLiteDatabase upgradeDatabase) {
        updateServerTypeValues(upgradeDatabase);
        return true;
    }
    
    private void updateServerTypeValues(SQLiteDatabase database)
    {
        LOG.log(Level.FINEST, "Updating the SERVER_TYPE Column to set all existing values to be 'INTERNAL_COMPUTE'");
        // The UPDATE has no WHERE clause, so each row is changed whatever its current value. The
        // enum is placed into the SQL through its string form, inside single quotes.
        try
        {
            //Set all accounts in the database to be INTERNAL_COMPUTE
            database.execSQL("UPDATE Account SET " + AccountTable.Columns.SERVER_TYPE + "='" + ConnectionProfile.ServerType.INTERNAL_COMPUTE +"';");
            LOG.log(Level.SEVERE, "Updating all SERVER_TYPE values to 'INTERNAL_COMPUTE' completed successfully");
        }
        catch (SQLiteException e)
        {
            LOG.log(Level.SEVERE, "SQL error updating all SERVER_TYPE values to 'INTERNAL_COMPUTE'", e);
        }
        
    }
    /**
     * Version number this step is tied to.
     */
    @Override
    public int getDatabaseVersion() {
        return 20;
    }

    @Override
    public String getDescription() {
        return "Upgrade database table to set all existing rows SERVER_TYPE to be INTERNAL_COMPUTE";
    }

    @Override
    public boolean isVersionIndependent() {
        return false;
    }
}
