/*
 * Describes the SQLite table that holds offline file records, with its name, create script,
 * default sort and key column, through a single shared instance. The nested Columns enum gives
 * each column name, either an explicit one or the constant's own name. Both the create script and
 * the provider's content values are built from these names.
 */
package com.oracle.ccs.documents.android.database.offline;

import com.oracle.ccs.mobile.android.database.BaseTable;
import com.oracle.ccs.mobile.android.database.ColumnFactory;
import com.oracle.ccs.mobile.android.database.IColumn;

public class OfflineFilesTable extends BaseTable {
    /**
     * Concatenating the enum calls toString, which returns the column name, so this yields
     * "ACCOUNT_ID = ?".
     */
    public static final String ACCOUNT_ID_SELECTION = Columns.ACCOUNT_ID + " = ?";
    /**
     * Yields "_display_name ASC". NAME is declared COLLATE NOCASE, so this default order ignores
     * case.
     */
    public static final String DEFAULT_FILE_NAME_SORT_ORDER = Columns.NAME.getColumnName() + " ASC";
    private static OfflineFilesTable s_instance = new OfflineFilesTable();
    public static final String TABLE_NAME = "OfflineFile";

    @Override
    public String getDefaultSortClause() {
        return DEFAULT_FILE_NAME_SORT_ORDER;
    }

    private OfflineFilesTable() {
    }

    public static OfflineFilesTable instanceOf() {
        return s_instance;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getCreateTableScript() {
        // The timestamp default multiplies epoch seconds by 1000 so that it matches the
        // milliseconds the provider writes. CIPHER_TYPE is NOT NULL with no default, so every
        // insert must supply it, which getContentValues always does. SYNC_STATUS defaults to the
        // UP_TO_DATE name that getSyncStatus also uses as its fallback.
        StringBuilder builder = new StringBuilder("CREATE TABLE IF NOT EXISTS OfflineFile (").append(Columns._ID.getColumnName()).append(" INTEGER PRIMARY KEY AUTOINCREMENT,").append(Columns.ID.getColumnName()).append(" TEXT NOT NULL,").append(Columns.ACCOUNT_ID.getColumnName()).append(" TEXT NOT NULL,").append(Columns.REVISION_ID.getColumnName()).append(" TEXT NOT NULL,").append(Columns.NAME.getColumnName()).append(" TEXT NOT NULL COLLATE NOCASE,").append(Columns.TIMESTAMP.getColumnName()).append(" INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000), ").append(Columns.SIZE.getColumnName()).append(" INTEGER,").append(Columns.PATH.getColumnName()).append(" TEXT,").append(Columns.THUMBNAIL_URI.getColumnName()).append(" TEXT,").append(Columns.OFFLINE_IV.getColumnName()).append(" TEXT,").append(Columns.SERIALIZED_FORM.getColumnName()).append(" TEXT,").append(Columns.IS_SYNCED.getColumnName()).append(" INTEGER NOT NULL DEFAULT 0,").append(Columns.LOCAL_REVISION_ID.getColumnName()).append(" TEXT,").append(Columns.CHANGE_LOG_SEQ.getColumnName()).append(" INTEGER,").append(Columns.SYNC_STATUS.getColumnName()).append(" TEXT NOT NULL DEFAULT 'UP_TO_DATE',").append(Columns.SYNC_IN_PROGRESS.getColumnName()).append(" INTEGER NOT NULL DEFAULT 0,").append(Columns.SYNC_ERROR.getColumnName()).append(" TEXT,").append(Columns.FLAGS.getColumnName()).append(" INTEGER NOT NULL DEFAULT 0,").append(Columns.ETAG.getColumnName()).append(" TEXT,").append(Columns.CIPHER_TYPE.getColumnName()).append(" INTEGER NOT NULL);");
        return builder.toString();
    }

    @Override
    public String[] getUniqueColumns() {
        // Only the autoincrement _id is declared unique, so the table itself does not stop two
        // rows from sharing an ID value.
        return new String[]{Columns._ID.getColumnName()};
    }

    @Override
    public String getIdColumn() {
        return Columns._ID.getColumnName();
    }

    @Override
    public boolean isCacheTable() {
        return false;
    }

    /**
     * Constants built without an argument use their own name as the column name. _ID, NAME, SIZE
     * and PATH use "_id", "_display_name", "_size" and "_data", the column names Android's
     * standard columns use for those fields.
     */
    public enum Columns implements IColumn {
        _ID("_id"),
        ID,
        ACCOUNT_ID,
        REVISION_ID,
        NAME("_display_name"),
        TIMESTAMP,
        SIZE("_size"),
        PATH("_data"),
        THUMBNAIL_URI,
        OFFLINE_IV,
        SERIALIZED_FORM,
        IS_SYNCED,
        LOCAL_REVISION_ID,
        CHANGE_LOG_SEQ,
        SYNC_STATUS,
        SYNC_IN_PROGRESS,
        SYNC_ERROR,
        FLAGS,
        ETAG,
        CIPHER_TYPE;

        private String m_sName;

        public static String[] getColumnNames() {
            return ColumnFactory.getColumnNames(values());
        }

        @Override
        public String getQualifiedName() {
            // Prefixes the table name to the column name, giving for example
            // "OfflineFile._display_name" for NAME.
            return OfflineFilesTable.TABLE_NAME + '.' + getColumnName();
        }

        private Columns() {
            this.m_sName = null;
        }

        private Columns(String columnName) {
            this.m_sName = columnName;
        }

        @Override
        public String getColumnName() {
            String columnName = this.m_sName;
            if (columnName == null) {
                return name();
            }
            return columnName;
        }

        /**
         * Returns the same value as getColumnName, which is why string concatenation with a
         * constant produces the column name rather than the constant's name.
         */
        @Override
        public String toString() {
            String columnName = this.m_sName;
            if (columnName == null) {
                return name();
            }
            return columnName;
        }
    }
}
