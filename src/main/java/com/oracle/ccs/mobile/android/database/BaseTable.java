package com.oracle.ccs.mobile.android.database;

import android.provider.BaseColumns;

/**
 * Describes one table. BaseContentProvider reads its name, id column, unique columns and default
 * sort from here.
 */
public abstract class BaseTable implements BaseColumns
{   
    /**
     * The SQL needed to create the table in the database
     * 
     * @return a String of SQL code
     */
    public abstract String getCreateTableScript();
    
    /**
     * Extract the name of the table
     * 
     * @return a String reference to the table's name
     */
    public abstract String getTableName();
    
    /**
     * Extracts the name of the unique ID column
     * 
     * @return the name of the unique ID column for this table
     */
    public abstract String getIdColumn();
    
    /**
     * Extracts the names of the columns that together identify a record
     * 
     * @return the names of the unique columns for this table
     */
    public abstract String[] getUniqueColumns();

    /**
     * The SQL needed to remove all references to the table. This is typically a DROP TABLE IF EXISTS statement.
     * 
     * @return a String of SQL code
     */
    public final String getDropTableScript()
    {
        // For table "messages" this yields "DROP TABLE IF EXISTS messages;".
        StringBuilder result = new StringBuilder();
        result.append("DROP TABLE IF EXISTS ");
        result.append(getTableName());
        result.append(";");
        
        return result.toString();
    }
    
    /**
     * Gets a boolean flag to indicate if this table can be cleared as a cache
     * @return true (default implementation) if the table is only a cache location (non-essential data) otherwise false if it is considered to contain data that should be retained
     */
    public boolean isCacheTable()
    {
        // Every table counts as a cache unless overridden, so tables holding data to keep must
        // return false.
        return true;
    }
    
    /**
     * Returns the default sort clause that can be overridden to change the behavior of the table and its query sorting results
     * @return the SQL "ORDER BY" clause used when a query supplies none
     */
    public String getDefaultSortClause() {
    	// Assumes a TIMESTAMP column. Tables without one must override this, or list queries
    	// without a sort order fail in SQL.
    	return "TIMESTAMP DESC";
    }
}
