/*
 * Defines the schema of the group profile table, which holds one pair of image IDs per group. It
 * provides the table name, the column enum, GROUP_ID as both the unique and the ID column, and the
 * CREATE TABLE statement. The single instance is reached through instanceOf.
 */
package com.oracle.ccs.mobile.android.contentprovider.people;

import com.oracle.ccs.mobile.android.database.BaseTable;
import com.oracle.ccs.mobile.android.database.ColumnFactory;
import com.oracle.ccs.mobile.android.database.IColumn;

public class XGroupProfileInfoTable extends BaseTable
{
    private final static String TABLE_NAME = "XGroupProfileInfo";

    /**
     * Created eagerly; the private constructor keeps this the only instance.
     */
    private static XGroupProfileInfoTable s_instance = new XGroupProfileInfoTable();

    private XGroupProfileInfoTable()
    {
    }

    public static XGroupProfileInfoTable instanceOf()
    {
        return s_instance;
    }

    public static enum Columns implements IColumn
    {
        GROUP_ID,
        PROFILE_IMAGE_ID,
        SCALED_IMAGE_ID,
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
            // For example, GROUP_ID becomes "XGroupProfileInfo.GROUP_ID".
            return TABLE_NAME + "." + this.getColumnName();
        }
    }

    @Override
    public String[] getUniqueColumns()
    {
        // GROUP_ID is also the ID column, so each group has at most one profile row.
        return new String[]
                {
                        Columns.GROUP_ID.getColumnName()
                };
    }

    @Override
    public String getIdColumn()
    {
        return Columns.GROUP_ID.getColumnName();
    }

    @Override
    public String getCreateTableScript()
    {
        StringBuilder sb = new StringBuilder(256);

        sb.append("CREATE TABLE ").append(this.getTableName()).append(" ( ");
        sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
        // The UNIQUE constraint lets the table hold only one row per group; both image IDs default
        // to 0 when an insert leaves them out.
        sb.append(Columns.GROUP_ID).append(" INTEGER UNIQUE, ");
        sb.append(Columns.SCALED_IMAGE_ID).append(" INTEGER DEFAULT 0, ");
        sb.append(Columns.PROFILE_IMAGE_ID).append(" INTEGER DEFAULT 0, ");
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
