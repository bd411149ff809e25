/*
 * Defines the schema of the user table that PeopleProvider reads and writes: the table name, the
 * column enum, the unique ID column and the CREATE TABLE statement. The single instance is reached
 * through instanceOf. Enum constant names serve unchanged as SQL column names. The CONTACT,
 * FOLLOWER, FOLLOWING and RECOMMENDED flags decide which lists a row belongs to.
 */
package com.oracle.ccs.mobile.android.contentprovider.people;

import com.oracle.ccs.mobile.android.database.BaseTable;
import com.oracle.ccs.mobile.android.database.ColumnFactory;
import com.oracle.ccs.mobile.android.database.IColumn;

public class XUserInfoTable extends BaseTable
{
    private static final String TABLE_NAME = "XUserInfo";

    /**
     * Created eagerly when the class loads, so instanceOf never returns null.
     */
    private static XUserInfoTable s_instance = new XUserInfoTable();

    protected XUserInfoTable()
    {
    }

    public static XUserInfoTable instanceOf()
    {
        return s_instance;
    }

    public static enum Columns implements IColumn
    {
        DISPLAY_NAME,
        EMAIL_ADDRESS,
        ID,
        NAME,
        LAST_CONNECTED_DATE,
        OFFLINE_STATUS_MESSAGE,
        ONLINE_STATUS_MESSAGE,
        PRESENCE,
        SCALED_PICTURE_ID,
        PROFILE_PICTURE_ID,
        OUTSIDER,
        EXTERNAL,
        STUB,
        TIMESTAMP,
        TITLE,
        DELETED,
        WALL_ID,
        CONTACT,
        FOLLOWING,
        FOLLOWER,
        RECOMMENDED,
        RECOMMENDATION_REASON;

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
            // For example, DISPLAY_NAME becomes "XUserInfo.DISPLAY_NAME".
            return TABLE_NAME + '.' + this.getColumnName();
        }
    }

    @Override
    public String[] getUniqueColumns()
    {
        // ID is the user's own identifier, declared UNIQUE in the create script and separate from
        // the autoincrement _id row key.
        return new String[]
                {
                        Columns.ID.getColumnName()
                };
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

        // Every column definition ends with ", " except the last one, which is followed by the
        // closing parenthesis; a new column must keep that pattern. The flag columns default to 0,
        // so a row inserted without a flag stays out of the list for that flag.
        // LAST_CONNECTED_DATE holds the long value that PeopleProvider writes.
        sb.append("CREATE TABLE ").append(this.getTableName()).append(" ( ");
        sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sb.append(Columns.ID).append(" INTEGER UNIQUE, ");
        sb.append(Columns.DISPLAY_NAME).append(" TEXT, ");
        sb.append(Columns.EMAIL_ADDRESS).append(" TEXT, ");
        sb.append(Columns.NAME).append(" TEXT, ");
        sb.append(Columns.LAST_CONNECTED_DATE).append(" DATETIME, ");
        sb.append(Columns.OFFLINE_STATUS_MESSAGE).append(" TEXT, ");
        sb.append(Columns.ONLINE_STATUS_MESSAGE).append(" TEXT, ");
        sb.append(Columns.PRESENCE).append(" TEXT, ");
        sb.append(Columns.SCALED_PICTURE_ID).append(" INTEGER DEFAULT 0, ");
        sb.append(Columns.PROFILE_PICTURE_ID).append(" INTEGER DEFAULT 0, ");
        sb.append(Columns.OUTSIDER).append(" BOOLEAN DEFAULT 0, ");
        sb.append(Columns.EXTERNAL).append(" BOOLEAN DEFAULT 0, ");
        sb.append(Columns.STUB).append(" BOOLEAN DEFAULT 0, ");
        sb.append(Columns.TITLE).append(" TEXT, ");
        sb.append(Columns.WALL_ID).append(" INTEGER, ");
        sb.append(Columns.DELETED).append(" BOOLEAN DEFAULT 0, ");
        sb.append(Columns.CONTACT).append(" BOOLEAN DEFAULT 0, ");
        sb.append(Columns.FOLLOWER).append(" BOOLEAN DEFAULT 0, ");
        sb.append(Columns.FOLLOWING).append(" BOOLEAN DEFAULT 0, ");
        sb.append(Columns.RECOMMENDED).append(" BOOLEAN DEFAULT 0, ");
        sb.append(Columns.TIMESTAMP).append(" TIMESTAMP NOT NULL DEFAULT current_timestamp, ");
        sb.append(Columns.RECOMMENDATION_REASON).append(" TEXT ")
                .append(");");

        return sb.toString();
    }

    @Override
    public String getTableName()
    {
        return TABLE_NAME;
    }
}
