/*
 * Upgrade step that wipes stored credentials from the accounts table: it sets every stored
 * password to NULL, then resets the remember-password flag to 0 on every row.
 */
package com.oracle.ccs.mobile.android.database.upgrade.v4;

import android.database.sqlite.SQLiteDatabase;

import com.oracle.ccs.mobile.android.database.BaseTable;
import com.oracle.ccs.mobile.android.database.IColumn;
import com.oracle.ccs.mobile.android.database.accounts.AccountTable;
import com.oracle.ccs.mobile.android.database.upgrade.IDatabaseUpgradeScript;

import java.text.MessageFormat;

public class ClearPasswordsScript implements IDatabaseUpgradeScript
{
    public boolean execute( SQLiteDatabase db )
    {
        BaseTable accounts = AccountTable.instanceOf();
        IColumn pwdColumn = AccountTable.Columns.PASSWORD;
        IColumn pwdFlagColumn = AccountTable.Columns.REMEMBER_PASSWORD;
        // Neither UPDATE has a WHERE clause, so each touches all account rows; they run as two
        // execSQL calls because execSQL takes a single statement.
        StringBuilder sql = new StringBuilder( 256 );
        // clear the password column
        sql.append( "UPDATE " ).append( accounts.getTableName() ).append( " SET " )
           .append( pwdColumn.getColumnName() ).append( " = NULL;" );
        db.execSQL( sql.toString() );
        // clear the remember password flag
        sql = new StringBuilder( 256 );
        sql.append( "UPDATE " ).append( accounts.getTableName() ).append( " SET " )
           .append( pwdFlagColumn.getColumnName() ).append( " = 0;" );
        db.execSQL( sql.toString() );
        // Always reports success; a failing statement surfaces as an exception from execSQL rather
        // than as false.
        return true;
    }
    
    public String getDescription()
    {
        // For this class it yields "[ClearPasswordsScript; versionIndependant=false
        // databaseVersion=108]".
        return MessageFormat.format( "[{0}; versionIndependant={1} databaseVersion={2}]",
                getClass().getSimpleName (), isVersionIndependent(), getDatabaseVersion() );
    }
    
    public int getDatabaseVersion()
    {
        return 108;
    }
    
    public boolean isVersionIndependent()
    {
        return false;
    }
}
