/*
 * Defines the SQLite table that holds one follow-up flag per row. Each row records who assigned
 * the flag, who it is assigned to, its type, its read state, two times, and the whole chat
 * serialized as JSON text. The Columns enum supplies column names from its constant names, and
 * both the create script and FlagProvider's clauses rely on those names. Renaming a constant
 * therefore renames the column.
 */
package com.oracle.ccs.mobile.android.contentprovider.flags;

import android.provider.BaseColumns;

import com.oracle.ccs.mobile.android.database.BaseTable;
import com.oracle.ccs.mobile.android.database.ColumnFactory;
import com.oracle.ccs.mobile.android.database.IColumn;

import welvatec.common.modules.followup.enums.XFollowupType;

/**
 * Create script for flagged post information database
 * 
 */
public class XFollowupChatInfoTable extends BaseTable
{
    private static XFollowupChatInfoTable s_instance = new XFollowupChatInfoTable();
    
    public static XFollowupChatInfoTable instanceOf()
    {
        return s_instance;
    }

    private XFollowupChatInfoTable()
    {       
    }

    private static final String TABLE_NAME = "XFollowupChatInfo";

    /**
     * {@inheritDoc}
     */
    public String getIdColumn()
    {
        // Rows are identified to the base layer by CHAT_ID, not by the autoincrement _ID.
        return Columns.CHAT_ID.getColumnName();
    }

    @Override
    public String[] getUniqueColumns()
    {
        // Chat, assigner and assignee together are declared unique, so one chat can carry flags
        // from several assigner and assignee pairs.
        return new String[]
        { Columns.CHAT_ID.getColumnName(), Columns.ASSIGNER_ID.getColumnName(), Columns.ASSIGNEE_ID.getColumnName() };
    }

    /**
     * {@inheritDoc}
     */
    public String getDefaultSortClause()
    {
        return FlagProvider.SQL_SORT_ORDER_DESC_CREATED_TIME;
    }

    /**
     * {@inheritDoc}
     */
    public String getCreateTableScript()
    {
        // Enum constants concatenate as their names. FLAG_TYPE defaults to the
        // FOR_YOUR_INFORMATION value and both picture IDs default to 0. TIMESTAMP cannot be null
        // and falls back to current_timestamp, and CHAT holds the JSON text.
        return "CREATE TABLE " + this.getTableName() + " ( " + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + Columns.READ + " INTEGER, " + Columns.FLAG_TYPE
                + " INTEGER DEFAULT " + XFollowupType.FOR_YOUR_INFORMATION.getValue() + ", " + Columns.CHAT_ID + " INTEGER, " + Columns.ASSIGNEE_ID + " INTEGER, "
                + Columns.ASSIGNEE_NAME + " TEXT, " + Columns.ASSIGNEE_IS_OUTSIDER + " BOOLEAN, " + Columns.ASSIGNER_ID + " INTEGER, " + Columns.ASSIGNER_NAME + " TEXT, "
                + Columns.ASSIGNER_IS_OUTSIDER + " BOOLEAN, " + Columns.ASSIGNER_SCALED_PICTURE_ID + " INTEGER DEFAULT 0, " + Columns.ASSIGNER_PROFILE_PICTURE_ID
                + " INTEGER DEFAULT 0, " + Columns.CREATED_TIME + " INTEGER, " + Columns.TIMESTAMP
                + " TIMESTAMP NOT NULL DEFAULT current_timestamp, " + Columns.CHAT + " TEXT" + " );";
    }

    /**
     * {@inheritDoc}
     */
    public String getTableName()
    {
        return TABLE_NAME;
    }

    public static enum Columns implements IColumn
    {
        CHAT, ASSIGNEE_ID, ASSIGNEE_NAME, ASSIGNEE_IS_OUTSIDER, ASSIGNER_ID, ASSIGNER_NAME, ASSIGNER_IS_OUTSIDER, ASSIGNER_SCALED_PICTURE_ID, ASSIGNER_PROFILE_PICTURE_ID, TIMESTAMP, CREATED_TIME, READ, CHAT_ID, FLAG_TYPE;

        /**
         * {@inheritDoc}
         */
        public String getColumnName()
        {
            return this.name();
        }

        /**
         * Returns the column name and its table name.
         * 
         * @return
         */
        public String getQualifiedName()
        {
            // For example, CHAT_ID gives "XFollowupChatInfo.CHAT_ID".
            return TABLE_NAME + '.' + getColumnName();
        }

        /**
         * 
         * @return column names as strings instead of as column enum instances.
         */
        public static String[] getColumnNames()
        {
            return ColumnFactory.getColumnNames(Columns.values());
        }
    }
}
