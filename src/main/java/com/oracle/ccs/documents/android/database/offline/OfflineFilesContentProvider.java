/*
 * A read-only content provider that serves two kinds of files by content URI: offline copies
 * recorded in the "OfflineFile" database table, and entries held in the temp download cache.
 * onCreate builds the authority and the URI matcher, and getAuthority, the URI builders and every
 * query, getType and openFile call depend on them, so none of these work before the provider is
 * created. query returns name and size metadata, getType derives a MIME type from the file name,
 * and openFile returns a read-only descriptor. Content is streamed through decryptFile into a
 * decrypted local copy, and a DeleteLocalFileManager removes that copy a short time after each
 * open.
 */
package com.oracle.ccs.documents.android.database.offline;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.OperationCanceledException;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.oracle.ccs.documents.android.ContentApplication;
import com.oracle.ccs.documents.android.download.TempDownloadCache;
import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.documents.android.offline.DeleteLocalFileManager;
import com.oracle.ccs.documents.android.offline.OfflineFileUtil;
import com.oracle.ccs.documents.android.util.Crypto;
import com.oracle.ccs.documents.android.util.MimeTypeUtil;
import com.oracle.ccs.mobile.android.database.BaseContentProvider;
import com.oracle.ccs.mobile.android.database.IContentProviderUri;
import com.oracle.webcenter.cloud.documents.android.contentprovider.XObjectContentUri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.sync.data.ResourceId;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public final class OfflineFilesContentProvider
    extends BaseContentProvider
{
    private static final Logger LOG = LogUtil.getLogger(OfflineFilesContentProvider.class);

    public static String AUTHORITY = "com.oracle.webcenter.cloud.documents.android.downloads";

    public static final String DOWNLOAD_URI_PATH_SEGMENT = "DownloadFile";
    public static final String TEMP_URI_PATH_SEGMENT = "TempDownloadFile";

    private static final String AUTHORITY_SUFFIX = ".downloads";

    private static final int DOWNLOAD_ITEM_URI = 1;
    private static final int TEMP_ITEM_URI = 2;

    /**
     * Maps a requested column to the column that is actually returned; a client asking for
     * MediaStore DATA gets the display name under that slot rather than a real file path.
     */
    private static Map<String, String> PROJECTION_MAP = new HashMap<>(3);
    /**
     * Static and only assigned in onCreate, so query, getType and openFile fail with a
     * NullPointerException if called before the provider is created.
     */
    private static UriMatcher uriMatcher;

    /**
     * Delay in milliseconds before a decrypted copy is removed: 30 * 1000 = 30000 ms after the
     * most recent open.
     */
    private static final long DEFAULT_DELETE_TIMER = 30 * 1000L; // 30 sec

    /**
     * Package name plus ".downloads"; for a package "com.example.app" this gives
     * "com.example.app.downloads".
     */
    private static String authority;

    private DeleteLocalFileManager deleteLocalFileManager;

    static {
        PROJECTION_MAP.put(OpenableColumns.DISPLAY_NAME, OpenableColumns.DISPLAY_NAME); // returned name
        PROJECTION_MAP.put(OpenableColumns.SIZE, OpenableColumns.SIZE); // returned file size
        PROJECTION_MAP.put(MediaStore.MediaColumns.DATA, OpenableColumns.DISPLAY_NAME); // real data path, use name
    }

    @Override
    protected UriMatcher getUriMatcher()
    {
        return uriMatcher;
    }

    @Override
    protected IContentProviderUri matchUri(Uri uri)
    {
        // Every URI is reported to the base class as offline files, whatever its path.
        return XObjectContentUri.OFFLINE_FILES;
    }

    @Override
    public boolean onCreate()
    {
        ContentApplication.appCtx().initDefaultCryptoKey(getContext().getContentResolver());

        authority = getContext().getPackageName() + AUTHORITY_SUFFIX;
        initUriMatcher(authority);
        deleteLocalFileManager = new DeleteLocalFileManager();
        return true;
    }

    private static void initUriMatcher(String authority)
    {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Each "*" matches exactly one path segment, so DownloadFile needs two segments (account,
        // item id) and TempDownloadFile needs three (account, item id, cache key); any other shape
        // gives NO_MATCH and the entry points throw IllegalArgumentException.
        uriMatcher.addURI(authority, DOWNLOAD_URI_PATH_SEGMENT + "/*/*", DOWNLOAD_ITEM_URI);
        uriMatcher.addURI(authority, TEMP_URI_PATH_SEGMENT + "/*/*/*", TEMP_ITEM_URI);
    }

    public static String getAuthority()
    {
        // Throws when onCreate has not yet run in this process.
        if (authority == null)
        {
            throw new NullPointerException("InternalFilesContentProvider authority has not yet been initialized");
        }
        return authority;
    }

    public static Uri getOfflineFileUri(ResourceId _id)
    {
        return new Uri.Builder()
            .scheme(ContentResolver.SCHEME_CONTENT)
            .authority(getAuthority())
            .path(DOWNLOAD_URI_PATH_SEGMENT)
            .appendPath(_id.serverAccountId)
            .appendPath(_id.id)
            .build();
    }

    /**
     * Adds the cache key as a third segment; it is read back from the URI through
     * InternalFilesContentProvider.getTempDownloadCacheKeyFromUri when the entry is looked up.
     */
    public static Uri getTempDownloadFileUri(ResourceId _id, String cacheKey)
    {
        return new Uri.Builder()
            .scheme(ContentResolver.SCHEME_CONTENT)
            .authority(getAuthority())
            .path(TEMP_URI_PATH_SEGMENT)
            .appendPath(_id.serverAccountId)
            .appendPath(_id.id)
            .appendPath(cacheKey)
            .build();
    }

    @Override
    public Cursor query(Uri uri,
                        String[] projection,
                        String selection,
                        String[] selectionArgs,
                        String sortOrder)
    {
        int matchedUri = uriMatcher.match(uri);
        switch (matchedUri)
        {
            case DOWNLOAD_ITEM_URI:
                return queryDownloads(uri, projection, selection, selectionArgs);
            case TEMP_ITEM_URI:
                return queryTempDownloads(uri, projection, selection, selectionArgs);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private Cursor queryDownloads(Uri uri,
                                  String[] projection,
                                  String selection,
                                  String[] selectionArgs)
    {
        // Strict mode plus the projection map limit what the client's projection can name; a
        // request for DATA reads the DISPLAY_NAME column.
        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        sqLiteQueryBuilder.setTables("OfflineFile");
        sqLiteQueryBuilder.setStrict(true);
        sqLiteQueryBuilder.setProjectionMap(PROJECTION_MAP);

        // The selection and its arguments come from InternalFilesContentProvider, which uses the
        // URI to pick the single item row.
        String queryString = InternalFilesContentProvider.getItemSelection(selection);
        String[] escapedArgs = InternalFilesContentProvider.getItemSelectionArgs(selectionArgs, uri);

        Cursor cursor = sqLiteQueryBuilder.query(getDatabase(), projection, queryString, escapedArgs, null, null, null);
        // Lets cursor observers be told when a change is notified for this URI.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * Returns null when the cache holds no entry for the key carried in the URI.
     */
    private TempDownloadCache.Entry getTempDownloadEntry(Uri uri)
    {
        return TempDownloadCache.getInstance()
            .get(InternalFilesContentProvider.getTempDownloadCacheKeyFromUri(uri));
    }

    private Cursor queryTempDownloads(Uri uri,
                                      String[] projection,
                                      String selection,
                                      String[] selectionArgs)
    {
        TempDownloadCache.Entry cacheEntry = getTempDownloadEntry(uri);
        if (cacheEntry == null)
        {
            // A missing cache entry yields a null cursor, not an empty one.
            return null;
        }

        // validate projection
        String[] queryProjection = validateProjection(projection);

        // convert cache entry to cursor
        Object[] row = new Object[queryProjection.length];
        // The index advances only for name or size columns; validateProjection can only yield
        // those two names, because every map value is DISPLAY_NAME or SIZE, so each row slot is
        // filled. For example {DATA, SIZE} becomes {DISPLAY_NAME, SIZE} and the row becomes {name,
        // size}.
        int i = 0;
        for (String projectionColumn : queryProjection)
        {
            if (OpenableColumns.DISPLAY_NAME.equals(projectionColumn))
            {
                row[i++] = cacheEntry.getName();
            }
            else if (OpenableColumns.SIZE.equals(projectionColumn))
            {
                row[i++] = cacheEntry.getSize();
            }
        }

        // Initial capacity of one row, since a cache entry describes one file.
        MatrixCursor result = new MatrixCursor(queryProjection, 1);
        result.addRow(row);

        return result;
    }

    /**
     * Unknown columns are dropped silently and known ones are renamed through PROJECTION_MAP; if
     * every requested column is unknown, the result is an empty array and the cursor has one row
     * with no columns. Duplicates are kept, so {DISPLAY_NAME, DATA} yields two DISPLAY_NAME
     * columns.
     */
    private String[] validateProjection(String[] projection)
    {
        String[] queryProjection;

        // If no projection is requested, use default projection
        if (projection == null || projection.length <= 0)
        {
            queryProjection = new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
        }
        else
        {
            // check if we can resolve all projection columns, filter out - only matching
            List<String> curProjection = new ArrayList<>();
            for (String projectionColumn : projection)
            {
                if (PROJECTION_MAP.containsKey(projectionColumn))
                {
                    curProjection.add(PROJECTION_MAP.get(projectionColumn));
                }
            }
            queryProjection = curProjection.toArray(new String[curProjection.size()]);
        }
        return queryProjection;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        // Writes of any kind are refused; content only changes outside this provider.
        throw new UnsupportedOperationException("OfflineFilesContentProvider is read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        throw new UnsupportedOperationException("OfflineFilesContentProvider is read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        throw new UnsupportedOperationException("OfflineFilesContentProvider is read-only");
    }

    @Override
    public String getType(Uri uri)
    {
        int matchedUri = uriMatcher.match(uri);
        switch (matchedUri)
        {
            case DOWNLOAD_ITEM_URI:
                return getDownloadFileType(uri);
            case TEMP_ITEM_URI:
                return getTempDownloadFileType(uri);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * Reuses query with just DISPLAY_NAME and maps the name to a MIME type; no matching row or any
     * exception gives a null type instead of an error, and the cursor is closed in every case.
     */
    private String getDownloadFileType(Uri uri)
    {
        Cursor cursor = null;
        String contentType = null;
        try
        {
            cursor = this.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor.moveToFirst())
            {
                String fileName = OfflineFilesProvider.getName(cursor);
                contentType = MimeTypeUtil.getMimeTypeFromFileName(fileName);
            }
        }
        catch (Exception e)
        {
            LOG.log(Level.WARNING, "Failed to parse an item id; uri=" + uri.toString());
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return contentType;
    }

    /**
     * Null when the cache entry is missing; otherwise the type comes from the entry's name alone.
     */
    private String getTempDownloadFileType(Uri uri)
    {
        TempDownloadCache.Entry cacheEntry = getTempDownloadEntry(uri);
        String contentType = null;
        if (cacheEntry != null)
        {
            contentType = MimeTypeUtil.getMimeTypeFromFileName(cacheEntry.getName());
        }
        return contentType;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode)
        throws FileNotFoundException
    {
        // Passes a null signal, which throwIfCanceled treats as never canceled.
        return openFile(uri, mode, null);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode, CancellationSignal signal)
        throws FileNotFoundException
    {
        LOG.log(Level.FINE, "openFile: uri=" + uri.toString() + "; mode=" + mode);

        // Only the exact mode "r" is accepted; "rw", "w" and even "rt" are rejected with
        // FileNotFoundException before the URI is matched.
        if (!"r".equals(mode))
        {
            String msg = "Open mode '" + mode + "' is not supported";
            LOG.log(Level.WARNING, msg);
            throw new FileNotFoundException(msg);
        }

        int matchedUri = uriMatcher.match(uri);
        switch (matchedUri)
        {
            case DOWNLOAD_ITEM_URI:
                return openDownloadFile(uri, signal);
            case TEMP_ITEM_URI:
                return openTempDownloadFile(uri, signal);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private void throwIfCanceled(CancellationSignal signal)
        throws OperationCanceledException
    {
        if (signal != null)
        {
            signal.throwIfCanceled();
        }
    }

    /**
     * Reads the path, IV and cipher type of the matched row. A non-empty IV marks the file as
     * encrypted, so it is decrypted into a local copy; otherwise the stored file is opened
     * directly, read-only. A missing row or an empty path throws FileNotFoundException.
     */
    private ParcelFileDescriptor openDownloadFile(Uri uri, CancellationSignal signal)
        throws FileNotFoundException
    {
        throwIfCanceled(signal);

        Cursor cursor = null;
        ParcelFileDescriptor fd = null;
        try
        {
            String[] columns = new String[]{OfflineFilesTable.Columns.PATH.getColumnName(), OfflineFilesTable.Columns.OFFLINE_IV.getColumnName(), OfflineFilesTable.Columns.CIPHER_TYPE.getColumnName()};

            SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
            sqLiteQueryBuilder.setTables("OfflineFile");
            String queryString = InternalFilesContentProvider.getItemSelection(null);
            String[] escapedArgs = InternalFilesContentProvider.getItemSelectionArgs(null, uri);

            // No projection map is set here, unlike queryDownloads, so the path and crypto columns
            // can be read.
            cursor = sqLiteQueryBuilder.query(getDatabase(), columns, queryString, escapedArgs, null, null, null);
            if (cursor.moveToFirst())
            {
                String path = OfflineFilesProvider.getPath(cursor);
                if (!StringUtils.isEmpty(path))
                {
                    String iv = OfflineFilesProvider.getEncryptionInitialValue(cursor);
                    Crypto.CipherType cipherType = OfflineFilesProvider.getCipherType(cursor);
                    if (!StringUtils.isEmpty(iv))
                    {
                        Crypto.CredentialsHolder key = com.oracle.ccs.documents.android.session.SecurityManager.instance().getOfflineEncryptionKey();
                        File encFile = new File(path);
                        // If the file is absent, this FileNotFoundException propagates directly;
                        // the finally block below still closes the cursor.
                        FileInputStream encFileStream = new FileInputStream(encFile);
                        InputStream decryptInputStream = null;
                        try
                        {
                            decryptInputStream = Crypto.constructDecryptionStream(encFileStream, key, iv, cipherType);
                        }
                        finally
                        {
                            // If building the decryption stream fails, the raw file stream is
                            // closed here; once it succeeds the decryption stream owns it and
                            // decryptFile closes it.
                            if (decryptInputStream == null)
                            {
                                IOUtils.closeQuietly(encFileStream);
                            }
                        }
                        fd = decryptFile(encFile.getName(), decryptInputStream, signal);
                    }
                    else
                    {
                        fd = ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
                    }
                }
                else
                {
                    throw new FileNotFoundException("No path in the DB record for uri " + uri.toString());
                }
            }
            else
            {
                throw new FileNotFoundException("DB record not found for uri " + uri.toString());
            }
        }
        catch (GeneralSecurityException ex)
        {
            // The security error is only logged, leaving fd null so the check below turns it into
            // a plain FileNotFoundException.
            LOG.log(Level.SEVERE, "Error opening offline file", ex);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        if (fd == null)
        {
            throw new FileNotFoundException();
        }
        return fd;
    }

    /**
     * Fails when the cache has no entry or the entry has no file; a zero-size entry is only logged
     * and still goes through decryptFile.
     */
    private ParcelFileDescriptor openTempDownloadFile(Uri uri, CancellationSignal signal)
        throws FileNotFoundException
    {
        throwIfCanceled(signal);

        // get file from cache
        TempDownloadCache cache = TempDownloadCache.getInstance();
        TempDownloadCache.Entry cacheEntry = cache.get(InternalFilesContentProvider.getTempDownloadCacheKeyFromUri(uri));

        if (cacheEntry == null || cacheEntry.getFile() == null)
        {
            LOG.log(Level.SEVERE, "No file in temp download cache for {0}", uri.toString());
            throw new FileNotFoundException("No file in temp download cache");
        }
        else if (cacheEntry.getSize() == 0L)
        {
            LOG.log(Level.FINE, "Temp download file {0} has 0 size", cacheEntry.getFile().getPath());
        }

        InputStream decryptedFis;
        try
        {
            // Any failure opening the entry's stream is turned into FileNotFoundException, the
            // only checked exception openFile may throw.
            decryptedFis = cacheEntry.newInputStream();
        }
        catch (Exception ex)
        {
            LOG.log(Level.SEVERE, "Unable to read temp download file", ex);
            throw new FileNotFoundException("Unable to read temp download file");
        }

        // The cache file's name keys the decrypted copy, so repeated opens of the same entry reuse
        // one copy.
        return decryptFile(cacheEntry.getFile().getName(), decryptedFis, signal);
    }

    /**
     * The copy's path comes from OfflineFileUtil using fileName. If the copy already exists it is
     * reused and the input stream is never read, only closed in finally. Otherwise the stream is
     * written to a ".part" file in the same directory and renamed into place, so a half-written
     * copy never appears under the final name.
     */
    private ParcelFileDescriptor decryptFile(String fileName, InputStream decryptInputStream, CancellationSignal signal)
        throws FileNotFoundException
    {
        throwIfCanceled(signal);
        ParcelFileDescriptor parcelFileDescriptor = null;
        File tmpFile;
        File partFile = null;
        FileOutputStream tmpFileStream = null;
        try
        {
            tmpFile = OfflineFileUtil.getDecryptedOfflineFilePath(getContext(), fileName);
            LOG.fine("Open temp file for " + fileName);

            //first cancel delete task for existing file
            deleteLocalFileManager.cancelFileDeletionTask(tmpFile);

            if (!tmpFile.exists())
            {
                long startTime = System.currentTimeMillis();
                LOG.fine("Create temp file for " + fileName);
                partFile = File.createTempFile("dec", ".part", tmpFile.getParentFile());
                tmpFileStream = new FileOutputStream(partFile);
                final int BUFF_SIZE = 64 * 1024;
                byte[] buffer = new byte[BUFF_SIZE];
                int bytesRead = 0;
                long bytesPrinted = 0L;
                while ((bytesRead = decryptInputStream.read(buffer)) > 0)
                {
                    bytesPrinted += bytesRead;
                    tmpFileStream.write(buffer, 0, bytesRead);
                    // Checked after every 64 KiB chunk; the unchecked OperationCanceledException
                    // escapes, and the finally block still closes both streams and deletes the
                    // part file.
                    throwIfCanceled(signal);
                }
                decryptInputStream.close();
                tmpFileStream.close();
                // renameTo reports failure by returning false, which is turned into an IOException
                // and so into FileNotFoundException.
                if (!partFile.renameTo(tmpFile))
                {
                    throw new IOException("Unable to move temp file into place for " + fileName);
                }
                long delta = System.currentTimeMillis() - startTime;
                LOG.log(Level.INFO, "[Performance] Decryption for {0}; bytes {1}; total time: {2} ms", new Object[]{fileName, bytesPrinted, delta});
            }
            parcelFileDescriptor = ParcelFileDescriptor.open(tmpFile, ParcelFileDescriptor.MODE_READ_ONLY);
            // Scheduled after the descriptor is open, so each open pushes deletion back another 30
            // seconds from that moment.
            deleteLocalFileManager.scheduleFileDeletionTask(tmpFile, DEFAULT_DELETE_TIMER);
        }
        catch (IOException e)
        {
            LOG.log(Level.WARNING, "I/O error while reading file", e);
            // Reading, writing and renaming errors all reach the caller as FileNotFoundException.
            throw new FileNotFoundException("I/O error occurred while reading file");
        }
        finally
        {
            IOUtils.closeQuietly(tmpFileStream);
            IOUtils.closeQuietly(decryptInputStream);
            // After a successful rename nothing remains at the part file's path; after a failure
            // or cancellation this removes the leftover partial file.
            if (partFile != null)
            {
                partFile.delete();
            }
        }
        return parcelFileDescriptor;
    }

}
