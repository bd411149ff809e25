/*
 * Defines the schema of the notifications SQLite table as a single shared instance.
 * getCreateTableScript builds the CREATE TABLE statement from the Columns enum, whose constant
 * names double as the column names. Because the enum's toString and getColumnName return the same
 * text, the script and any ContentValues keyed by getColumnName always name the same columns.
 */
package com.oracle.ccs.mobile.android.contentprovider.notification;

import com.oracle.ccs.mobile.android.database.BaseTable;
import com.oracle.ccs.mobile.android.database.ColumnFactory;
import com.oracle.ccs.mobile.android.database.IColumn;

/**
 * The table for the _notification_ tabular data.
 */
public final class NotificationTable extends BaseTable {
    // Singleton instance

    private static NotificationTable s_instance = new NotificationTable();
    private static final String TABLE_NAME = "Notifications";

    /**
     * Gets the singleton instance of this class.
     *
     * @return The singleton insance.
     */
    public static NotificationTable instanceOf() {
        return s_instance;
    }

    private NotificationTable() {
    }

    @Override
    public boolean isCacheTable() {
        return false;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getCreateTableScript() {
        StringBuilder sb = new StringBuilder(256);
        sb.append("CREATE TABLE IF NOT EXISTS ");
        sb.append(getTableName());
        sb.append(" ( ");
        // The autoincrement _id is separate from the UUID column, and UUID is not declared unique,
        // so the schema does not reject duplicate UUIDs.
        sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sb.append(Columns.UUID);
        sb.append(" TEXT NOT NULL, ");
        sb.append(Columns.SERVER_HASH); // Identify which server this object is associated with
        sb.append(" TEXT, ");
        sb.append(Columns.SERVER_USER_ID);
        sb.append(" INTEGER, ");
        sb.append(Columns.TYPE);
        sb.append(" TEXT NOT NULL, ");
        sb.append(Columns.CONVERSATION_ID);
        sb.append(" INTEGER, ");
        sb.append(Columns.CONVERSATION_NAME);
        // NOCASE makes comparisons and sorting on the name ignore case, for ASCII letters only.
        sb.append(" TEXT COLLATE NOCASE, ");
        sb.append(Columns.CONVERSATION_OBJECT_TYPE);
        sb.append(" TEXT, ");
        sb.append(Columns.GADGET_ID);
        // A row inserted without a gadget value stores 0.
        sb.append(" INTEGER DEFAULT 0, ");
        sb.append(Columns.PAYLOAD);
        sb.append(" TEXT, ");
        sb.append(Columns.TIMESTAMP); // Will be set by the database to the current timestamp
        // When an insert gives no value, SQLite stores the current UTC time as text in the form
        // YYYY-MM-DD HH:MM:SS.
        sb.append(" TIMESTAMP NOT NULL DEFAULT current_timestamp ");
        sb.append(");");
        return sb.toString();
    }

    @Override
    public String[] getUniqueColumns() {
        // Not used
        return null;
    }

    @Override
    public String getIdColumn() {
        // Not used
        return null;
    }

    /**
     * The table columns.
     */
    public enum Columns implements IColumn {
        UUID,
        SERVER_HASH,
        SERVER_USER_ID,
        TYPE,
        CONVERSATION_ID,
        CONVERSATION_NAME,
        CONVERSATION_OBJECT_TYPE,
        GADGET_ID,
        PAYLOAD,
        TIMESTAMP;

        /**
         * Every constant uses the no-argument constructor, so this stays null and the column name
         * is the constant's name(); GADGET_ID becomes "GADGET_ID".
         */
        private String m_sName;

        private Columns() {
            m_sName = null;
        }

        private Columns(String sName) {
            m_sName = sName;
        }

        @Override
        public String toString() {
            // This matches getColumnName so that the constants can be appended directly when
            // building SQL.
            return m_sName != null ? m_sName : name();
        }

        @Override
        public String getColumnName() {
            return m_sName != null ? m_sName : name();
        }

        @Override
        public String getQualifiedName() {
            // For example, PAYLOAD gives "Notifications.PAYLOAD".
            return TABLE_NAME + "." + getColumnName();
        }

        /**
         * Gets all the enumeration names.
         *
         * @return The names of the columns for the table.
         */
        public static String[] getColumnNames() {
            return ColumnFactory.getColumnNames(Columns.values());
        }
    }
}
