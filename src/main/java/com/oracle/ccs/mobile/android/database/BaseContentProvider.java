package com.oracle.ccs.mobile.android.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.oracle.ccs.mobile.android.database.upgrade.BaseDatabaseUpgrade;
import com.oracle.ccs.mobile.android.database.upgrade.impl.DatabaseUpgrade;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.ccs.mobile.util.ArrayUtil;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * An abstract class that other content providers can extend from to minimize boiler plate code required
 */
public abstract class BaseContentProvider extends ContentProvider {

    /**
     * Shared by every subclass: each provider's onCreate reassigns both static fields, so all
     * providers in the process use one database file and the connection opened last. Both stay
     * null until the first onCreate runs.
     */
    static SQLiteDatabase s_database;
    private static BaseDatabaseUpgrade s_databaseHelper;

    private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());
    protected static final Level s_SqlLogLevel = Level.FINE;

    private static final String DATABASE_NAME = "oracle.athena.db";

    /**
     * Get the database helper object that will be used to create and upgrade the database structure.
     * 
     * @return An object that derives from {@link BaseDatabaseUpgrade}
     */
    protected final BaseDatabaseUpgrade getDatabaseHelper() {
        // Builds a new helper on every call; only the one created in onCreate is kept in
        // s_databaseHelper.
        return new DatabaseUpgrade(getContext(), null);
    }

    /**
     * Once the content provider is finished its creation, make sure that the expected entities and metadata is generated on the database.
     */
    @Override
    public boolean onCreate() {
        // Initialize the database.
        int currentVersion = getDatabaseVersion();
        String databaseName = getDatabaseName();
        s_logger.log(Level.INFO, "Initializing database " + databaseName + " current version is " + currentVersion);

        s_databaseHelper = getDatabaseHelper();
        // The helper must exist before getWritableDatabase, which opens the file and creates or
        // upgrades the schema through it. SQLite leaves foreign key enforcement off for each new
        // connection, so it is switched on right after opening.
        s_database = s_databaseHelper.getWritableDatabase();
        /* Turn on foreign keys for all of the tables */
        s_database.execSQL("PRAGMA foreign_keys=ON;");

        return true;
    }

    /**
     * The name of the database to be used. A default implementation is provided and should not be normally overridden since by default the database is
     * considered to be a shared location amongst all content providers (regardless of which app provides it)
     * 
     * @return A String value that represents the name of the database
     */
    protected final String getDatabaseName() {
        return DATABASE_NAME;
    }

    /**
     * The database version is required to determine if an onUpgrade() call is required
     * 
     * @return An integer representing the version number
     */
    protected final int getDatabaseVersion() {
        return 22;
    }

    /**
     * A {@link UriMatcher} will match URIs to types and custom values that are useful in context of the implementing class
     * 
     * @return a {@link UriMatcher} object with values added for each of the different URI types this content provider can handle
     */
    protected abstract UriMatcher getUriMatcher();

    /**
     * Returns the shared database opened by the content provider.
     * 
     * @return the writable {@link SQLiteDatabase}
     */
    public static SQLiteDatabase getDatabase() {
        // Returns null until some provider's onCreate has run.
        return s_database;
    }

    /**
     * Deletes all records from tables that are designated as being only cache tables.
     */
    public static void clearCacheTables() {

        // Precondition: onCreate must have run first, otherwise s_databaseHelper is still null.
        s_databaseHelper.clearCacheTables();
    }

    /**
     * Inserts a single row into the database.
     * 
     * @param uri
     *            the Uri of the entity that needs work done on it
     * 
     * @param values
     *            the values that should be saved. If null an empty ContentValues object is substituted
     * 
     * @return the new URI of the data item that was inserted. If no row is inserted, then uri is returned.
     * 
     */
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = getDatabase();

        // Works on a copy of the caller's values; a null argument becomes an empty set of values.
        ContentValues initialData = (values == null) ? new ContentValues() : new ContentValues(values);
        long newItemId = 0;

        IContentProviderUri uriReference = matchUri(uri);
        if (uriReference == null) {
            // An unknown URI returns null here, while bulkInsert, delete and update return 0.
            return null;
        }

        BaseTable baseTable = uriReference.getTableInformation();
        String tableName = baseTable.getTableName();
        String[] uniqueColumns = baseTable.getUniqueColumns();
        // May update an existing row instead of inserting one; see insertOrUpdateRow.
        newItemId = insertOrUpdateRow(initialData, db, tableName, uniqueColumns);

        // Observers are notified even when no row was written.
        getContext().getContentResolver().notifyChange(uri, null);

        // A non-positive id (-1 from a failed insert, or 0 when the update path finds no id)
        // returns the input uri unchanged. An id of 42 gives the uri with "/42" appended.
        return newItemId > 0 ? ContentUris.withAppendedId(uri, newItemId) : uri;
    }

    /**
     * Inserts a collection of items into the database.
     * 
     * @param uri
     *            the {@link Uri} of the entity that needs work done on it
     * 
     * @param values
     *            the values that should be saved
     * 
     * @return the number of items that were inserted
     * 
     */
    public int bulkInsert(Uri uri, ContentValues[] values) {
        IContentProviderUri uriReference = matchUri(uri);
        if (uriReference == null) {
            return 0;
        }

        BaseTable baseTable = uriReference.getTableInformation();
        String tableName = baseTable.getTableName();
        String[] uniqueColumns = baseTable.getUniqueColumns();
        // Every row runs in one transaction; see insertAllContentValues.
        int insertedRows = insertAllContentValues(values, s_database, tableName, uniqueColumns);

        getContext().getContentResolver().notifyChange(uri, null);
        return insertedRows;
    }

    /**
     * Deletes a bundle of rows specified by the where clause from the database
     * 
     * @param uri
     *            The URI representation of the table's data
     * 
     * @param selection
     *            the WHERE clause
     * 
     * @param selectionArgs
     *            the set of arguments that the WHERE clause will require
     * 
     * @return the number of rows impacted
     */
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        IContentProviderUri uriReference = matchUri(uri);
        if (uriReference == null) {
            return 0;
        }

        BaseTable baseTable = uriReference.getTableInformation();
        String tableName = baseTable.getTableName();
        int deletedRows;

        // For an item URI the caller's selection and arguments are discarded and replaced by an id
        // match. A URI ending in "/7" becomes "<idColumn> = ?" with {"7"}.
        if (isItemUri(uri)) {
            long id = ContentUris.parseId(uri);

            selection = baseTable.getIdColumn() + " = ?";
            selectionArgs = new String[] { Long.toString(id) };
        }

        deletedRows = s_database.delete(tableName, selection, selectionArgs);

        // Observers are notified when at least one row was deleted. A count of zero sends no
        // notification.
        if (deletedRows > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return deletedRows;
    }

    /**
     * Retrieves data from the database according to the query that is built from the input arguments.
     * 
     * @param uri
     *            The URI representation of the table's data
     * 
     * @param projection
     *            A list of column names to return
     * 
     * @param selection
     *            A SQL WHERE clause, can include "?"
     * 
     * @param where
     *            An array of objects that will be substituted when the selection block has a "?" placeholder
     * 
     * @param sortOrder
     *            The SQL "ORDER BY" to be used in the query statement
     * 
     * @return a {@link Cursor} object that represents the result set of the query, the position of the cursor will be before the first row in the result
     *         set, if the cursor is empty moveToFirst() will return false
     */
    public Cursor query(Uri uri, String[] projection, String selection, String[] where, String sortOrder) {
        IContentProviderUri uriReference = matchUri(uri);
        if (uriReference == null) {
            return null;
        }

        BaseTable baseTable = uriReference.getTableInformation();
        String tableName = baseTable.getTableName();

        Cursor result;

        if (!isItemUri(uri)) {
            // Fall back to the table's default sort order.
            String sortByClause = (sortOrder == null) ? baseTable.getDefaultSortClause() : sortOrder;
            result = getAllRows(tableName, projection, selection, where, sortByClause);

            // Only list cursors register for change notifications; the item cursor from the else
            // branch does not.
            result.setNotificationUri(getContext().getContentResolver(), uri);

        } else {
            long uniqueId = ContentUris.parseId(uri);
            // The caller's sortOrder is passed through as is here, with no table default applied.
            result = getRowByUniqueId(tableName, baseTable.getIdColumn(), uniqueId, projection, selection, where, sortOrder);
        }

        return result;
    }

    /**
     * Updates the values on an existing row or set of rows.
     * 
     * @param uri
     *            The URI representation of the table's data
     * 
     * @param values
     *            The mapping of columns to the new data values
     * 
     * @param selection
     *            A SQL WHERE clause, can include "?"
     * 
     * @param selectionArgs
     *            An array of objects that will be substituted when the selection block has a "?" placeholder
     * 
     * @return the number of items saved
     */
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        IContentProviderUri uriReference = matchUri(uri);
        if (uriReference == null) {
            return 0;
        }

        BaseTable baseTable = uriReference.getTableInformation();
        String tableName = baseTable.getTableName();
        if (tableName == null) {
            String errorMessage = MessageFormat.format("Unable to find a table when trying to execute a SQL update on ''{0}''", uri);
            s_logger.log(Level.WARNING, errorMessage);
            return 0;
        }

        // For an item URI the id match is added to the caller's selection with AND.
        if (isItemUri(uri)) {
            String idWhere = baseTable.getIdColumn() + " = ?";
            selection = (selection == null) ? idWhere : "(" + selection + ") AND " + idWhere;
            String[] args = (selectionArgs == null) ? new String[1] : ArrayUtil.resizeArray(selectionArgs, selectionArgs.length + 1);
            args[args.length - 1] = Long.toString(ContentUris.parseId(uri));
            selectionArgs = args;
        }

        SQLiteDatabase db = getDatabase();
        int valuesChanged = db.update(tableName, values, selection, selectionArgs);

        // No notification is sent when nothing changed.
        if (valuesChanged > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return valuesChanged;
    }

    @Override
    public String getType(Uri uri) {
        IContentProviderUri uriReference = matchUri(uri);
        // URIs this provider does not match have no MIME type.
        return uriReference != null ? uriReference.getContentType() : null;
    }

    /**
     * Inserts multiple rows into the table.
     * 
     * @param contentList
     *            a list of {@link ContentValues} objects where each entry in the list will be inserted as a distinct record
     * 
     * @param db
     *            the database to communicate with
     * 
     * @param tableName
     *            the name of the table
     * 
     * @param uniqueColumns
     *            the list of columns to consider the unique components of this record
     * 
     * @return the total number of rows that were inserted
     */
    protected int insertAllContentValues(ContentValues[] contentList, SQLiteDatabase db, String tableName, String[] uniqueColumns) {
        int totalCount = 0;
        long newId = 0;
        try {
            // One transaction covers the whole batch. If any row throws, setTransactionSuccessful
            // is skipped and endTransaction rolls back every row. An empty array commits nothing
            // and returns 0.
            db.beginTransaction();

            int len = contentList.length;
            for (int i = 0; i < len; ++i) {
                ContentValues initialValues = contentList[i];
                newId = insertOrUpdateRow(initialValues, db, tableName, uniqueColumns);

                // Updated rows count too when their first unique column holds a positive number.
                // Rows whose insert returned -1 are not counted.
                if (newId > 0) {
                    ++totalCount;
                }
            }
            db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();
        }

        return totalCount;
    }

    /**
     * Inserts a single row of information in the table. If the record exists the data will be updated instead.
     * 
     * @param currentContentValues
     *            the record to add
     * 
     * @param db
     *            the database
     * 
     * @param tableName
     *            the name of the table
     * 
     * @param uniqueColumns
     *            a list of columns to use as a unique identifier when trying to determine if a record is new or not
     * 
     * @return the ID of the record that was added/updated in the table
     */
    protected long insertOrUpdateRow(ContentValues currentContentValues, SQLiteDatabase db, String tableName, String[] uniqueColumns) {
        // With no key columns, or with any key value missing, the row counts as new, so it always
        // takes the insert path.
        if (!itemExists(db, tableName, currentContentValues, uniqueColumns)) {
            return db.insertWithOnConflict(tableName, null, currentContentValues, SQLiteDatabase.CONFLICT_ABORT);
        }

        // If we already have this in the database, we want to do an
        // update() instead of replace(), so the row ID won't change.
        String[] wheres = new String[uniqueColumns.length];
        // This is reached only with a non-empty uniqueColumns whose values are all present.
        // Columns {"A","B"} build "A =? AND B =? ", with the two values bound as strings.
        StringBuilder whereClause = new StringBuilder();
        for (int i = 0; i < uniqueColumns.length; i++) {
            whereClause.append(uniqueColumns[i]).append(" =? ");
            if (i != uniqueColumns.length - 1) {
                whereClause.append("AND ");
            }
            wheres[i] = currentContentValues.getAsString(uniqueColumns[i]);
        }
        // All values are written back, including the key columns. Those keys equal the where
        // arguments, so they stay the same.
        int affectedRows = db.update(tableName, currentContentValues, whereClause.toString(), wheres);
        // More than one match means the unique columns do not single out a row. This is only
        // logged; every matched row has already been updated.
        if (affectedRows != 1) {
            s_logger.log(Level.WARNING, "Updated {0} rows instead of 1 for table ''{1}''", new Object[] { affectedRows, tableName });
        }

        long result;
        try {
            // The returned id is the value of the first unique column, not the SQLite rowid. With
            // {"ID","TYPE"} and ID=1234, 1234 is returned. A missing or non-numeric value makes
            // getAsLong return null, unboxing throws, and the result is 0.
            result = currentContentValues.getAsLong(uniqueColumns[0]);
        }
        catch (Exception e) {
            String format = MessageFormat.format("Unable to determine row ID for table ''{0}'' after updating", tableName);
            s_logger.log(Level.SEVERE, format, e);
            result = 0;
        }

        return result;
    }

    /**
     * Determines if the given data already exists in the database
     * 
     * @param db
     *            The database object
     * 
     * @param tableName
     *            The table to query against
     * 
     * @param currentItem
     *            The current item to verify it's existence
     * 
     * @param keyColumns
     *            The key columns that are part of the where clause for the selection
     * 
     * @return true if the current item already exists in the table, otherwise false
     */
    protected boolean itemExists(SQLiteDatabase db, String tableName, ContentValues currentItem, String[] keyColumns) {
        boolean exists = false;
        if (keyColumns == null || keyColumns.length == 0) {
            return exists;
        }

        String[] wheres = new String[keyColumns.length];
        StringBuilder whereClause = new StringBuilder();

        for (int i = 0; i < keyColumns.length; i++) {
            whereClause.append(keyColumns[i]).append(" =? ");
            if (i != keyColumns.length - 1) {
                whereClause.append("AND ");
            }
            wheres[i] = currentItem.getAsString(keyColumns[i]);
            // A null bind argument is rejected by the query, and "= NULL" never matches in SQL. So
            // a missing key value is reported as not existing.
            if (wheres[i] == null) {
                if (s_logger.isLoggable(Level.FINE)) {
                    s_logger.log(Level.FINE, "There was no matching data to determine if the row exists for column ''{0}'' in table ''{1}''", new Object[] {
                            keyColumns[i], tableName });
                }
                return exists;
            }
        }

        Cursor queryResult = null;
        try {
            queryResult = db.query(tableName, null, whereClause.toString(), wheres, null, null, null);
            // moveToFirst is true when at least one row matches.
            exists = queryResult.moveToFirst();
        }
        finally {
            // Closes the cursor on every path, including when the query throws.
            if (queryResult != null) {
                queryResult.close();
            }
        }

        return exists;
    }

    /**
     * Executes a query against the local database.
     * 
     * @param tableName
     *            the table/entity to work with
     * @param projection
     *            the columns to return
     * @param selection
     *            the where clause for filtering
     * @param selectionArgs
     *            the arguments for the selection clause
     * @param sortOrder
     *            the method for organizing the results
     * 
     * @return a {@link Cursor} that can be navigated for data
     */
    protected Cursor getAllRows(String tableName, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // This is a second default after the table's default in query. An empty string also
        // becomes "TIMESTAMP DESC", so a table without a TIMESTAMP column needs an explicit sort.
        if (sortOrder == null || sortOrder.length() == 0) {
            // Default is to sort it by timestamp with newest first.
            sortOrder = "TIMESTAMP DESC";
        }

        // The SQL string is built only when the level is enabled. It shows "?" placeholders, not
        // the argument values.
        if (s_logger.isLoggable(s_SqlLogLevel)) {
            s_logger.log(
                    s_SqlLogLevel,
                    SQLiteQueryBuilder.buildQueryString(false, tableName, projection, selection, null, null, sortOrder, null));
        }

        return s_database.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * Determines if the given Uri refers to a specific record or a collection of records.
     * 
     * @param uri
     *            the uri in question
     * 
     * @return true if it's pointing to a specific record
     */
    protected boolean isItemUri(Uri uri) {
        boolean isItemUri = false;
        if (uri == null) {
            return isItemUri;
        }

        String lastPath = uri.getLastPathSegment();
        // matches() requires the whole segment to be digits. "/messages/42" is an item URI;
        // "/messages" and "/messages/abc" are lists. A digit run too long for a long passes the
        // pattern, but ContentUris.parseId then throws NumberFormatException.
        if (lastPath != null && INTEGER_ONLY_PATTERN.matcher(lastPath).matches()) {
            isItemUri = true;
        }

        return isItemUri;
    }

    private static Pattern INTEGER_ONLY_PATTERN = Pattern.compile("[\\d]+");

    /**
     * Take a uri and convert to a known content provider uri
     * 
     * @param uri
     *            The Android Uri to verify
     * 
     * @return an {@link IContentProviderUri} object if the uri matches one this provider handles, otherwise null
     */
    protected abstract IContentProviderUri matchUri(Uri uri);

    /**
     * Extracts the single row data for the entry based off the unique ID.
     * 
     * @param tableName
     *            the table to query against
     * @param idColumn
     *            the column name of the unique ID of the table
     * @param uniqueId
     *            the unique designation to locate the single row to return
     * @param projection
     *            the columns to return
     * @param selection
     *            any additional additional where clauses to add (excluding the unique ID)
     * @param selectionArgs
     *            the arguments that match the selection clause
     * @param sortOrder
     *            the algorithm used to organize the results
     * 
     * @return the {@link Cursor} that represents the query results
     */
    protected Cursor getRowByUniqueId(String tableName, String idColumn, long uniqueId, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // Without an id column the query runs without any id restriction, so it can return many
        // rows.
        if (idColumn == null) {
            s_logger.log(Level.WARNING, "There was no column specified for the table ''{0}'' to restrict against.", tableName);

            return s_database.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
        }

        StringBuilder whereClause;
        String[] where;

        whereClause = new StringBuilder(32);
        if (selection != null) {
            // The id test is appended after the caller's selection with AND.
            whereClause.append(selection).append(" AND ");
        }
        // The id column is qualified with the table name, e.g. "messages._id = ? ".
        whereClause.append(tableName).append('.').append(idColumn).append(" = ? ");

        // The id argument goes last because its placeholder comes last. Selection "TYPE = ?" with
        // {"post"} and id 7 gives "TYPE = ? AND T.ID = ? " with {"post","7"}.
        if (selectionArgs == null) {
            where = new String[] { Long.toString(uniqueId) };
        }
        else {
            where = ArrayUtil.resizeArray(selectionArgs, selectionArgs.length + 1);
            where[where.length - 1] = Long.toString(uniqueId);
        }

        if (s_logger.isLoggable(s_SqlLogLevel)) {
            s_logger.log(
                    s_SqlLogLevel,
                    SQLiteQueryBuilder.buildQueryString(false, tableName, projection, whereClause.toString(), null, null, sortOrder,
                            null));
        }

        return s_database.query(tableName, projection, whereClause.toString(), where, null, null, sortOrder);

    }
}
