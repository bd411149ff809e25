package com.oracle.ccs.mobile.android.database.accounts;

import com.oracle.ccs.mobile.android.database.BaseTable;
import com.oracle.ccs.mobile.android.database.ColumnFactory;
import com.oracle.ccs.mobile.android.database.IColumn;

/**
 * Schema definition class for the Account table.
 *
 *
 */
public final class AccountTable extends BaseTable {

    public static final String TABLE_NAME = "Account";

    /**
     * Most recently connected accounts come first, and ties sort by display name.
     * LAST_CONNECTED_ON is NOT NULL DEFAULT 0, so accounts that never connected sort last.
     * DISPLAY_NAME is COLLATE NOCASE, so ties ignore case.
     */
    public static final String SQL_SORT_ORDER_CONNECTED = Columns.LAST_CONNECTED_ON + " DESC, " + Columns.DISPLAY_NAME
            + " ASC";

    /**
     * Account table columns.
     *
     *
     */
    public static enum Columns implements IColumn {
        /** Primary key */
        PROFILE_ID("_id"),
        /** Account ID from server */
        ACCOUNT_ID,
        /** Server type */
        SERVER_TYPE,
        /** Display Name */
        DISPLAY_NAME,
        /** Docs Connection URL */
        DOCS_CONNECTION_URI,
        /** OSN Connection URL */
        OSN_CONNECTION_URI,
        /** Device Id */
        DEVICE_ID,
        /** Device Name */
        DEVICE_NAME,
        /** Last Sync Timestamp */
        LAST_SYNC_TIMESTAMP,
        /** Last Success Full Sync Timestamp */
        LAST_SUCCESS_FULL_SYNC_TIMESTAMP,
        /** Async Message for Sync */
        SYNC_MESSAGE,
        /** Sync On Wifi Only */
        SYNC_ON_WIFI_ONLY,
        /** Auth Type */
        AUTH_TYPE,
        /** Access Token Refresh Id */
        ACCESS_TOKEN_REFRESH_ID,
        /** Refresh Token URL */
        REFRESH_TOKEN_URL,
        /** Access Token Refresh Time */
        ACCESS_TOKEN_REFRESH_TIME,
        /** Tenant Id */
        TENANT_ID,
        /** Username */
        USERNAME,
        /** Password */
        PASSWORD,
        /** Remember Password */
        REMEMBER_PASSWORD,
        /** Last Connected On */
        LAST_CONNECTED_ON,
        /** Server Id */
        SERVER_UUID,
        /** Docs User Id */
        USER_ID,
        /** Osn User Id */
        OSN_USER_ID,
        /** Dashboard info */
        DASHBOARD_INFO;
        /** Shared array of the constants, so the same array is passed to ColumnFactory on every call. */
        private static final Columns[] s_columns = values();
        /**
         * Only PROFILE_ID sets this, to "_id". Every other constant leaves it null and uses its
         * enum constant name as the column name.
         */
        private String m_sName = null;

        Columns() {
        }

        Columns(String name) {
            m_sName = name;
        }

        /**
         * @see com.oracle.ccs.mobile.android.database.IColumn#getQualifiedName()
         */
        @Override
        public String getQualifiedName() {
            // For example, PROFILE_ID gives "Account._id" and ACCOUNT_ID gives
            // "Account.ACCOUNT_ID".
            return TABLE_NAME + "." + getColumnName();
        }

        /**
         * @see com.oracle.ccs.mobile.android.database.IColumn#getColumnName()
         */
        @Override
        public String getColumnName() {
            return m_sName != null ? m_sName : name();
        }

        /**
         * Get the property value as String.
         */
        @Override
        public String toString() {
            // getCreateTableScript appends the constants themselves, so this must return the same
            // text as getColumnName. Otherwise the created columns would not match the names used
            // in queries.
            return m_sName != null ? m_sName : name();
        }

        /**
         * Get a String array of the column names in this class where the attribute array index is the same as the
         * Account ColumnFactory index.
         * 
         * @return String[]
         */
        public static String[] getColumnNames() {
            // Indexes follow the declaration order of values(), so reordering or inserting
            // constants shifts every index.
            return ColumnFactory.getColumnNames(s_columns);
        }
    }

    /**
     * Created eagerly when the class loads, and shared by all callers.
     */
    private static AccountTable s_instance = new AccountTable();

    private AccountTable() {
    }

    /**
     * Get an instance of the table definition.
     *
     * @return The shared table definition.
     */
    public static AccountTable instanceOf() {
        return s_instance;
    }

    @Override
    public String[] getUniqueColumns() {
        return new String[]{Columns.PROFILE_ID.getColumnName()};
    }

    @Override
    public String getIdColumn() {
        return Columns.PROFILE_ID.getColumnName();
    }

    @Override
    public String getDefaultSortClause() {
        return SQL_SORT_ORDER_CONNECTED;
    }

    /**
     * @see com.oracle.ccs.mobile.android.database.BaseTable#getCreateTableScript()
     */
    @Override
    public String getCreateTableScript() {
        // 512 is only the starting capacity, and the builder grows if the script gets longer.
        StringBuilder createTableBuffer = new StringBuilder(512); // Initialize with sufficient size to hold table
                                                                  // script
        createTableBuffer.append("CREATE TABLE IF NOT EXISTS ");
        createTableBuffer.append(getTableName());
        createTableBuffer.append(" ( ");

        // With AUTOINCREMENT, SQLite never reuses the id of a deleted row.
        createTableBuffer.append(Columns.PROFILE_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        createTableBuffer.append(Columns.ACCOUNT_ID).append(" TEXT NOT NULL ,");
        // This default applies only when an insert leaves out SERVER_TYPE.
        createTableBuffer.append(Columns.SERVER_TYPE).append(" TEXT NOT NULL DEFAULT 'EXTERNAL_COMPUTE',");
        // NOCASE makes equality checks and sorting on the display name case-insensitive.
        createTableBuffer.append(Columns.DISPLAY_NAME).append(" TEXT NOT NULL COLLATE NOCASE,"); 
        createTableBuffer.append(Columns.DOCS_CONNECTION_URI).append(" TEXT,");
        createTableBuffer.append(Columns.OSN_CONNECTION_URI).append(" TEXT,");
        createTableBuffer.append(Columns.DEVICE_ID).append(" TEXT,");
        createTableBuffer.append(Columns.DEVICE_NAME).append(" TEXT,");
        createTableBuffer.append(Columns.LAST_SYNC_TIMESTAMP).append(" INTEGER,");
        createTableBuffer.append(Columns.LAST_SUCCESS_FULL_SYNC_TIMESTAMP).append(" INTEGER,");
        createTableBuffer.append(Columns.SYNC_MESSAGE).append(" INTEGER,");
        createTableBuffer.append(Columns.SYNC_ON_WIFI_ONLY).append(" INTEGER,");
        createTableBuffer.append(Columns.AUTH_TYPE).append(" TEXT,  ");
        createTableBuffer.append(Columns.ACCESS_TOKEN_REFRESH_ID).append(" TEXT,");
        createTableBuffer.append(Columns.REFRESH_TOKEN_URL).append(" TEXT,");
        createTableBuffer.append(Columns.ACCESS_TOKEN_REFRESH_TIME).append(" INTEGER,");
        createTableBuffer.append(Columns.TENANT_ID).append(" TEXT, ");
        createTableBuffer.append(Columns.USERNAME).append(" TEXT, ");
        createTableBuffer.append(Columns.PASSWORD).append(" TEXT, ");
        // SQLite has no real boolean storage, so the value is kept as an integer, 0 or 1.
        createTableBuffer.append(Columns.REMEMBER_PASSWORD).append(" BOOLEAN DEFAULT 0, ");
        // The non-null default keeps SQL_SORT_ORDER_CONNECTED well defined for rows inserted
        // without this value.
        createTableBuffer.append(Columns.LAST_CONNECTED_ON).append(" INTEGER NOT NULL DEFAULT 0, ");
        createTableBuffer.append(Columns.SERVER_UUID).append(" TEXT, ");
        createTableBuffer.append(Columns.USER_ID).append(" INTEGER, ");
        createTableBuffer.append(Columns.OSN_USER_ID).append(" INTEGER, ");
        createTableBuffer.append(Columns.DASHBOARD_INFO).append(" TEXT );");
        
        return createTableBuffer.toString();
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public boolean isCacheTable() {
        // Account is not a cache table, so CacheTablesScript.dropTables skips it. Account rows
        // survive upgrades and clearCacheTables.
        return false;
    }

}
