/*
 * Defines the schema of the user profile table that PeopleProvider.updateUserProfile writes. Each
 * row holds a person's scaled and full image IDs and an outsider flag. It provides the table name,
 * the column enum, PERSON_ID as both the unique and the ID column, and the CREATE TABLE statement.
 * The single instance is reached through instanceOf.
 */
package com.oracle.ccs.mobile.android.contentprovider.people;

import com.oracle.ccs.mobile.android.database.BaseTable;
import com.oracle.ccs.mobile.android.database.ColumnFactory;
import com.oracle.ccs.mobile.android.database.IColumn;

public class XUserProfileInfoTable extends BaseTable
{
    private final static String TABLE_NAME = "XUserProfileInfo";

    /**
     * Created eagerly; the private constructor keeps this the only instance.
     */
    private static XUserProfileInfoTable s_instance = new XUserProfileInfoTable();

    private XUserProfileInfoTable()
    {
    }

    public static XUserProfileInfoTable instanceOf()
    {
        return s_instance;
    }

    public static enum Columns implements IColumn
    {
        PERSON_ID,
        SCALED_IMAGE_ID,
        PROFILE_IMAGE_ID,
        OUTSIDER,
        TIMESTAMP;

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
            // For example, PERSON_ID becomes "XUserProfileInfo.PERSON_ID".
            return TABLE_NAME + "." + this.getColumnName();
        }
    }

    @Override
    public String[] getUniqueColumns()
    {
        // PERSON_ID is also the ID column, matching the key that updateUserProfile fills from the
        // user's ID.
        return new String[]
                {
                        Columns.PERSON_ID.getColumnName()
                };
    }

    @Override
    public String getIdColumn()
    {
        return Columns.PERSON_ID.getColumnName();
    }

    @Override
    public String getCreateTableScript()
    {
        StringBuilder sb = new StringBuilder(256);

        sb.append("CREATE TABLE ").append(this.getTableName()).append(" ( ");
        sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
        // The UNIQUE constraint lets the table hold only one row per person. The image IDs default
        // to 0 and OUTSIDER defaults to false when an insert leaves them out.
        sb.append(Columns.PERSON_ID).append(" INTEGER UNIQUE, ");
        sb.append(Columns.SCALED_IMAGE_ID).append(" INTEGER DEFAULT 0, ");
        sb.append(Columns.PROFILE_IMAGE_ID).append(" INTEGER DEFAULT 0, ");
        sb.append(Columns.OUTSIDER).append(" BOOLEAN DEFAULT 0, ");
        sb.append(" TIMESTAMP NOT NULL DEFAULT current_timestamp ")
                .append(");");

        return sb.toString();
    }

    @Override
    public String getTableName()
    {
        return TABLE_NAME;
    }
}
