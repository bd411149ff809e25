package com.oracle.ccs.mobile.android.contentprovider.star;

import com.oracle.ccs.mobile.ObjectType;
import com.oracle.ccs.mobile.android.database.BaseTable;
import com.oracle.ccs.mobile.android.database.ColumnFactory;
import com.oracle.ccs.mobile.android.database.IColumn;

/**
 * Database table for starred objects.
 */
public final class XStarInfoTable extends BaseTable {
    
    private static XStarInfoTable s_instance = new XStarInfoTable();
    
    private static final String TABLE_NAME = "XStarInfo";
    
    private XStarInfoTable() {
        // This private constructor shall be prevented to create the singleton instance
    }
    
    public static XStarInfoTable instanceOf() {
        return s_instance;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String[] getUniqueColumns() {
        // Must agree with the UNIQUE constraint on STARRED_OBJECT_ID in the create script.
        return new String[] { Columns.STARRED_OBJECT_ID.getColumnName() };
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String getIdColumn() {
        return Columns.STARRED_OBJECT_ID.getColumnName();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String getDefaultSortClause() {
        // Default ordering is STAR_ORDER ascending, which puts negative orders from
        // StarProvider.insert() first.
        return StarProvider.SQL_SORT_ORDER_CREATED;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String getCreateTableScript() {
        StringBuilder sb = new StringBuilder(256);
        sb.append("CREATE TABLE ");
        sb.append(getTableName());
        sb.append(" ( ");
        sb.append("_id");
        sb.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        // Enum constants are appended through their string form, which matches getColumnName()
        // (name()). Renaming a constant renames its column.
        sb.append(Columns.STAR_ORDER);
        // Holds both negative and positive values, depending on whether StarProvider.insert() or
        // bulkInsert() wrote the row.
        sb.append(" INTEGER, ");
        sb.append(Columns.STARRED_OBJECT_ID);
        sb.append(" INTEGER UNIQUE, ");
        sb.append(Columns.STARRED_OBJECT_TYPE);
        // Rows inserted without a type get the UNKNOWN type ID, stored as text.
        sb.append(" TEXT DEFAULT \"");
        sb.append(ObjectType.UNKNOWN.getId());
        sb.append("\", ");
        sb.append(Columns.STARRED_OBJECT_NAME);
        // NOCASE makes comparisons and sorting on names ignore ASCII letter case.
        sb.append(" TEXT COLLATE NOCASE, ");
        sb.append(Columns.CONVERSATION_NAME);
        sb.append(" TEXT COLLATE NOCASE, ");
        sb.append(Columns.CONVERSATION_GADGET_ID);
        // StarProvider never writes this column, so its rows keep 0. That is the value
        // RESTRICTION_WHERE_CONVERSATIONS requires.
        sb.append(" INTEGER DEFAULT 0, ");
        sb.append(Columns.TIMESTAMP);
        sb.append(" TIMESTAMP NOT NULL DEFAULT current_timestamp, ");
        sb.append(Columns.STARRED_OBJECT);
        // Holds the JSON from StarProvider; it is null when serialization failed.
        sb.append(" TEXT );");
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
         * Internal order of stars.
         */
        STAR_ORDER,
        /**
         * The ID of the starred object
         */
        STARRED_OBJECT_ID,
        /**
         * The JSON representation of the starred object
         */
        STARRED_OBJECT,
        /**
         * The type of the starred object.
         */
        STARRED_OBJECT_TYPE,
        /**
         * The name of the starred object.
         */
        STARRED_OBJECT_NAME,
        /**
         * The name of the conversation being starred.
         */
        CONVERSATION_NAME,
        /**
         * The gadget conversation ID corresponding to this object.
         */
        CONVERSATION_GADGET_ID,
        /**
         * The timestamp of the row.
         */
        TIMESTAMP;
        
        /**
         * Get all columns as a string array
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
            // The stored column name is the constant name itself.
            return name();
        }

        @Override
        public String getQualifiedName() {
            return TABLE_NAME + "." + getColumnName();
        }
    }
}
