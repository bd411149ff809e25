package com.oracle.ccs.mobile.android.database;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.oracle.ccs.mobile.android.log.LogCategory;

import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The same static helpers as BaseProvider, but this class extends BaseContentProvider, so a
 * subclass is also the provider. The static insert and delete take a ContentResolver first, so
 * they overload, and do not clash with, the instance insert(Uri, ContentValues) and delete(Uri,
 * String, String[]).
 */
public abstract class BaseProvider2 extends BaseContentProvider 
{
    public static final String SORT_ORDER_ASC_TIMESTAMP = "TIMESTAMP ASC";
    
    public static final String SORT_ORDER_DESC_TIMESTAMP = "TIMESTAMP DESC";
    
    /**
     * A separate logger for these static helpers, since the one in BaseContentProvider is private;
     * both use the same category.
     */
    protected static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());
    
    /**
     * Returns the {@link Uri} for this provider.
     * @return the {@link Uri} for this provider
     */
    public abstract Uri getUri();
    
    /**
     * Returns the row count of this provider. Helps determine if an update is required for this provider.
     * 
     * @param contentResolver {@link ContentResolver} cannot be null
     * @param baseProviderUri {@link Uri} cannot be null
     */
    public static int getTableRowCount(ContentResolver contentResolver, Uri baseProviderUri)
    {
        // A null selection counts every row behind the URI.
        return getTableRowCount(contentResolver, baseProviderUri, null, null);
    }
    
    /**
     * Returns the row count of this provider with WHERE clause.
     * Helps determine if an update is required for this provider
     * 
     * @param contentResolver {@link ContentResolver} cannot be null
     * @param baseProviderUri {@link Uri} cannot be null
     * @param selection the WHERE clause including '?' for bind variables.
     * @param selectionArgs the bind variable(s) for WHERE clause.
     */
    public static int getTableRowCount(ContentResolver contentResolver, Uri baseProviderUri, String selection, String[] selectionArgs)
    {
        Cursor cursor = null;
        int count = 0;
        try
        {
            // The provider must pass the projection into the SQL unchanged, as
            // BaseContentProvider.query does. Column 0 of the single result row holds the count.
            cursor = contentResolver.query(baseProviderUri, 
                                            new String[]{"COUNT(*) AS count"}, 
                                            selection, 
                                            selectionArgs, 
                                            null);
            if (cursor.moveToFirst())
            {
                count = cursor.getInt(0);
            }
        }
        catch (Exception ex)
        {
            // Any failure, including a null cursor, is logged and reported as 0, so 0 means either
            // an empty table or an unknown count.
            s_logger.log(Level.SEVERE, "Unable to determine the count of table rows", ex);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        
        return count;
    }
    
    /**
     * Deletes all records from the provider uri.
     * 
     * @param contentResolver {@link ContentResolver} cannot be null
     * @param baseProviderUri {@link Uri} cannot be null
     */
    public static int deleteAllContents(ContentResolver contentResolver, Uri baseProviderUri) 
            throws RemoteException 
    {
        // A null where removes every row the provider deletes for this URI. An item URI still
        // restricts the delete to that id.
        return delete(contentResolver, baseProviderUri, null, null);
    }

    /**
     * Inserts a new record into the provider uri.
     * 
     * @param contentResolver {@link ContentResolver} cannot be null
     * @param baseProviderUri {@link Uri} cannot be null
     * @param values values to insert
     */
    protected static Uri insert(ContentResolver contentResolver, Uri baseProviderUri, ContentValues values) 
            throws RemoteException 
    {
        ContentProviderClient client = null;
        try
        {
            // The client is released in finally on every path; the null check covers an acquire
            // that returned no client.
            client = contentResolver.acquireContentProviderClient(baseProviderUri);
            return client.insert(baseProviderUri, values);
        } 
        finally 
        {
            if (client != null) 
            {
                client.release();
            }
        }
    }
    
    /**
     * Bulk inserts collection of new record into the provider uri.
     * 
     * @param contentResolver {@link ContentResolver} cannot be null
     * @param baseProviderUri {@link Uri} cannot be null
     * @param values values to insert
     */
    protected static int bulkInsertContentValues(ContentResolver contentResolver, Uri baseProviderUri, List<ContentValues> values) 
            throws RemoteException 
    {
        ContentProviderClient client = null;
        try 
        {
            client = contentResolver.acquireContentProviderClient(baseProviderUri);
            // An empty list sends an empty array, which the bulkInsert above commits as 0 rows
            // while still notifying observers.
            return client.bulkInsert(baseProviderUri, values.toArray(new ContentValues[values.size()]));
        } 
        finally 
        {
            if (client != null) 
            {
                client.release();
            }
        }
    }

    /**
     * Deletes the record from the uri.
     * 
     * @param contentResolver {@link ContentResolver} cannot be null
     * @param baseProviderUri {@link Uri} cannot be null
     * @param where the WHERE clause including '?' for bind variables.
     * @param whereArgs the bind variable(s) for WHERE clause.
     */
    protected static int delete(ContentResolver contentResolver, 
                                    Uri baseProviderUri, 
                                    String where, 
                                    String[] whereArgs) 
            throws RemoteException 
    {
        // Arrays.toString runs only when FINE is enabled; null arguments print as "null".
        if (s_logger.isLoggable(Level.FINE))
        {
            s_logger.log(
                    Level.FINE, 
                    "Deleting from URI ''{0}'' SQL WHERE ''{1}'' with arguments ''{2}''", 
                    new Object[]{baseProviderUri,where,Arrays.toString(whereArgs)});
        }
        
        ContentProviderClient client = null;
        try 
        {
            client = contentResolver.acquireContentProviderClient(baseProviderUri);
            return client.delete(baseProviderUri, where, whereArgs);
        } 
        finally 
        {
            if (client != null) 
            {
                client.release();
            }
        }
    }
    /**
     * Returns the index of the column name from the cursor.
     * 
     * @param cursor {@link Cursor} cannot be null
     * @param column {@link IColumn} cannot be null
     */
    protected static int getColumnIndex(Cursor cursor, IColumn column)
    {
        // Cursor column names carry no table prefix, so the unqualified name is used; -1 when
        // absent.
        return cursor.getColumnIndex(column.getColumnName());
    }
}
