/*
 * Defines the schema of the group table: the table name, the column enum, the unique key column,
 * the default sort and the CREATE TABLE statement. The single instance is reached through
 * instanceOf. Enum constant names serve unchanged as SQL column names, and getQualifiedName
 * prefixes them with the table name.
 */
package com.oracle.ccs.mobile.android.contentprovider.people;

import com.oracle.ccs.mobile.android.database.BaseTable;
import com.oracle.ccs.mobile.android.database.ColumnFactory;
import com.oracle.ccs.mobile.android.database.IColumn;

public class XGroupInfoTable extends BaseTable
{
    private static final String TABLE_NAME = "XGroupInfo";

    /**
     * Created eagerly when the class loads, so instanceOf never returns null.
     */
    private static XGroupInfoTable s_instance = new XGroupInfoTable();

    protected XGroupInfoTable()
    {
    }

    public static XGroupInfoTable instanceOf()
    {
        return s_instance;
    }

    public static enum Columns implements IColumn
    {
        ID,
        NAME,
        PROFILE_PICTURE_ID,
        SCALED_PICTURE_ID,
        GROUP_TIMESTAMP,
        GROUP_CREATOR_ID,
        GROUP_CREATOR_NAME,
        STARRED,
        NUMBER_CONVERSATIONS,
        NUMBER_MEMBERS,
        TIMESTAMP,
        DESCRIPTION,
        WALL_ID,
        ENABLED,
        DELETED,
        MUTED,
        CHATS_UNREAD,
        CHATS_TOTAL,
        LAST_CHAT_CREATED;

        /**
         * Passes every constant, in declaration order, to ColumnFactory.
         */
        public static String[] getColumnNames()
        {
            return ColumnFactory.getColumnNames(Columns.values());
        }

        @Override
        public String getColumnName()
        {
            return this.name();
        }

        @Override
        public String getQualifiedName()
        {
            // For example, NAME becomes "XGroupInfo.NAME".
            return TABLE_NAME + '.' + getColumnName();
        }
    }

    @Override
    public String[] getUniqueColumns()
    {
        // ID is the group's own identifier, declared UNIQUE in the create script and kept separate
        // from the autoincrement _id row key.
        return new String[]
                {
                        Columns.ID.getColumnName()
                };
    }

    @Override
    public String getDefaultSortClause()
    {
        // The default ordering is the group-name sort defined in GroupProvider.
        return GroupProvider.SQL_SORT_ORDER_ASC_GROUP_NAME;
    }

    @Override
    public String getIdColumn()
    {
        return Columns.ID.getColumnName();
    }

    @Override
    public String getCreateTableScript()
    {
        StringBuilder sb = new StringBuilder(256);

        // Enum constants are appended through toString, which gives the same name as
        // getColumnName. NAME and GROUP_CREATOR_NAME use NOCASE, so comparing and sorting on them
        // ignore case. ENABLED defaults to 1 and MUTED and DELETED to 0, and SQLite fills
        // TIMESTAMP with the current time when an insert leaves it out.
        sb.append("CREATE TABLE ").append(this.getTableName()).append(" ( ");
        sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sb.append(Columns.ID).append(" INTEGER UNIQUE, ");
        sb.append(Columns.NAME).append(" TEXT COLLATE NOCASE, ");
        sb.append(Columns.DESCRIPTION).append(" TEXT, ");
        sb.append(Columns.NUMBER_CONVERSATIONS).append(" INTEGER, ");
        sb.append(Columns.NUMBER_MEMBERS).append(" INTEGER, ");
        sb.append(Columns.GROUP_CREATOR_ID).append(" INTEGER, ");
        sb.append(Columns.GROUP_TIMESTAMP).append(" INTEGER, ");
        sb.append(Columns.GROUP_CREATOR_NAME).append(" TEXT COLLATE NOCASE, ");
        sb.append(Columns.STARRED).append(" BOOLEAN, ");
        sb.append(Columns.SCALED_PICTURE_ID).append(" INTEGER DEFAULT 0, ");
        sb.append(Columns.PROFILE_PICTURE_ID).append(" INTEGER DEFAULT 0, ");
        sb.append(Columns.WALL_ID).append(" INTEGER, ");
        sb.append(Columns.MUTED).append(" INTEGER DEFAULT 0, ");
        sb.append(Columns.ENABLED).append(" INTEGER DEFAULT 1, ");
        sb.append(Columns.DELETED).append(" INTEGER DEFAULT 0, ");
        sb.append(Columns.CHATS_UNREAD).append(" INTEGER, ");
        sb.append(Columns.CHATS_TOTAL).append(" INTEGER, ");
        sb.append(Columns.LAST_CHAT_CREATED).append(" INTEGER, ");
        sb.append(Columns.TIMESTAMP).append(" TIMESTAMP NOT NULL DEFAULT current_timestamp ")
                .append(");");

        return sb.toString();
    }

    @Override
    public String getTableName()
    {
        return TABLE_NAME;
    }
}
