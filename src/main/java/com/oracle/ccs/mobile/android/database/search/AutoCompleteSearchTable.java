package com.oracle.ccs.mobile.android.database.search;

import com.oracle.ccs.mobile.android.database.BaseTable;

/**
 * Schema definition class for the Search Auto Complete table.
 * 
 */
public final class AutoCompleteSearchTable extends BaseTable {

    private static AutoCompleteSearchTable s_instance = new AutoCompleteSearchTable();

    private AutoCompleteSearchTable() {
    }

    /**
     * Get an instance of the table definition.
     * 
     * @return The shared table definition.
     */
    public static AutoCompleteSearchTable instanceOf() {
        return s_instance;
    }

    @Override
    public String[] getUniqueColumns() {
        return null;
    }

    @Override
    public String getIdColumn() {
        return null;
    }

    @Override
    public String getCreateTableScript() {
        // This class defines no schema, so CacheTablesScript.createTables passes null to execSQL.
        // Any exception that raises is caught and logged there.
        return null;
    }

    @Override
    public String getTableName() {
        // Only the name is given here, since getUniqueColumns and getIdColumn declare no columns.
        return "search_suggest_query";
    }

}
