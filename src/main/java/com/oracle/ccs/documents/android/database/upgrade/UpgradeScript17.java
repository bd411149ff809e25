package com.oracle.ccs.documents.android.database.upgrade;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;

import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.mobile.android.database.accounts.AccountTable;
import com.oracle.ccs.mobile.android.database.upgrade.IDatabaseUpgradeScript;
import com.oracle.webcenter.cloud.documents.android.contentprovider.accounts.AccountProvider;

import java.util.logging.Level;
import java.util.logging.Logger;

public class UpgradeScript17 implements IDatabaseUpgradeScript
{
    private static final Logger LOG = LogUtil.getLogger(UpgradeScript17.class);
    /**
     * Name the old table is held under during the rebuild. It must not clash with an existing
     * table, since both the rename and the final DROP use it.
     */
    private static final String TEMP_ACCOUNT_TABLE_NAME = "AccountPre21Upgrade";
    /**
     * The rebuild's result is not used: execute returns true whenever it finishes without an
     * exception, whatever the check or the rebuild reported.
     */
    @Override
    public boolean execute(SQLiteDatabase upgradeDatabase) {
        boolean isUpdated = isTableAlreadyInternalExternalStructure(upgradeDatabase);
        if(!isUpdated)
            isUpdated=executeRecreateExistingTable(upgradeDatabase);
        
        return true;
    }
    
    private boolean isTableAlreadyInternalExternalStructure(SQLiteDatabase database)
    {
        boolean foundColumn = false;
        
        Cursor pragmaCursor = database.rawQuery("PRAGMA table_info('Account');", null, null);
        
        if(pragmaCursor.moveToFirst())
        {
            while(pragmaCursor.isAfterLast() == false)
            {
                if (pragmaCursor.getString(1).equals(AccountTable.Columns.REFRESH_TOKEN_URL.getColumnName())) 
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
            System.out.println("Table is already has the REFRESH_TOKEN_URL column, no upgrade needed");
            return true;
        }
        System.out.println("Table is needs upgrading as it does not have the REFRESH_TOKEN_URL column");
        return false;
        
    }
    
    /**
     * The repeated column check makes this method a no-op on an already upgraded table. A failed
     * rename is only logged and the method goes on, whereas an error from CREATE TABLE is not
     * caught and leaves the method as an exception.
     */
    private boolean executeRecreateExistingTable(SQLiteDatabase database)
    {
        LOG.log(Level.SEVERE, "Executing upgrade script 21");
        if (isTableAlreadyInternalExternalStructure(database)) 
            return true;
        
        
        try
        {
            database.execSQL("ALTER TABLE Account RENAME TO " + TEMP_ACCOUNT_TABLE_NAME + ";");
        }
        catch(SQLiteException ex)
        {
            LOG.log(Level.SEVERE, "SQL error renaming accounts table to temporary name", ex);
        }
        
        AccountTable table = AccountTable.instanceOf();
        
        database.execSQL(table.getCreateTableScript());
            
        migrateAccountData(database);
        
        try
        {
            // A failure here is logged as a warning, and the old rows then remain in the temporary
            // table.
            database.execSQL("DROP TABLE " + TEMP_ACCOUNT_TABLE_NAME + ";");
        }
        catch(SQLiteException ex)
        {
            LOG.log(Level.WARNING, "SQL error dropping old account table", ex);
        }
        return true;
    }

    /**
     * Copies every row of the temporary table into the new Account table. A null cursor ends the
     * method with nothing copied, and the finally block closes the cursor even if building a row's
     * values throws.
     */
    @SuppressWarnings("deprecation")
    private void migrateAccountData(SQLiteDatabase database) {
        LOG.log(Level.INFO, "Migrating account data");
        // Create a query builder
        final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(TEMP_ACCOUNT_TABLE_NAME);
        final Cursor cursor = builder.query(database, null, null, null, null, null, null);
        if (cursor == null) {
            return;
        }
        try {
            // Converts between the old account columns and the current ones
            AccountProvider upgrader = AccountProvider.INSTANCE;
            // Iterate through all rows
            if (cursor.moveToNext()) {
                while (cursor.isAfterLast() == false) {
                    // Migrate the account data
                    final ContentValues values = getContentValues(cursor, upgrader);
                    // SQLiteDatabase.insert reports a failed row by returning -1 rather than
                    // throwing, so the loop still moves on to the next row.
                    database.insert("Account", null, values);
                    cursor.moveToNext();
                }
            }
        } finally {
            cursor.close();
        }
    }
    
    /**
     * Maps one old row to the new column set. Most values come from AccountProvider's static
     * readers. Three are read straight from old column names: STELLENT_CONNECTION_URI, AUTH_ID and
     * AUTH_REFRESH land in DOCS_CONNECTION_URI, ACCESS_TOKEN_REFRESH_ID and
     * ACCESS_TOKEN_REFRESH_TIME. Columns not put here, such as REFRESH_TOKEN_URL, take whatever
     * the create script gives them.
     */
    @SuppressWarnings("deprecation")
    private ContentValues getContentValues(Cursor cursor, AccountProvider upgrader) {
        ContentValues values = new ContentValues();
        values.put(AccountTable.Columns.PROFILE_ID.getColumnName(), AccountProvider.getProfileId(cursor));
        values.put(AccountTable.Columns.ACCOUNT_ID.getColumnName(), AccountProvider.getDOCSAccountId(cursor));
        // Enum values, such as server type here and auth type below, are stored by name().
        values.put(AccountTable.Columns.SERVER_TYPE.getColumnName(), AccountProvider.getServerType(cursor).name());
        values.put(AccountTable.Columns.DISPLAY_NAME.getColumnName(), AccountProvider.getAccountName(cursor));
        values.put(AccountTable.Columns.DOCS_CONNECTION_URI.getColumnName(), cursor.getString(cursor.getColumnIndex("STELLENT_CONNECTION_URI")));
        values.put(AccountTable.Columns.OSN_CONNECTION_URI.getColumnName(), AccountProvider.getOSNConnectionUri(cursor));
        values.put(AccountTable.Columns.DEVICE_ID.getColumnName(), AccountProvider.getDeviceId(cursor));
        values.put(AccountTable.Columns.DEVICE_NAME.getColumnName(), AccountProvider.getDeviceName(cursor));
        values.put(AccountTable.Columns.LAST_SYNC_TIMESTAMP.getColumnName(), AccountProvider.getLastSyncTime(cursor));
        values.put(AccountTable.Columns.LAST_SUCCESS_FULL_SYNC_TIMESTAMP.getColumnName(), AccountProvider.getLastSuccessFullSyncTime(cursor));
        values.put(AccountTable.Columns.SYNC_MESSAGE.getColumnName(), AccountProvider.getSyncMessage(cursor));
        values.put(AccountTable.Columns.SYNC_ON_WIFI_ONLY.getColumnName(), AccountProvider.getAutoSyncFlags(cursor));
        values.put(AccountTable.Columns.AUTH_TYPE.getColumnName(), AccountProvider.getOAuthenticationType(cursor).name());
        values.put(AccountTable.Columns.ACCESS_TOKEN_REFRESH_ID.getColumnName(), cursor.getString(cursor.getColumnIndex("AUTH_ID")));
        values.put(AccountTable.Columns.ACCESS_TOKEN_REFRESH_TIME.getColumnName(), cursor.getLong(cursor.getColumnIndex("AUTH_REFRESH")));
        values.put(AccountTable.Columns.TENANT_ID.getColumnName(), AccountProvider.getTenantId(cursor));
        values.put(AccountTable.Columns.USERNAME.getColumnName(), AccountProvider.getUserName(cursor));
        values.put(AccountTable.Columns.PASSWORD.getColumnName(), AccountProvider.getEncryptedPassword(cursor));
        values.put(AccountTable.Columns.REMEMBER_PASSWORD.getColumnName(), AccountProvider.isPasswordSaved(cursor));
        values.put(AccountTable.Columns.LAST_CONNECTED_ON.getColumnName(), AccountProvider.getLastConnectedDate(cursor));
        values.put(AccountTable.Columns.SERVER_UUID.getColumnName(), AccountProvider.getServerUniqueId(cursor));
        values.put(AccountTable.Columns.USER_ID.getColumnName(), AccountProvider.getUserId(cursor));
        values.put(AccountTable.Columns.OSN_USER_ID.getColumnName(), AccountProvider.getServerAccountId(cursor));
        return values;
    }

    /**
     * Schema version this rebuild belongs to.
     */
    @Override
    public int getDatabaseVersion() {
        return 21;
    }

    @Override
    public String getDescription() {
        return "Upgrade database table to add support for EXTERNAL COMPUTE V2 Servers which have token refresh";
    }

    @Override
    public boolean isVersionIndependent() {
        return false;
    }
}
