/*
 * Defines the database table that caches people-search results, as one shared instance. The table
 * supplies its name, ID column, unique columns and CREATE TABLE script through its BaseTable
 * overrides, and the nested Columns enum gives the column names that both the script and callers
 * use.
 */
package com.oracle.ccs.mobile.android.contentprovider.people;

import com.oracle.ccs.mobile.android.database.BaseTable;
import com.oracle.ccs.mobile.android.database.ColumnFactory;
import com.oracle.ccs.mobile.android.database.IColumn;

/**
 * Database table for caching people search results
 */
public class XUserSearchInfoTable extends BaseTable {
    
    /**
     * Created eagerly when the class loads, so every call to instanceOf returns this same object.
     */
    private static XUserSearchInfoTable s_instance = new XUserSearchInfoTable();
    
    private static final String TABLE_NAME = "XUserSearchInfo";
    
    private XUserSearchInfoTable() {
        // This private constructor shall be prevented to create the singleton instance
    }
    
    public static XUserSearchInfoTable instanceOf() {
        return s_instance;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String[] getUniqueColumns() {
        // Rows are identified by the USER_ID and WALL_ID pair, though the create script also marks
        // each of these columns UNIQUE on its own.
        return new String[] { Columns.USER_ID.getColumnName(), Columns.WALL_ID.getColumnName() };
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String getIdColumn() {
        return Columns.USER_ID.getColumnName();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String getCreateTableScript() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ");
        sb.append(getTableName());
        sb.append(" ( ");
        // The SQLite row key _id is separate from USER_ID, which getIdColumn reports as the ID
        // column.
        sb.append("_id");
        sb.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        // The enum is appended directly, and because Columns does not override toString, this
        // writes name(), the same text that getColumnName returns.
        sb.append(Columns.USER_ID);
        sb.append(" INTEGER UNIQUE, ");
        sb.append(Columns.WALL_ID);
        sb.append(" INTEGER UNIQUE , ");
        sb.append(Columns.FOLLOWING);
        sb.append(" BOOLEAN , ");
        sb.append(Columns.FOLLOWER);
        sb.append(" BOOLEAN , ");
        sb.append(Columns.USER_NAME);
        sb.append(" TEXT , ");
        sb.append(Columns.TIMESTAMP);
        // Inserts may omit TIMESTAMP, because SQLite fills in the current time.
        sb.append(" TIMESTAMP NOT NULL DEFAULT current_timestamp");
        sb.append(" );");
        return sb.toString();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
    
    /**
     * Database columns
     */
    public enum Columns implements IColumn {
        /**
         * OSN User ID
         */
        USER_ID,
        /**
         * OSN User name
         */
        USER_NAME,
        /**
         * Wall ID
         */
        WALL_ID,
        /**
         * Following
         */
        FOLLOWING,
        /**
         * Follower
         */
        FOLLOWER,
        /**
         * Last inserted timestamp
         */
        TIMESTAMP;
        
        /**
         * Get all columns as a string array
         * 
         * @return Array of columns
         */
        public static String[] getColumnNames() {
            return ColumnFactory.getColumnNames(Columns.values());
        }
        
        /**
         * {@inheritDoc}
         */
        @Override
        public String getColumnName() {
            return name();
        }

        @Override
        public String getQualifiedName() {
            // Prefixes the table name, for example XUserSearchInfo.USER_ID, so the column can be
            // told apart from columns of other tables in a joined query.
            return TABLE_NAME + "." + getColumnName();
        }
    }
}
