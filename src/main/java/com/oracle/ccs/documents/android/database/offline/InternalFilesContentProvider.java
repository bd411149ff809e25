package com.oracle.ccs.documents.android.database.offline;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.oracle.ccs.documents.android.ContentApplication;
import com.oracle.ccs.documents.android.download.TempDownloadCache;
import com.oracle.ccs.mobile.android.database.BaseContentProvider;
import com.oracle.ccs.mobile.android.database.IContentProviderUri;
import com.oracle.webcenter.cloud.documents.android.contentprovider.XObjectContentUri;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.webcenter.sync.data.ResourceId;
import oracle.webcenter.sync.rest.OrderByParam;

public final class InternalFilesContentProvider extends BaseContentProvider {

    public static String AUTHORITY = "com.oracle.webcenter.cloud.documents.android.internalfiles";

    private static final String AUTHORITY_SUFFIX = ".internalfiles";

    private static String authority;
    private static Uri directoryUri;
    private static UriMatcher uriMatcher;

    /**
     * Whitelist of client sort field names mapped to table columns. Field names that are not
     * listed never reach the ORDER BY.
     */
    public static final Map<String, String> SORT_MAP = new HashMap<>(2);

    static {
        SORT_MAP.put("name", OfflineFilesTable.Columns.NAME.getColumnName());
        SORT_MAP.put("modifiedTime",
                     OfflineFilesTable.Columns.TIMESTAMP.getColumnName());
    }

    // Path segment for offline file URIs; also the name of the backing table.
    public static final String URI_PATH_SEGMENT = "OfflineFile";

    // Used to identify the URI for the collection of offline files.
    private static final int DIR_URI = 1;

    // Used to identify a URI for a single offline file.
    private static final int ITEM_URI = 2;

    // Index positions for retrieving account id and item id from the URI path segments.
    private static final int ACCOUNT_PATH_INDEX = 1;
    private static final int ITEM_PATH_INDEX = 2;
    private static final int VERSION_PATH_INDEX = 3;

    // The content types for the offline file URIs.
    public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd.athena.offline";
    public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.athena.offline";


    @Override
    protected UriMatcher getUriMatcher() {
        return uriMatcher;
    }

    @Override
    protected IContentProviderUri matchUri(Uri uri) {
        // Every URI maps to the same provider URI, whatever its path.
        return XObjectContentUri.INTERNAL_FILES;
    }

    @Override
    public boolean onCreate() {
        // The default crypto key is set up before any URI state, so the key exists before any
        // query can run.
        ContentApplication.appCtx().initDefaultCryptoKey(getContext().getContentResolver());
        // The authority comes from the package name; a package "a.b" gives "a.b.internalfiles".
        authority = getContext().getPackageName() + AUTHORITY_SUFFIX;
        directoryUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(getAuthority()).path(URI_PATH_SEGMENT).build();
        initUriMatcher(authority);
        return true;
    }

    /**
     * Returns the authority name for this content provider.
     *
     * @return The content provider's authority name.
     */
    public static String getAuthority() {
        // The static URI state only exists after onCreate has run. getDirectoryUri returns null
        // until then, and getFileUri then fails.
        if (authority == null) {
            throw new IllegalStateException(
                    "InternalFilesContentProvider authority has not yet been initialized");
        }
        return authority;
    }

    /**
     * Returns the main URI for this content provider.
     *
     * @return The directory content URI for this provider.
     */
    public static Uri getDirectoryUri() {
        return directoryUri;
    }

    /**
     * Returns the URI associated with the given offline file.
     *
     * @param file The resource id of the file.
     *
     * @return The content URI associated with the given file.
     */
    public static Uri getFileUri(ResourceId file) {
        return getDirectoryUri().buildUpon().appendPath(file.serverAccountId).appendPath(file.id)
                .build();
    }

    /**
     * Translates an OrderBy parameter into an SQL ORDER BY column expression string.
     *
     * @param orderBy The order by parameter for the column to order by.
     *
     * @return The value to be used for the sql query ORDER BY term.
     */
    public static String getOrderBy(OrderByParam orderBy) {
        // Unknown or null field names fall back to the default name order.
        String orderByTerm = OfflineFilesTable.DEFAULT_FILE_NAME_SORT_ORDER;
        if (orderBy != null) {
            String fieldName = SORT_MAP.get(orderBy.getFieldName());
            if (fieldName != null) {
                // The enum constant name becomes the SQL direction, so its names must be valid
                // ORDER BY keywords. For "modifiedTime" this gives the TIMESTAMP column name, a
                // space, and the direction.
                orderByTerm = fieldName + " " + orderBy.getSortOrder().name();
            }
        }
        return orderByTerm;
    }

    @Override
    public String getType(Uri uri) {
        String type;
        switch (uriMatcher.match(uri)) {
            case DIR_URI:
                type = CONTENT_TYPE_DIR;
                break;

            case ITEM_URI:
                type = CONTENT_TYPE_ITEM;
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return type;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(URI_PATH_SEGMENT);
        // Strict mode makes the builder validate the caller's selection before running it.
        qb.setStrict(true);

        switch (uriMatcher.match(uri)) {
            // This case falls through on purpose. Item URIs narrow the selection to one file, then
            // share the directory path.
            case ITEM_URI:
                selection = getItemSelection(selection);
                selectionArgs = getItemSelectionArgs(selectionArgs, uri);
            case DIR_URI:
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        Cursor c = qb.query(getDatabase(), projection, selection, selectionArgs, null, null,
                            sortOrder);
        // setNotificationUri also watches descendants, so a directory cursor is told about item
        // URI changes.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (uriMatcher.match(uri) != DIR_URI) {
            throw new IllegalArgumentException("Invalid URI for inserting: " + uri);
        }

        SQLiteDatabase db = getDatabase();
        // insert returns -1 on failure, which lands on the exception below.
        long rowId = db.insert(URI_PATH_SEGMENT, null, values);

        if (rowId > 0) {
            // The returned URI is built from the ID and ACCOUNT_ID values, not the row id, so the
            // caller must supply both.
            String id = values.getAsString(OfflineFilesTable.Columns.ID.getColumnName());
            String accountId = values.getAsString(OfflineFilesTable.Columns.ACCOUNT_ID
                                                          .getColumnName());
            ResourceId fileId = new ResourceId(accountId, id);
            final Uri offlineUri = getFileUri(fileId);
            // Only the new item URI is notified. Directory observers still hear it as a
            // descendant.
            getContext().getContentResolver().notifyChange(offlineUri, null);
            return offlineUri;
        }

        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = getDatabase();
        int rowsAffected;

        // Same deliberate fall-through as in query: item URIs are restricted first, then deleted
        // like the directory case.
        switch (uriMatcher.match(uri)) {
            case ITEM_URI:
                selection = getItemSelection(selection);
                selectionArgs = getItemSelectionArgs(selectionArgs, uri);
            case DIR_URI:
                rowsAffected = db.delete(URI_PATH_SEGMENT, selection, selectionArgs);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Observers are notified only when something actually changed.
        if (rowsAffected > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return rowsAffected;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = getDatabase();
        int rowsAffected;

        // Same deliberate fall-through as in delete.
        switch (uriMatcher.match(uri)) {
            case ITEM_URI:
                selection = getItemSelection(selection);
                selectionArgs = getItemSelectionArgs(selectionArgs, uri);
            case DIR_URI:
                rowsAffected = db.update(URI_PATH_SEGMENT, values, selection, selectionArgs);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        if (rowsAffected > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return rowsAffected;
    }

    /**
     * Initializes the URI matcher.
     *
     * @param auth The content provider's authority.
     */
    private void initUriMatcher(String auth) {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(auth, URI_PATH_SEGMENT, DIR_URI);
        uriMatcher.addURI(auth, URI_PATH_SEGMENT + "/*/*", ITEM_URI);
    }

    /**
     * Returns the file ID from the given URI.
     *
     * @param contentUri The URI to extract the ID from.
     *
     * @return The file ID in the URI.
     */
    private static ResourceId getResourceIdFromUri(Uri contentUri) {
        // For .../OfflineFile/acc1/file9 the segments are [OfflineFile, acc1, file9].
        List<String> pathSegments = contentUri.getPathSegments();
        if (pathSegments.size() <= ACCOUNT_PATH_INDEX) {
            throw new IllegalArgumentException("malformed internal file uri");
        }
        String accountId = pathSegments.get(ACCOUNT_PATH_INDEX);
        String fileId = pathSegments.get(ITEM_PATH_INDEX);
        return new ResourceId(accountId, fileId);
    }

    /**
     * Returns the cache key from the given URI.
     *
     * @param contentUri The URI to extract the ID from.
     *
     * @return The cache key for this file
     */
    public static TempDownloadCache.CacheKey getTempDownloadCacheKeyFromUri(Uri contentUri) {
        List<String> pathSegments = contentUri.getPathSegments();
        // Needs four segments. For .../OfflineFile/acc1/file9/v3 the version is "v3".
        if (pathSegments.size() <= VERSION_PATH_INDEX) {
            throw new IllegalArgumentException("malformed internal file uri");
        }
        String accountId = pathSegments.get(ACCOUNT_PATH_INDEX);
        String fileId = pathSegments.get(ITEM_PATH_INDEX);
        String versionId = pathSegments.get(VERSION_PATH_INDEX);
        ResourceId resourceId = new ResourceId(accountId, fileId);
        return new TempDownloadCache.CacheKey(resourceId, versionId);
    }

    /**
     * Extends the given selection with a match on the file ID and account ID.
     *
     * @param selection The caller's selection, may be empty.
     *
     * @return The combined selection.
     */
    static String getItemSelection(String selection) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(selection)) {
            // Parentheses keep an OR in the caller's selection from escaping the added terms. "a=1
            // OR b=2" becomes "(a=1 OR b=2) AND ID = ? AND ACCOUNT_ID = ?".
            sb.append("(").append(selection).append(") AND ");
        }
        // Placeholder order is ID, then ACCOUNT_ID; getItemSelectionArgs must append values in the
        // same order.
        sb.append(OfflineFilesTable.Columns.ID.getColumnName()).append(" = ? AND ")
                .append(OfflineFilesTable.Columns.ACCOUNT_ID.getColumnName()).append(" = ?");
        return sb.toString();
    }

    /**
     * Appends the file ID and account ID taken from the URI to the given selection arguments.
     *
     * @param selectionArgs The caller's selection arguments, may be null.
     * @param uri           The item URI.
     *
     * @return The combined selection arguments.
     */
    static String[] getItemSelectionArgs(String[] selectionArgs, Uri uri) {
        ResourceId resourceId = getResourceIdFromUri(uri);
        // Caller arguments stay first because their placeholders come first in the combined
        // selection. ["x"] becomes ["x", fileId, accountId].
        if (selectionArgs != null && selectionArgs.length > 0) {
            String[] args = Arrays.copyOf(selectionArgs, selectionArgs.length + 2);
            args[selectionArgs.length] = resourceId.id;
            args[selectionArgs.length + 1] = resourceId.serverAccountId;
            return args;
        }
        // A null or empty array yields just the two item arguments.
        return new String[]{resourceId.id, resourceId.serverAccountId};
    }
}
