package com.oracle.ccs.mobile.android.contentprovider.conversation;

import com.oracle.ccs.mobile.android.database.BaseTable;
import com.oracle.ccs.mobile.android.database.ColumnFactory;
import com.oracle.ccs.mobile.android.database.IColumn;

import welvatec.common.modules.conversation.enums.XConversationRole;

/**
 * Defines a conversation database table to hold all state we need to know about conversations during
 * our social activities
 *
 */
public final class XConversationInfoTable extends BaseTable
{
    private static final String TABLE_NAME = "XConversationInfo";
    private static XConversationInfoTable s_instance = new XConversationInfoTable();

    /**
     * Fetches the singleton instance of this table wrapper
     * @return A reference to the singleton instance of this table wrapper
     */
    public static XConversationInfoTable instanceOf()
    {
        return s_instance;
    }

    /**
     * Constructor
     */
    private XConversationInfoTable()
    {
    }

    @Override
    public String[] getUniqueColumns()
    {
        // The conversation id is both the primary key and the only uniqueness column, so a
        // conversation can have at most one row.
        return new String[] { Columns.CONVERSATION_ID.getColumnName() };
    }

    @Override
    public String getDefaultSortClause()
    {
        return ConversationProvider.SQL_SORT_ORDER_DESC_LAST_CHAT;
    }
    
    @Override
    public String getIdColumn()
    {
        return Columns.CONVERSATION_ID.getColumnName();
    }

    @Override
    public String getCreateTableScript()
    {
        // Enum constants are appended directly, so each column name in the script comes from
        // Columns.toString(). For example, CONVERSATION_ID becomes "_id" here, which is also what
        // getColumnName() returns. A new Columns constant must also be added to this script, or
        // queries naming it will fail.
        final StringBuilder sbNewTableQueryBuilder = new StringBuilder( "CREATE TABLE " )
                .append(getTableName()).append(" ( ")
                .append( Columns.CONVERSATION_ID ).append(" INTEGER PRIMARY KEY, ")
                .append(Columns.CONVERSATION_NAME).append(" TEXT COLLATE NOCASE, ")
                .append(Columns.OBJECT_TYPE).append(" TEXT, ")
                .append(Columns.CHATS_UNREAD).append(" INTEGER, ")
                .append(Columns.CHATS_TIMESTAMP).append(" INTEGER, ")
                .append(Columns.CHAT_LAST_ORDINAL).append(" INTEGER, ")
                .append(Columns.RTC_IN_PROGRESS).append(" BOOLEAN DEFAULT 0, ")
                .append(Columns.STARRED).append(" BOOLEAN DEFAULT 0, ")
                .append(Columns.CALCULATED_STATE).append(" TEXT, ")
                .append(Columns.STATE_OPEN).append(" BOOLEAN DEFAULT 1, ")
                .append(Columns.PRIVATE).append(" BOOLEAN DEFAULT 0, ")
                .append(Columns.DISCOVERABLE).append(" BOOLEAN DEFAULT 0, ")
                .append(Columns.MEMBERS_LOCKED).append(" BOOLEAN DEFAULT 0, ")
                .append(Columns.MUTED).append(" BOOLEAN DEFAULT 0, ")
                .append(Columns.FLAGS).append(" INTEGER")
                .append(", ").append(Columns.GADGET_ID).append(" INTEGER DEFAULT 0") // Default to 0.
                .append(", ").append(Columns.USER_ROLE).append(" INTEGER DEFAULT ").append(XConversationRole.HOST.getRing())
                .append(", ").append(Columns.SCOPING_CONVERSATION_ID).append(" INTEGER DEFAULT 0")
                .append(", ").append(Columns.SCOPING_SAME).append(" BOOLEAN")
                .append(", ").append(Columns.CONVERSATION).append(" TEXT")
                .append(", ").append(Columns.PRIMARY_EXTERNAL_ID).append(" TEXT COLLATE NOCASE") // Adding the case-insensitive collation
                .append(", ").append(Columns.TIMESTAMP).append(" TIMESTAMP NOT NULL DEFAULT current_timestamp")
                .append(" );");

        return sbNewTableQueryBuilder.toString();
    }

    @Override
    public String getTableName()
    {
        return TABLE_NAME;
    }

    /**
     * An enumeration of all columns in the conversation table
     *
     */
    public static enum Columns implements IColumn
    {
        /**
         * Only this constant overrides its column name. All others use their constant name as the
         * column name.
         */
        CONVERSATION_ID("_id"),
        CONVERSATION_NAME,
        CONVERSATION,
        OBJECT_TYPE,
        CHATS_UNREAD,
        CHATS_TIMESTAMP,
        STARRED,
        CHAT_LAST_ORDINAL,
        RTC_IN_PROGRESS,
        CALCULATED_STATE,
        STATE_OPEN,
        PRIVATE,
        DISCOVERABLE,
        FLAGS,
        MEMBERS_LOCKED,
        GADGET_ID,
        USER_ROLE,
        SCOPING_CONVERSATION_ID,
        SCOPING_SAME,
        MUTED,
        /** Primary external ID of the conversation if known*/
        PRIMARY_EXTERNAL_ID,
        TIMESTAMP;

        /** Shared array of the constants, so the same array is passed to ColumnFactory on every call. */
        private static final Columns[] s_columns = values();

        /** Pre-defined column name, else name will be used */
        private String m_sName;        

        /**
         * Constructor
         */
        private Columns()
        {
            m_sName = null;
        }
        
        /**
         * Constructor
         * 
         * @param sName The column name
         */
        private Columns(final String sName)
        {
            m_sName = sName;
        }
        
        /**
         * Method used to build array of {@link String} column names from enumerations
         * @return An array of {@link String} with the column names as found in the database
         */
        public static String[] getColumnNames()
        {
            // Names are returned in enum declaration order, not in the column order of the create
            // script.
            return ColumnFactory.getColumnNames(s_columns);
        }

        @Override
        public String getColumnName()
        {
            // A null m_sName means the constant's own name is the column name.
            return (m_sName != null) ? m_sName : name();
        }

        @Override
        public String getQualifiedName()
        {
            // For example, CONVERSATION_ID yields "XConversationInfo._id".
            return TABLE_NAME  + "." + getColumnName();
        }

        @Override
        public String toString()
        {
            // This must stay identical to getColumnName(), because getCreateTableScript() appends
            // the constants themselves and relies on this string.
            return (m_sName != null) ? m_sName : name();
        }
    }
}
