package com.oracle.ccs.mobile.android.contentprovider.conversation;

import com.oracle.ccs.mobile.android.database.BaseTable;
import com.oracle.ccs.mobile.android.database.ColumnFactory;
import com.oracle.ccs.mobile.android.database.IColumn;

/**
 * Defines a database table to hold all state we need to know about conversation properties during
 * our social activities
 *
 */
public final class XPropertyInfoTable extends BaseTable
{
    private static final String TABLE_NAME = "XPropertyInfo";
    private static XPropertyInfoTable s_instance = new XPropertyInfoTable();

    /**
     * Fetches the singleton instance of this table wrapper
     * @return A reference to the singleton instance of this table wrapper
     */
    public static XPropertyInfoTable instanceOf()
    {
        return s_instance;
    }

    /**
     * Constructor
     */
    private XPropertyInfoTable()
    {
    }

    @Override
    public String[] getUniqueColumns()
    {
        // Uniqueness is on the pair of conversation and key, so each conversation holds at most
        // one value per property key.
        return new String[] {   Columns.SOCIAL_CONVERSATION_ID.getColumnName(),
                                Columns.SOCIAL_PROPERTY_KEY.getColumnName() };
    }

    @Override
    public String getCreateTableScript()
    {
        // Properties point to the conversation row's "_id". ON DELETE CASCADE removes them
        // together with their conversation, but SQLite enforces this only while foreign keys are
        // enabled on the connection.
        final StringBuilder sbNewTableQueryBuilder = new StringBuilder( "CREATE TABLE " )
                .append( TABLE_NAME )
                .append( " ( _id INTEGER PRIMARY KEY AUTOINCREMENT, " )
                .append( Columns.SOCIAL_CONVERSATION_ID ).append( " INTEGER REFERENCES " )
                .append(XConversationInfoTable.instanceOf().getTableName()).append("(")
                .append(XConversationInfoTable.Columns.CONVERSATION_ID.getColumnName())
                .append(") ON DELETE CASCADE, ")
                .append( Columns.SOCIAL_PROPERTY_KEY ).append( " TEXT, " )
                .append( Columns.SOCIAL_PROPERTY_VALUE ).append( " TEXT COLLATE NOCASE, " )
                .append(Columns.TIMESTAMP).append(" TIMESTAMP NOT NULL DEFAULT current_timestamp")
                .append( " );" );

        return sbNewTableQueryBuilder.toString();
    }

    @Override
    public String getIdColumn()
    {
        // This matches the literal "_id" in the create script rather than a Columns constant.
        return "_id";
    }

    @Override
    public String getTableName()
    {
        return TABLE_NAME;
    }

    /**
     * An enumeration of all columns in the property table
     *
     */
    public static enum Columns implements IColumn
    {
        SOCIAL_CONVERSATION_ID,
        SOCIAL_PROPERTY_KEY,
        SOCIAL_PROPERTY_VALUE,
        /**
         * No toString override is given, so appending a constant writes its name(), the same
         * string getColumnName() returns.
         */
        TIMESTAMP;

        /**
         * Method used to build array of {@link String} column names from enumerations
         * @return An array of {@link String} with the column names as found in the database
         */
        public static String[] getColumnNames()
        {
            return ColumnFactory.getColumnNames(Columns.values());
        }

        @Override
        public String getColumnName()
        {
            return name();
        }

        @Override
        public String getQualifiedName()
        {
            // The prefix is written out literally and must stay equal to TABLE_NAME.
            return "XPropertyInfo." + getColumnName();
        }
    }
}
