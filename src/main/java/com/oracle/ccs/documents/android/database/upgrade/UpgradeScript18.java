package com.oracle.ccs.documents.android.database.upgrade;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.mobile.android.database.accounts.AccountTable;
import com.oracle.ccs.mobile.android.database.upgrade.IDatabaseUpgradeScript;

import java.util.logging.Level;
import java.util.logging.Logger;

public class UpgradeScript18 implements IDatabaseUpgradeScript
{
    private static final Logger LOG = LogUtil.getLogger(UpgradeScript18.class);
    
    /**
     * Returns true when the column was already there or was added, and false only when the ALTER
     * TABLE statement failed.
     */
    @Override
    public boolean execute(SQLiteDatabase upgradeDatabase) {
        boolean isUpdated = doesTableHaveDashboardInfo(upgradeDatabase);
        if(!isUpdated)
            isUpdated=executeRecreateExistingTable(upgradeDatabase);
        
        return isUpdated;
    }
    
    private boolean doesTableHaveDashboardInfo(SQLiteDatabase database)
    {
        boolean foundColumn = false;
        
        Cursor pragmaCursor = database.rawQuery("PRAGMA table_info('Account');", null, null);
        
        if(pragmaCursor.moveToFirst())
        {
            while(pragmaCursor.isAfterLast() == false)
            {
                if (pragmaCursor.getString(1).equals(AccountTable.Columns.DASHBOARD_INFO.getColumnName())) 
                {
                    foundColumn = true;
                    break;
                }
                //Not the column we're looking for, move onto the next one
                pragmaCursor.moveToNext();
            }
        }
        //Close the cursor to avoid a resource leak
        pragmaCursor.close();
        
        if (foundColumn) 
        {
            System.out.println("Table already has the DASHBOARD_INFO column, no upgrade needed");
            return true;
        }
        System.out.println("Table needs upgrading as it does not have the DASHBOARD_INFO column");
        return false;
        
    }
    
    /**
     * The second check keeps this method from altering a table that already has the column when it
     * is called directly.
     */
    private boolean executeRecreateExistingTable(SQLiteDatabase database)
    {
        LOG.log(Level.SEVERE, "Executing upgrade script 21");
        if (doesTableHaveDashboardInfo(database)) 
            return true;
        
        
        try
        {
            // ADD COLUMN keeps every existing row, and those rows get NULL in the new column. An
            // error is logged, and the method returns false.
            database.execSQL("ALTER TABLE Account ADD COLUMN " + AccountTable.Columns.DASHBOARD_INFO.getColumnName() + " TEXT ;");
        }
        catch(SQLiteException ex)
        {
            LOG.log(Level.SEVERE, "SQL error adding columb DASHBOARD_INFO to Account table", ex);
            return false;
        }
        
        
        return true;
    }

    /**
     * Version number for this step, one above the rebuild step's 21.
     */
    @Override
    public int getDatabaseVersion() {
        return 22;
    }

    @Override
    public String getDescription() {
        return "Upgrade database table to add column for DashboardInfo object";
    }

    @Override
    public boolean isVersionIndependent() {
        return false;
    }
}
