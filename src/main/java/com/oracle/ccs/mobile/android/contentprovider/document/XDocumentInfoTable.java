/*
 * Wraps the document table as a single shared instance that supplies the table name, its id and
 * unique columns, and the SQL to create it. The nested Columns enum names every column;
 * getCreateTableScript appends those constants directly, so the SQL column names come from the
 * same constant names that getColumnName and getQualifiedName return. Beyond the enum columns, the
 * script adds an autoincrementing _id primary key.
 */
package com.oracle.ccs.mobile.android.contentprovider.document;

import com.oracle.ccs.mobile.ObjectType;
import com.oracle.ccs.mobile.android.database.BaseTable;
import com.oracle.ccs.mobile.android.database.ColumnFactory;
import com.oracle.ccs.mobile.android.database.IColumn;

/**
 * Class which wraps access to the document table
 * 
 * 
 */
@Deprecated
public class XDocumentInfoTable extends BaseTable
{
    /**
     * Both getTableName and Columns.getQualifiedName read this constant, so changing it renames
     * the table everywhere these helpers are used.
     */
    private static final String TABLE_NAME = "XDocumentInfo";
    /**
     * Created when the class loads. The private constructor means this is the only instance handed
     * out by instanceOf.
     */
    private static XDocumentInfoTable s_instance = new XDocumentInfoTable();

    /**
     * Fetches the singleton instance of this table wrapper
     * @return A reference to the singleton instance of this table wrapper
     */
    public static XDocumentInfoTable instanceOf()
    {
        // Every call returns the same object, so callers share one wrapper rather than creating
        // their own.
        return s_instance;
    }

    /**
     * Constructor
     */
    private XDocumentInfoTable()
    {
    }

    /**
     * This method will provide us with a list of all unique columns
     * @return a Array of {@link String} with column names
     */
    @Override
    public String[] getUniqueColumns() 
    {
        // VERSION_ID is the single unique key, matching the UNIQUE constraint the create script
        // puts on that column, so each document version maps to at most one row.
        return new String[] { Columns.VERSION_ID.getColumnName() };        
    }
    
    /** 
     * The id column of the table
     * @return a {@link String} with the name of the id column 
     */
    @Override
    public String getIdColumn()
    {
        // DOCUMENT_ID is declared as a plain INTEGER with no uniqueness in the create script, so
        // several version rows may share one id value.
        return Columns.DOCUMENT_ID.getColumnName();
    }

    @Override
    public String getCreateTableScript()
    {
        // StringBuilder.append(Object) calls each constant's toString, which for this enum is its
        // name(), so the SQL column names match getColumnName. For example, the script starts as
        // "CREATE TABLE XDocumentInfo ( _id INTEGER PRIMARY KEY AUTOINCREMENT, VERSION_ID INTEGER
        // UNIQUE, DOCUMENT_ID INTEGER, ...". Column order here differs from the enum order, and
        // each column added to the enum must also be appended here with a type.
        final StringBuilder sbNewTableQueryBuilder = new StringBuilder( "CREATE TABLE " )
                .append( getTableName() ).append( 
                                " ( _id INTEGER PRIMARY KEY AUTOINCREMENT, " )
                        .append( Columns.VERSION_ID )
                        .append( " INTEGER UNIQUE, " )                             
                        .append( Columns.DOCUMENT_ID )
                        .append( " INTEGER, " )                        
                        .append( Columns.VERSION )
                        .append( " INTEGER " )
                        .append( ", " )                        
                        .append( Columns.FOLDER_ID )
                        .append( " INTEGER " )
                        .append( ", " )
                        .append(Columns.CHAT_ID )
                        .append( " INTEGER " )
                        .append( ", " )
                        .append(Columns.CONVERSATION_ID )
                        .append( " INTEGER " )
                        .append( ", " )
                        .append(Columns.CONVERSATION_NAME )
                        .append( " TEXT ")
                        .append( ", " )
                        .append(Columns.CONVERSATION_OBJECT_TYPE ).append( " TEXT DEFAULT \"" ).append( ObjectType.UNKNOWN.getId() ).append( "\"" )
                        .append( ", " )
                        .append(Columns.CONVERSATION_GADGET_ID).append( " INTEGER DEFAULT 0" )
                        .append( ", " )
                        .append( Columns.DOCUMENT_SIZE )
                        .append( " INTEGER " )
                        .append( ", " )
                        .append( Columns.PAGE_SIZE )
                        .append( " INTEGER " )
                        .append( ", " )
                        .append( Columns.DOCUMENT_NAME )
                        .append( " TEXT ")
                        .append( ", " )
                        .append( Columns.MIME_TYPE )
                        .append( " TEXT ")
                        .append( ", " )
                        .append( Columns.USER_NAME_CREATED )
                        .append( " TEXT ")
                        .append( ", " )
                        .append( Columns.USER_NAME_MODIFIED )
                        .append( " TEXT ")
                        .append( ", " )
                        .append( Columns.DOCUMENT_CREATED )
                        .append( " INTEGER"
                        + ", " ).append( Columns.DOCUMENT_CREATOR_IS_OUTSIDER).append(" BOOLEAN")
                        .append( ", " ).append( Columns.DOCUMENT_MODIFIER_IS_OUTSIDER).append(" BOOLEAN")
                        .append( ", " ).append(Columns.STARRED).append(" BOOLEAN")
                        .append( ", " ).append(Columns.DOCUMENT_CREATOR_ID).append(" INTEGER")
                        .append( ", " ).append(Columns.CS_SERVER_ID).append(" INTEGER")
                        .append( ", " ).append(Columns.CS_SERVER_URL).append(" TEXT")
                        .append( ", " ).append(Columns.DOWNLOADABLE).append(" BOOLEAN DEFAULT 0")
                        .append( ", " ).append(Columns.DOWNLOADED).append(" BOOLEAN DEFAULT 0")
                        .append( ", " ).append(Columns.DELETED).append(" BOOLEAN DEFAULT 0")
                        .append( ", " ).append(Columns.FILE_SYSTEM_CONVERSATION_NAME).append(" TEXT")
                        .append( ", " ).append(Columns.FILE_SYSTEM_DOCUMENT_NAME).append(" TEXT")
                        .append( ", " ).append( Columns._data).append(" TEXT")
                        .append( ", " ).append( Columns.DOWNLOADED_DATE).append(" INTEGER")
                        .append( ", " )
                        .append(Columns.TIMESTAMP)
                        .append(" TIMESTAMP NOT NULL DEFAULT current_timestamp")
                        .append( " );" );

        // CONVERSATION_OBJECT_TYPE defaults to the ObjectType.UNKNOWN id in double quotes.
        // TIMESTAMP is filled by SQLite's current_timestamp whenever an insert leaves it out.
        return sbNewTableQueryBuilder.toString();
    }

    /**
     * The table name.
     * @return the table name.
     */
    @Override
    public String getTableName()
    {
        // Returns the same constant that the create script and qualified column names use.
        return TABLE_NAME;
    }

    /**
     * An enumeration of all columns in the document table
     * @see IColumn
     * 
     * 
     */
    public static enum Columns implements IColumn
    {
        DOCUMENT_ID,
        FOLDER_ID,
        VERSION_ID,
        VERSION,
        CHAT_ID,
        CONVERSATION_ID,
        CONVERSATION_NAME,
        CONVERSATION_OBJECT_TYPE,
        CONVERSATION_GADGET_ID,
        CS_SERVER_ID,
        CS_SERVER_URL,
        DOCUMENT_SIZE,
        PAGE_SIZE,
        DOCUMENT_NAME,
        MIME_TYPE,
        USER_NAME_MODIFIED,
        DOCUMENT_MODIFIER_IS_OUTSIDER,
        USER_NAME_CREATED,
        DOCUMENT_CREATOR_IS_OUTSIDER,
        DOCUMENT_CREATED,
        STARRED,
        DOWNLOADABLE,
        DELETED,
        DOCUMENT_CREATOR_ID,
        TIMESTAMP,
        DOWNLOADED,
        FILE_SYSTEM_CONVERSATION_NAME,
        FILE_SYSTEM_DOCUMENT_NAME,
        /**
         * Kept in lowercase because getColumnName returns name() unchanged, so the database column
         * is literally _data.
         */
        _data,
        DOWNLOADED_DATE;
        
        /**
         * Method used to build array of {@link String} column names from enumerations
         * @return An array of {@link String} with the column names as found in the database
         */
        public static String[] getColumnNames() 
        {
            // values() lists the constants in declaration order, so names come back in that order
            // rather than the create-script order. The table's own _id column is not among them.
            return ColumnFactory.getColumnNames(Columns.values());
        }
        
        @Override
        public String getColumnName()
        {
            // The column name is the constant's identifier, so renaming a constant renames the
            // column that queries expect.
            return this.name();
        }

        @Override
        public String getQualifiedName()
        {
            // For example, CONVERSATION_ID becomes "XDocumentInfo.CONVERSATION_ID". The prefix
            // keeps the name unambiguous in queries over several tables that share column names.
            return TABLE_NAME  + "." + getColumnName();
        }
    }
}
