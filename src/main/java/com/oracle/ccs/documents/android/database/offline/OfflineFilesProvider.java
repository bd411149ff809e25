/*
 * Stores offline file records through a content provider and keeps a static in-memory map, keyed
 * by ResourceId, that mirrors them. Each insert, update or delete, single or batched, first calls
 * the provider client and then puts or removes the matching map entry. Lookups such as get and the
 * find methods read only the map, which initCache fills once from every row. The cursor getters
 * and instance turn a row into an OfflineFile, and getContentValues turns an OfflineFile back into
 * column values. Instances from acquire wrap a provider client that release gives back.
 */
package com.oracle.ccs.documents.android.database.offline;

import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.documents.android.util.Crypto;
import com.oracle.ccs.mobile.android.database.BaseProvider;
import com.oracle.webcenter.cloud.documents.android.contentprovider.XObjectContentUri;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.ResourceId;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;

public class OfflineFilesProvider extends BaseProvider {
    public static final OfflineFilesProvider INSTANCE = new OfflineFilesProvider();
    /**
     * Shared by every instance and static method, and every access locks on this map itself. The
     * capacity of 20 only sizes the map at first.
     */
    private static final HashMap<ResourceId, OfflineFile> cache = new HashMap<>(20);
    private static final Logger LOG = LogUtil.getLogger(OfflineFilesProvider.class);
    /**
     * Read and set only while the cache lock is held, so the load in initCache runs at most once
     * per process.
     */
    private static boolean cacheInitialized;
    /**
     * Null for INSTANCE and set by acquire. Every instance method except getUri goes through it.
     */
    private final ContentProviderClient providerClient;

    private OfflineFilesProvider() {
        this.providerClient = null;
    }

    private OfflineFilesProvider(ContentProviderClient client) {
        this.providerClient = client;
    }

    @Override
    public Uri getUri() {
        return XObjectContentUri.OFFLINE_FILES.getUri();
    }

    /**
     * Delegates to the static update and returns this for chaining, which drops the changed-row
     * result.
     */
    public OfflineFilesProvider update(OfflineFile fileInfo) {
        update(this.providerClient, fileInfo);
        return this;
    }

    public int update(Collection<OfflineFile> fileInfo) {
        return update(this.providerClient, fileInfo);
    }

    /**
     * Call this once an instance from acquire is no longer needed, because it gives back the
     * client that acquire obtained.
     */
    public void release() {
        this.providerClient.release();
    }

    public OfflineFilesProvider insert(OfflineFile fileInfo) {
        insert(this.providerClient, fileInfo);
        return this;
    }

    /**
     * Deletes at the directory URI with no selection, so every row under that URI is targeted. The
     * cache is cleared only if the delete call returns without a RemoteException.
     */
    public OfflineFilesProvider deleteAll() {
        try {
            this.providerClient.delete(InternalFilesContentProvider.getDirectoryUri(), null, null);
            synchronized (cache) {
                cache.clear();
            }
        } catch (RemoteException e) {
            LOG.log(Level.SEVERE, "Should not occur when calling a local provider", e);
        }
        return this;
    }

    public OfflineFilesProvider delete(ResourceId resourceId) {
        delete(this.providerClient, resourceId);
        return this;
    }

    /**
     * The ID column is left out (includeId false) because the row is addressed by its file URI.
     * The cache entry is replaced whenever the provider call returns, even if zero rows matched. A
     * RemoteException leaves the cache unchanged and returns false.
     */
    public static boolean update(ContentProviderClient contentProvider, OfflineFile file) {
        boolean updated = false;
        ContentValues contentValues = getContentValues(file, false);
        try {
            updated = contentProvider.update(InternalFilesContentProvider.getFileUri(file.getResourceId()), contentValues, null, null) > 0;
            synchronized (cache) {
                cache.put(file.getResourceId(), file);
            }
        } catch (RemoteException e) {
            LOG.log(Level.SEVERE, "Should not occur when calling a local provider", e);
        }
        return updated;
    }

    /**
     * Validate.notEmpty throws on a null or empty collection. Each file becomes one update
     * operation carrying its ID. If applyBatch throws, the error is logged, but the cache is still
     * overwritten with every file. The result counts the batch results: three files give 3 on
     * success and 0 when the batch throws.
     */
    public static int update(ContentProviderClient contentProvider, Collection<OfflineFile> files) {
        Validate.notEmpty(files);
        ArrayList<ContentProviderOperation> operations = new ArrayList<>(files.size());
        List<ResourceId> ids = new ArrayList<>(files.size());
        for (OfflineFile file : files) {
            operations.add(ContentProviderOperation.newUpdate(InternalFilesContentProvider.getFileUri(file.getResourceId())).withValues(getContentValues(file, true)).build());
            ids.add(file.getResourceId());
        }
        ContentProviderResult[] result = null;
        try {
            result = contentProvider.applyBatch(operations);
        } catch (Exception ex) {
            // The doubled single quotes make MessageFormat print literal quotes around the ID
            // list.
            LOG.log(Level.SEVERE, MessageFormat.format("Unable to update the offline files with IDs ''{0}''", ids.toString()), ex);
        }
        synchronized (cache) {
            for (OfflineFile file : files) {
                cache.put(file.getResourceId(), file);
            }
        }
        return result != null ? result.length : 0;
    }

    /**
     * Builds the column values for insert and update. Booleans are stored as 1 or 0, the sync
     * status by its enum name, and the cipher type by its ordinal. The matching cursor getters
     * below reverse each of these encodings.
     */
    private static ContentValues getContentValues(OfflineFile file, boolean includeId) {
        ContentValues contentValues = new ContentValues();
        if (includeId) {
            contentValues.put(OfflineFilesTable.Columns.ID.getColumnName(), file.getId());
        }
        contentValues.put(OfflineFilesTable.Columns.ACCOUNT_ID.getColumnName(), file.getAccountId());
        contentValues.put(OfflineFilesTable.Columns.NAME.getColumnName(), file.getName());
        contentValues.put(OfflineFilesTable.Columns.REVISION_ID.getColumnName(), file.getRevisionId());
        // When the timestamp is null the column is omitted. An insert then gets the table default
        // of the current epoch seconds times 1000, and an update keeps the stored value.
        if (file.getTimestamp() != null) {
            contentValues.put(OfflineFilesTable.Columns.TIMESTAMP.getColumnName(), Long.valueOf(file.getTimestamp().getTimeInMillis()));
        }
        contentValues.put(OfflineFilesTable.Columns.SIZE.getColumnName(), Long.valueOf(file.getSize()));
        contentValues.put(OfflineFilesTable.Columns.PATH.getColumnName(), file.getPath());
        contentValues.put(OfflineFilesTable.Columns.THUMBNAIL_URI.getColumnName(), file.getThumbnailUri());
        contentValues.put(OfflineFilesTable.Columns.OFFLINE_IV.getColumnName(), file.getEncryptionInitialValue());
        // Stored by position, and getCipherType reads it back with values()[ordinal]. Reordering
        // the CipherType constants would therefore change the meaning of rows already stored.
        contentValues.put(OfflineFilesTable.Columns.CIPHER_TYPE.getColumnName(), Integer.valueOf(file.getCipherType().ordinal()));
        contentValues.put(OfflineFilesTable.Columns.SERIALIZED_FORM.getColumnName(), file.getSerializedForm());
        contentValues.put(OfflineFilesTable.Columns.IS_SYNCED.getColumnName(), Integer.valueOf(file.isSynced() ? 1 : 0));
        contentValues.put(OfflineFilesTable.Columns.LOCAL_REVISION_ID.getColumnName(), file.getLocalRevisionId());
        contentValues.put(OfflineFilesTable.Columns.CHANGE_LOG_SEQ.getColumnName(), file.getChangeLogSeq());
        contentValues.put(OfflineFilesTable.Columns.SYNC_STATUS.getColumnName(), file.getSyncStatus().name());
        contentValues.put(OfflineFilesTable.Columns.SYNC_IN_PROGRESS.getColumnName(), Integer.valueOf(file.isSyncInProgress() ? 1 : 0));
        contentValues.put(OfflineFilesTable.Columns.SYNC_ERROR.getColumnName(), file.getSyncError());
        contentValues.put(OfflineFilesTable.Columns.FLAGS.getColumnName(), Integer.valueOf(file.getFlags()));
        contentValues.put(OfflineFilesTable.Columns.ETAG.getColumnName(), file.getETag());
        return contentValues;
    }

    /**
     * Returns the new row's URI, or null when the provider throws a RemoteException, in which case
     * the cache is not touched.
     */
    public static Uri insert(ContentProviderClient contentProvider, OfflineFile file) {
        ContentValues contentValues = getContentValues(file, true);
        Uri insertedItemUri = null;
        try {
            insertedItemUri = contentProvider.insert(InternalFilesContentProvider.getDirectoryUri(), contentValues);
            synchronized (cache) {
                cache.put(file.getResourceId(), file);
            }
        } catch (RemoteException e) {
            LOG.log(Level.SEVERE, "Should not occur when calling a local provider", e);
        }
        return insertedItemUri;
    }

    /**
     * Like every getter below, this reads the row the cursor currently points at. The caller must
     * have moved the cursor onto a row first.
     */
    public static String getId(Cursor cursor) {
        return cursor.getString(getColumnIndex(cursor, OfflineFilesTable.Columns.ID));
    }

    public static String getLocalRevisionId(Cursor cursor) {
        return cursor.getString(getColumnIndex(cursor, OfflineFilesTable.Columns.LOCAL_REVISION_ID));
    }

    public static String getSerializedForm(Cursor cursor) {
        return cursor.getString(getColumnIndex(cursor, OfflineFilesTable.Columns.SERIALIZED_FORM));
    }

    public static String getAccountId(Cursor cursor) {
        return cursor.getString(getColumnIndex(cursor, OfflineFilesTable.Columns.ACCOUNT_ID));
    }

    public static String getName(Cursor cursor) {
        return cursor.getString(getColumnIndex(cursor, OfflineFilesTable.Columns.NAME));
    }

    public static String getRevisionId(Cursor cursor) {
        return cursor.getString(getColumnIndex(cursor, OfflineFilesTable.Columns.REVISION_ID));
    }

    /**
     * Treats the stored number as epoch milliseconds, matching how getContentValues writes the
     * timestamp. The Calendar uses the default time zone.
     */
    public static Calendar getTimestamp(Cursor cursor) {
        long milliSeconds = cursor.getLong(getColumnIndex(cursor, OfflineFilesTable.Columns.TIMESTAMP));
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return calendar;
    }

    public static long getSize(Cursor cursor) {
        return cursor.getLong(getColumnIndex(cursor, OfflineFilesTable.Columns.SIZE));
    }

    public static String getPath(Cursor cursor) {
        return cursor.getString(getColumnIndex(cursor, OfflineFilesTable.Columns.PATH));
    }

    public static String getThumbnailUri(Cursor cursor) {
        return cursor.getString(getColumnIndex(cursor, OfflineFilesTable.Columns.THUMBNAIL_URI));
    }

    public static String getEncryptionInitialValue(Cursor cursor) {
        return cursor.getString(getColumnIndex(cursor, OfflineFilesTable.Columns.OFFLINE_IV));
    }

    /**
     * Indexes the enum by the stored ordinal. A stored number outside the range of constants
     * throws ArrayIndexOutOfBoundsException.
     */
    public static Crypto.CipherType getCipherType(Cursor cursor) {
        return Crypto.CipherType.values()[cursor.getInt(getColumnIndex(cursor, OfflineFilesTable.Columns.CIPHER_TYPE))];
    }

    /**
     * Only a stored 1 reads as true, mirroring the 1/0 encoding used when writing.
     */
    public static boolean isSynced(Cursor cursor) {
        return cursor.getInt(getColumnIndex(cursor, OfflineFilesTable.Columns.IS_SYNCED)) == 1;
    }

    public static Long getChangeLogSeq(Cursor cursor) {
        return Long.valueOf(cursor.getLong(getColumnIndex(cursor, OfflineFilesTable.Columns.CHANGE_LOG_SEQ)));
    }

    public static OfflineFile.SyncStatus getSyncStatus(Cursor cursor) {
        try {
            return OfflineFile.SyncStatus.valueOf(cursor.getString(getColumnIndex(cursor, OfflineFilesTable.Columns.SYNC_STATUS)));
        } catch (Exception e) {
            // Missing or unknown status values fall back to UP_TO_DATE
            return OfflineFile.SyncStatus.UP_TO_DATE;
        }
    }

    public static boolean isSyncInProgress(Cursor cursor) {
        return cursor.getInt(getColumnIndex(cursor, OfflineFilesTable.Columns.SYNC_IN_PROGRESS)) == 1;
    }

    public static String getSyncError(Cursor cursor) {
        return cursor.getString(getColumnIndex(cursor, OfflineFilesTable.Columns.SYNC_ERROR));
    }

    public static int getFlags(Cursor cursor) {
        return cursor.getInt(getColumnIndex(cursor, OfflineFilesTable.Columns.FLAGS));
    }

    /**
     * Holds the cache lock for the whole query, so other cache readers and writers wait until the
     * load ends. The flag is set before querying, so a failed load is not retried. If two rows
     * share a ResourceId, the later row replaces the earlier one. The temporary client is released
     * in the finally block whatever the outcome.
     */
    public static void initCache(Context context) {
        synchronized (cache) {
            if (!cacheInitialized) {
                cacheInitialized = true;
                ContentProviderClient contentProviderClient = acquireContentProviderClient(context);
                Cursor cursorQuery = null;
                try {
                    cursorQuery = contentProviderClient.query(InternalFilesContentProvider.getDirectoryUri(), null, null, null, null);
                    if (cursorQuery != null) {
                        while (cursorQuery.moveToNext()) {
                            OfflineFile offlineFileInstance = instance(cursorQuery);
                            cache.put(offlineFileInstance.getResourceId(), offlineFileInstance);
                        }
                    }
                } catch (RemoteException e) {
                    LOG.log(Level.SEVERE, "Should not occur when calling a local provider", e);
                } finally {
                    if (cursorQuery != null) {
                        cursorQuery.close();
                    }
                    contentProviderClient.release();
                }
            }
        }
    }

    /**
     * ContentResolver.acquireContentProviderClient returns null when no provider is registered for
     * the authority.
     */
    public static ContentProviderClient acquireContentProviderClient(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        String authority = InternalFilesContentProvider.getAuthority();
        return contentResolver.acquireContentProviderClient(authority);
    }

    /**
     * Rebuilds the server-side File from its stored serialized text and stamps it with the offline
     * record's account ID. A deserialization failure is logged and null is returned.
     */
    public static File getFileFromOfflineFile(OfflineFile offlineFile) {
        String serializedFile = offlineFile.getSerializedForm();
        File file = null;
        try {
            file = OfflineSerializer.deserialize(serializedFile);
            file.setServerAccountId(offlineFile.getAccountId());
        } catch (Exception e) {
            LOG.log(Level.SEVERE, MessageFormat.format("Unable to de-serialize ''{0}''", serializedFile), e);
        }
        return file;
    }

    /**
     * Returns a new list built under the cache lock, so callers can iterate it while the cache
     * changes. StringUtils.equals treats two nulls as equal, so a null accountId matches files
     * whose account ID is null.
     */
    public static synchronized List<OfflineFile> findFilesByAccount(String accountId) {
        List<OfflineFile> result;
        synchronized (cache) {
            result = new ArrayList<>(cache.size());
            for (OfflineFile offlineFile : cache.values()) {
                if (StringUtils.equals(accountId, offlineFile.getAccountId())) {
                    result.add(offlineFile);
                }
            }
        }
        return result;
    }

    /**
     * Narrows findFilesByAccount to MODIFIED_SERVER entries. Both methods are static synchronized
     * on the class, and the nested call re-enters that lock.
     */
    public static synchronized List<OfflineFile> findFilesModifiedOnServer(String accountId) {
        List<OfflineFile> result;
        result = new ArrayList<>(cache.size());
        for (OfflineFile offlineFile : findFilesByAccount(accountId)) {
            if (offlineFile.getSyncStatus().equals(OfflineFile.SyncStatus.MODIFIED_SERVER)) {
                result.add(offlineFile);
            }
        }
        return result;
    }

    /**
     * Returns null both when the cache has no entry and when the entry is not marked synced.
     */
    public static OfflineFile getSyncedFile(ResourceId resourceId) {
        OfflineFile fileInfo = get(resourceId);
        if (fileInfo == null || !fileInfo.isSynced()) {
            fileInfo = null;
        }
        return fileInfo;
    }

    /**
     * The same filter as findFilesModifiedOnServer, but it keeps MODIFIED_CLIENT entries.
     */
    public static synchronized List<OfflineFile> findFilesModifiedOnClient(String accountId) {
        List<OfflineFile> result;
        result = new ArrayList<>(cache.size());
        for (OfflineFile offlineFile : findFilesByAccount(accountId)) {
            if (offlineFile.getSyncStatus().equals(OfflineFile.SyncStatus.MODIFIED_CLIENT)) {
                result.add(offlineFile);
            }
        }
        return result;
    }

    /**
     * Reads only the cache, so it returns false for any ID that is not cached, including before
     * initCache has run.
     */
    public static boolean isSyncedItem(ResourceId resourceId) {
        OfflineFile fileInfo = get(resourceId);
        if (fileInfo != null) {
            return fileInfo.isSynced();
        }
        return false;
    }

    /**
     * Never queries the provider, so it returns null before initCache or for an ID without a cache
     * entry.
     */
    public static OfflineFile get(ResourceId resourceId) {
        synchronized (cache) {
            return cache.get(resourceId);
        }
    }

    /**
     * Each call acquires a new client. The caller owns the returned instance and must call release
     * on it.
     */
    public static OfflineFilesProvider acquire(Context context) {
        return new OfflineFilesProvider(acquireContentProviderClient(context));
    }

    /**
     * Maps the current cursor row to an OfflineFile by reading every column through the getters
     * above. It does not add the result to the cache; callers such as initCache do that.
     */
    public static OfflineFile instance(Cursor cursor) {
        OfflineFile offlineFile = new OfflineFile(getId(cursor));
        offlineFile.setAccountId(getAccountId(cursor));
        offlineFile.setName(getName(cursor));
        offlineFile.setRevisionId(getRevisionId(cursor));
        offlineFile.setTimestamp(getTimestamp(cursor));
        offlineFile.setSize(getSize(cursor));
        offlineFile.setPath(getPath(cursor));
        offlineFile.setThumbnailUri(getThumbnailUri(cursor));
        offlineFile.setEncryptionInitialValue(getEncryptionInitialValue(cursor));
        offlineFile.setCipherType(getCipherType(cursor));
        offlineFile.setSerializedForm(getSerializedForm(cursor));
        offlineFile.setThumbnailUri(getThumbnailUri(cursor));
        offlineFile.setSynced(isSynced(cursor));
        offlineFile.setLocalRevisionId(getLocalRevisionId(cursor));
        offlineFile.setChangeLogSeq(getChangeLogSeq(cursor));
        offlineFile.setSyncStatus(getSyncStatus(cursor));
        offlineFile.setSyncInProgress(isSyncInProgress(cursor));
        offlineFile.setSyncError(getSyncError(cursor));
        offlineFile.addFlags(getFlags(cursor));
        offlineFile.setETag(cursor.getString(getColumnIndex(cursor, OfflineFilesTable.Columns.ETAG)));
        return offlineFile;
    }

    /**
     * Removes the cache entry whenever the provider call returns, even if no row was deleted.
     * Returns true only when at least one row was removed.
     */
    public static boolean delete(ContentProviderClient contentProvider, ResourceId resourceId) {
        boolean deleted = false;
        try {
            deleted = contentProvider.delete(InternalFilesContentProvider.getFileUri(resourceId), null, null) > 0;
            synchronized (cache) {
                cache.remove(resourceId);
            }
        } catch (RemoteException e) {
            LOG.log(Level.SEVERE, "Should not occur when calling a local provider", e);
        }
        return deleted;
    }

    /**
     * Validate.notEmpty throws on a null or empty collection. Every ID becomes one delete
     * operation. The cache entries are removed even if applyBatch throws. The result counts the
     * batch results, or is 0 after a failure.
     */
    public static int delete(ContentProviderClient contentProvider, Collection<ResourceId> resourceIds) {
        Validate.notEmpty(resourceIds);
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        for (ResourceId resourceId : resourceIds) {
            operations.add(ContentProviderOperation.newDelete(InternalFilesContentProvider.getFileUri(resourceId)).build());
        }
        ContentProviderResult[] result = null;
        try {
            result = contentProvider.applyBatch(operations);
        } catch (Exception ex) {
            LOG.log(Level.SEVERE, MessageFormat.format("Unable to delete the offline files with IDs ''{0}''", resourceIds.toArray()), ex);
        }
        synchronized (cache) {
            for (ResourceId resourceId : resourceIds) {
                cache.remove(resourceId);
            }
        }
        return result != null ? result.length : 0;
    }
}
