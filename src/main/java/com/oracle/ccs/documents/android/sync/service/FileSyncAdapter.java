/*
 * Runs the background file sync for one account as an Android sync adapter. It resolves the
 * account's connection profile, makes sure a logged-in session exists, then either resyncs a
 * comma-separated list of item ids passed in the extras or performs a full sync. A full sync first
 * uploads files edited on the device, making a renamed conflict copy when the server rejects the
 * upload. It then drops local files whose device sync point is gone, refreshes metadata from the
 * server's sync points, and downloads content for files marked as modified on the server. The
 * fields serverAccount, syncClient and messageId hold per-run state, and the last messageId
 * becomes the account's sync message.
 */
package com.oracle.ccs.documents.android.sync.service;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;

import com.oracle.ccs.documents.android.api.SyncAsyncTaskFailure;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.async.BusProvider;
import com.oracle.ccs.documents.android.async.ResultType;
import com.oracle.ccs.documents.android.database.offline.OfflineFile;
import com.oracle.ccs.documents.android.database.offline.OfflineFilesContentProvider;
import com.oracle.ccs.documents.android.database.offline.OfflineFilesProvider;
import com.oracle.ccs.documents.android.download.TempDownloadCache;
import com.oracle.ccs.documents.android.item.VirusScanStatus;
import com.oracle.ccs.documents.android.item.async.ItemsUpdatedOnServerEvent;
import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.documents.android.offline.DeleteLocalFileManager;
import com.oracle.ccs.documents.android.offline.OfflineFileUtil;
import com.oracle.ccs.documents.android.session.LoginTask;
import com.oracle.ccs.documents.android.upload.UploadFileData;
import com.oracle.ccs.documents.android.upload.UploadResult;
import com.oracle.ccs.documents.android.upload.UploadService;
import com.oracle.ccs.documents.android.upload.UploadTask;
import com.oracle.ccs.documents.android.util.ConnectivityUtils;
import com.oracle.ccs.documents.android.util.Crypto;
import com.oracle.ccs.documents.android.util.MimeTypeUtil;
import com.oracle.ccs.mobile.ConnectionState;
import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.application.authentication.ConnectionProfile;
import com.oracle.webcenter.cloud.documents.android.R;
import com.oracle.webcenter.cloud.documents.android.contentprovider.accounts.AccountProvider;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.cloud.documents.android.CloudDocumentsApplication;
import oracle.webcenter.sync.client.SyncClient;
import oracle.webcenter.sync.data.CapabilityEnum;
import oracle.webcenter.sync.data.ConflictResolutionMethod;
import oracle.webcenter.sync.data.DeviceSyncPoint;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.ResourceId;
import oracle.webcenter.sync.exception.BlackListedItemException;
import oracle.webcenter.sync.exception.DeviceNotFoundException;
import oracle.webcenter.sync.exception.InfectedFileException;
import oracle.webcenter.sync.exception.ResourceNotFoundException;
import oracle.webcenter.sync.exception.SyncException;
import oracle.webcenter.sync.exception.UnauthorizedException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Uploads go through an injected UploadService, and downloads run on a single-thread executor
 * whose future is awaited right away. A run therefore processes files strictly one after another
 * on the sync thread.
 */
public final class FileSyncAdapter extends AbstractThreadedSyncAdapter {
    /**
     * Boolean extra. When it is true, only the ids in EXTRA_LIST_FILE_IDS are synced; otherwise a
     * full sync runs.
     */
    public static final String EXTRA_RESYNC = "athena.extra.resync";
    /**
     * Boolean extra that overrides the account's wifi-only setting for this one run.
     */
    public static final String EXTRA_FORCE_SYNC = "athena.extra.force.sync";
    /**
     * Item ids joined by EXTRA_LIST_FILE_IDS_SEPARATOR, as produced by concatIds and split by
     * parseIds. It is read only when EXTRA_RESYNC is true.
     */
    public static final String  EXTRA_LIST_FILE_IDS = "athena.extra.list.file.ids";
    public static final String  EXTRA_LIST_FILE_IDS_SEPARATOR = ",";
    private static final Logger LOG = LogUtil.getLogger(FileSyncAdapter.class);
    /**
     * Delay in milliseconds (30000, or 30 seconds) before moveToTempDownload deletes the original
     * offline file, after its content has been copied into the temporary download cache.
     */
    private static final int FILE_DELETION_DELAY = 30000;
    /**
     * A single thread means SyncDownloadTask downloads never overlap. The sync thread blocks on
     * each returned future before starting the next file.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Set at the start of onPerformSync and read by almost every helper, so the helpers are only
     * meaningful during a run.
     */
    private ConnectionProfile serverAccount;
    /**
     * Fetched after initSession succeeds, because SyncClientManager only has an initialized client
     * for the account once a session exists.
     */
    private SyncClient syncClient;
    @SuppressWarnings("FieldCanBeLocal")
    private UploadService uploadService;
    /**
     * String resource id of the run's outcome message, where 0 means no message. Later assignments
     * overwrite earlier ones, so the last recorded problem in a run is the one shown.
     */
    private int messageId;
    /**
     * Holds the delayed deletion tasks scheduled by moveToTempDownload.
     */
    private final DeleteLocalFileManager deleteLocalFileManager = new DeleteLocalFileManager();


    /**
     * Set up the sync adapter
     */
    public FileSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        FileSyncService.log("Create FileSyncAdapter!");
    }

    /**
     * Package-visible accessor for the injected upload service. While it is null, uploadFile and
     * createConflictedFile throw IllegalStateException, which the upload methods record as a
     * per-file error.
     */
    UploadService getUploadService() {
        return uploadService;
    }

    /**
     * Injection point for the upload service. It must be set before a sync that has device-side
     * changes to upload.
     */
    void setUploadService(UploadService uploadService) {
        this.uploadService = uploadService;
    }

    /**
     * Polled between files as a cooperative cancellation check. The CancellationException thrown
     * here propagates through the helpers up to onPerformSync, which records the cancelled message
     * without counting an error.
     */
    private void checkNotCancelled() throws CancellationException {
        if (Thread.currentThread().isInterrupted()) {
            throw new CancellationException();
        }
    }

    /**
     * Sets the status to ACTIVE, then loads the profile, clears the old message, ensures a
     * session, gets the client, applies the wifi rule and branches to a resync or a full sync.
     * Every exit path, including the early returns, passes through the finally block. That block
     * resets the status to INACTIVE and persists the message and the last sync time.
     */
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider,
                              SyncResult syncResult) {
        // Prefix used to tag this adapter's log lines.
        String sd = "[sync]";
        FileSyncService.log("FileSyncAdapter.onPerformSync!");
        final long start = System.currentTimeMillis();
        // Reset on each run because the field lives on the adapter instance and would otherwise
        // carry the previous run's message.
        messageId = 0;
        FileSyncService.getStatus().setState(FileSyncService.State.ACTIVE);
        try {
            Context context = getContext();
            String serverAccountId = FileSyncService.getServerAccountId(context, account);
            serverAccount = AccountProvider.INSTANCE.getConnectionProfile(context.getContentResolver(), serverAccountId);
            // A missing profile is flagged through databaseError, which SyncResult counts as a
            // hard error. Network problems elsewhere use numIoExceptions instead, which counts as
            // a soft error.
            if (serverAccount == null) {
                //File Sync (likely the delayed background sync) executed for an account that is already deleted.
                FileSyncService.log("Can't sync files for account that doesn't exist");
                messageId = R.string.sync_no_account;
                syncResult.databaseError = true;
                return;
            }
            // Clears the previous run's message and persists the profile before any work starts,
            // so a stale error is not shown while this run is in progress.
            serverAccount.setSyncMessage(null);
            AccountProvider.INSTANCE.insertOrUpdate(GlobalContext.getContext().getContentResolver(), serverAccount);

            // On failure, initSession has already set messageId and the SyncResult counters, so
            // returning here only needs the finally block to persist them.
            if (!initSession(syncResult)) {
                return;
            }

            syncClient = SyncClientManager.getClient(serverAccount.getDOCSAccountId());
            // Example: with no force extra, wifi-only enabled and wifi inactive, the run is
            // skipped with the no-wifi message and one soft IO error. With EXTRA_FORCE_SYNC set to
            // true, the run proceeds over any connection.
            if (!extras.getBoolean(EXTRA_FORCE_SYNC) && serverAccount.isSyncOnWifiOnly() && !ConnectivityUtils.isWifiActive(getContext())) {
                FileSyncService.log("File sync skipped because no wifi connection is available");
                messageId = R.string.file_sync_no_wifi;
                syncResult.stats.numIoExceptions++;
                return;
            }
            // If EXTRA_RESYNC is set but the id list is absent, nothing is synced, yet the run
            // still ends as connected with an empty message.
            boolean resyncItemList = extras.getBoolean(EXTRA_RESYNC);
            if (resyncItemList) {
                FileSyncService.log("Resync specified files");
                // Resync list of files.
                String listFileIds = extras.getString(EXTRA_LIST_FILE_IDS);
                if (listFileIds != null) {
                   // The result of Arrays.asList is a fixed-size list backed by the split array.
                   List<String> listIds = parseIds(listFileIds);
                    FileSyncService.log("Number of files:" + listIds.size());
                    resyncFiles(provider, syncResult, listIds);
                }
            } else {
                // Full sync.
                FileSyncService.log("Execute full sync");
                fullSync(provider, syncResult);
            }
            // Reached only when neither branch threw.
            CloudDocumentsApplication.onDOCSConnectionStatusChanged(ConnectionState.CONNECTED);
        } catch (CancellationException e) {
            FileSyncService.log("File sync cancelled" + e);          //Console-log
            messageId = R.string.file_sync_cancelled;
        } catch (IOException e) {
            FileSyncService.log("I/O exception while performing file sync" + e);
            messageId = R.string.file_sync_io_error;
            syncResult.stats.numIoExceptions++;
        } catch (UnauthorizedException e) {
            LOG.log(Level.WARNING, sd + "Authorization failed while performing file sync", e);
            messageId = R.string.file_sync_unauthorized;
            syncResult.databaseError = true;
        } catch (DeviceNotFoundException e){
            LOG.log(Level.WARNING, sd + "device registration has not been found, the device may have been revoked", e);
            messageId = R.string.sync_error_device_not_registered;
            syncResult.databaseError = true;
            // Posts the exception itself on the main-thread bus so that subscribers can react to
            // the lost registration.
            BusProvider.mainThreadPoster().post(e);

        } catch (SyncException e) {
            LOG.log(Level.WARNING, sd + "Server error occurred while performing file sync", e);
            messageId = R.string.file_sync_internal_error;
            syncResult.databaseError = true;
        } catch (Exception e) { // For network connection and server connectivity issue
            if (SyncAsyncTaskFailure.handleNetworkConnectionOrServerIssue(e)) {
                FileSyncService.log("Server unavailable while performing file sync" + e);
                messageId = R.string.sync_no_connection_server_unavailable;
                syncResult.stats.numIoExceptions++;
            } else {
                LOG.log(Level.SEVERE, "An error occurred performing file sync", e);
                messageId = R.string.file_sync_internal_error;
                syncResult.databaseError = true;
            }
        } catch (Throwable e) {
            LOG.log(Level.SEVERE, "An error occurred performing file sync", e);
            messageId = R.string.file_sync_internal_error;
            syncResult.databaseError = true;
        } finally {
            FileSyncService.getStatus().setState(FileSyncService.State.INACTIVE);
            if (serverAccount != null) {
                // A messageId of 0 is stored as an empty string rather than a resource lookup.
                String syncMessage = messageId == 0 ? "" : getContext().getString(messageId);
                serverAccount.setSyncMessage(syncMessage);
                serverAccount.setLastSyncTime(System.currentTimeMillis());
                // A failure to persist the profile is only printed, so it cannot replace an
                // exception already propagating from the try block.
                try {
                    AccountProvider.INSTANCE.insertOrUpdate(GlobalContext.getContext().getContentResolver(), serverAccount);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            // MessageFormat fills the four placeholders in order from the SyncResult counters
            // gathered during the run.
            LOG.log(Level.INFO, MessageFormat.format(sd+"File sync: {0} inserts, {1} updates, {2} deletes, {3} skipped due to errors",
                    syncResult.stats.numInserts, syncResult.stats.numUpdates, syncResult.stats.numDeletes, syncResult.stats.numSkippedEntries));
            final long end = System.currentTimeMillis();
            FileSyncService.log("[Performance] File sync execution took " + (end - start) + "ms");
        }
    }

    /**
     * Parsing string of ids to the array.
     */
    private static List<String> parseIds(String idsList) {
        // String.split drops trailing empty strings, so "a,b," yields [a, b]. However, "a,,b"
        // keeps an empty middle id, which resyncFiles then looks up like any other id.
        return Arrays.asList(idsList.split(EXTRA_LIST_FILE_IDS_SEPARATOR));
    }

    /**
     * Concatenation of ids to one line
     */
    static String concatIds(List<String> listIds){
        // If size 1, don't add the separator at the end.
        if (listIds.size() == 1) {
            // Builds the inverse of parseIds: [a, b, c] becomes "a,b,c", a single id is returned
            // unchanged, and an empty list becomes "".
            return listIds.get(0);
        } else if (listIds.size() > 1) {
            StringBuilder sb = new StringBuilder(250); // Initial size of 250 should avoid re-allocation.
            int i = 0;
            for (String id : listIds) {
                sb.append(id);
                // If not the last elem - add the separator at end.
                if(i++ < listIds.size() - 1) {
                    sb.append(EXTRA_LIST_FILE_IDS_SEPARATOR);
                }
            }

            return sb.toString();
        }
        // Empty list.
        return "";
    }

    /**
     * Returns true at once if a client is already initialized for the account. Otherwise it logs
     * in synchronously with the stored encrypted password. With no stored password it returns
     * false without touching messageId or syncResult, so the run ends with an empty message.
     */
    private boolean initSession(SyncResult syncResult) throws Throwable {
        if (SyncClientManager.isInitialized(serverAccount.getDOCSAccountId())) {
            return true;
        }

        if (serverAccount.getEncryptedPassword() != null) {
            LoginTask loginTask = null;
            try {
                loginTask = new LoginTask(serverAccount);
                // Blocks the sync thread until the login task finishes.
                LoginTask.LoginResult loginResult = loginTask.get();
                switch (loginResult) {
                    case SUCCESS:
                        LOG.log(Level.FINEST, "Successful login in file sync");

                        return true;
                    case CANCELLED:
                        // A cancelled login is turned into the same CancellationException that
                        // onPerformSync treats as a cancelled sync.
                        throw new CancellationException();
                    case OFFLINE:
                        FileSyncService.log("No internet connection while performing file sync");
                        messageId = R.string.sync_no_connection_no_internet;
                        syncResult.stats.numIoExceptions++;
                        return false;
                    case IO_EXCEPTION:
                        FileSyncService.log("Server unavailable while performing file sync");
                        messageId = R.string.sync_no_connection_server_unavailable;
                        syncResult.stats.numIoExceptions++;
                        return false;
                    case NO_CONNECTION_PROFILE:
                    case FAILED:
                    case INVALID_SERVER_URL:
                    case INVALID_SERVER:
                    case INVALID_CREDENTIALS:
                        FileSyncService.log("Unable to connect while performing file sync: " + loginResult.name());
                        messageId = R.string.file_sync_unauthorized;
                        syncResult.databaseError = true;
                        return false;

                    // Any other result records an internal error and falls out of the switch to
                    // the final return false.
                    default:
                        LOG.log(Level.SEVERE, "[sync]Internal error performing file sync: " + loginResult.name());
                        messageId = R.string.file_sync_internal_error;
                        syncResult.databaseError = true;
                }
            } catch (InterruptedException e) {
                if (loginTask != null) {
                    loginTask.cancel(true);
                }
                throw new CancellationException();
            } catch (ExecutionException e) {
                // Unwraps the task's failure so onPerformSync classifies the real exception. For
                // example, an IOException raised during login yields the I/O error message.
                throw e.getCause();
            }
        }
        return false;
    }

    /**
     * The order of steps matters. Local edits are uploaded before server state is applied, and the
     * sync points are listed afterwards, so conflict copies registered during upload are already
     * included. The map keyed by item id lets syncRemoteDeleted check each local file without
     * scanning the list.
     */
    private void fullSync(ContentProviderClient provider, SyncResult syncResult) throws Throwable {
        List<OfflineFile> offlineFiles = OfflineFilesProvider.findFilesModifiedOnClient(serverAccount.getDOCSAccountId());
        syncFromDevice(provider, syncResult, offlineFiles);

        String deviceId = syncClient.getDeviceId();
        List<DeviceSyncPoint> deviceSyncPoints = syncClient.getDeviceService().listDeviceSyncPoints(deviceId).getItems();
        Map<String, DeviceSyncPoint> deviceSyncPointsMap = new HashMap<>(deviceSyncPoints.size());
        for (DeviceSyncPoint deviceSyncPoint : deviceSyncPoints) {
            deviceSyncPointsMap.put(deviceSyncPoint.getItemId(), deviceSyncPoint);
        }

        syncRemoteDeleted(provider, syncResult, deviceSyncPointsMap);
        syncFromServer(provider, syncResult, deviceSyncPoints);
        // Recorded only when every step above completed without throwing.
        serverAccount.setLastSuccessFullSyncTime(System.currentTimeMillis());
    }

    /**
     * The status and account are checked again here because resyncFiles passes in arbitrary
     * records looked up by id. isSynced selects between updating the existing synced record and
     * moving the file into the download cache.
     */
    private void syncFromDevice(ContentProviderClient provider, SyncResult syncResult, List<OfflineFile> offlineFiles) throws Throwable {
        for (OfflineFile file : offlineFiles) {
            checkNotCancelled();
            if (OfflineFile.SyncStatus.MODIFIED_CLIENT.equals(file.getSyncStatus()) &&
                    StringUtils.equals(file.getAccountId(), serverAccount.getDOCSAccountId())) {
                if (file.isSynced()) {
                    uploadSyncedFile(provider, syncResult, file);
                } else {
                    uploadUnsyncedFile(provider, syncResult, file);
                }
            }
        }
    }

    /**
     * On success, the record takes the server's file data, ETag and revision. Because the local
     * revision is set equal to the server revision, a later metadata refresh marks the file
     * UP_TO_DATE instead of downloading it again. syncMessage starts as the generic file error so
     * that unexpected throwables still get a message.
     */
    private void uploadSyncedFile(ContentProviderClient provider, SyncResult syncResult, OfflineFile file) throws Throwable {
        String syncMessage = getContext().getString(R.string.file_sync_file_error);
        try {
            setSyncInProgress(provider, file, true);

            UploadResult uploadResult = uploadFile(provider, syncResult, file);
            if (uploadResult.getResultType() == ResultType.SUCCESS) {
                File updatedFile = uploadResult.getTask().getFile();
                file.update(updatedFile);
                file.setETag(uploadResult.getTask().getETag());
                file.setSyncInProgress(false);
                file.setSyncStatus(OfflineFile.SyncStatus.UP_TO_DATE);
                file.setLocalRevisionId(updatedFile.getRevisionId());
                OfflineFilesProvider.update(provider, file);
                syncResult.stats.numUpdates++;
            } else if (uploadResult.getResultType() == ResultType.NOT_LATEST_REVISION
                    || uploadResult.getResultType() == ResultType.ITEM_IN_TRASH
                    || uploadResult.getResultType() == ResultType.ITEM_NOT_FOUND) {
                //Both files are modified, create conflicted file
                UploadResult conflictedResult = createConflictedFile(provider, syncResult, file);
                if (conflictedResult.getResultType() == ResultType.SUCCESS) {
                    File updatedFile = conflictedResult.getTask().getFile();

                    //Add the new file to the device sync points
                    String deviceId = syncClient.getDeviceId();
                    // The conflict copy is registered as a device sync point so the next full sync
                    // keeps it and does not delete it in syncRemoteDeleted.
                    syncClient.getDeviceService().addDeviceSyncPoint(deviceId, updatedFile);
                    //Create the new OfflineFile and register it as synced file
                    OfflineFile createdFile = new OfflineFile(updatedFile);
                    createdFile.setTimestamp(updatedFile.getModifiedTime());
                    createdFile.setSynced(true);
                    createdFile.setSyncStatus(OfflineFile.SyncStatus.UP_TO_DATE);
                    createdFile.setSyncInProgress(false);
                    createdFile.setLocalRevisionId(updatedFile.getRevisionId());
                    // The new record points at the original's local path, so it reuses that file's
                    // encryption initial value and records the AES cipher type.
                    createdFile.setEncryptionInitialValue(file.getEncryptionInitialValue());
                    createdFile.setCipherType(Crypto.CipherType.AES_CIPHER);
                    createdFile.setPath(file.getPath());
                    createdFile.setThumbnailUri(file.getThumbnailUri());
                    createdFile.setETag(conflictedResult.getTask().getETag());
                    OfflineFilesProvider.insert(provider, createdFile);
                    syncResult.stats.numInserts++;

                    //Mark the original file to be downloaded again from the server
                    file.setSyncInProgress(false);
                    // Marking the original as MODIFIED_SERVER makes the content step download the
                    // server's version over the local one.
                    file.setSyncStatus(OfflineFile.SyncStatus.MODIFIED_SERVER);
                    OfflineFilesProvider.update(provider, file);
                } else {
                    syncMessage = getContext().getString(R.string.upload_fail_create_conflicted);
                    handleFileError(provider, syncResult, file, conflictedResult.getException(), syncMessage);
                }
            } else {
                syncMessage = uploadResult.getErrorMessage();
                handleFileError(provider, syncResult, file, uploadResult.getException(), syncMessage);
            }
        } catch (Throwable e) {
            handleFileError(provider, syncResult, file, e, syncMessage);
        }
    }

    /**
     * Handles modified files that are not registered as synced. Whether the upload succeeds
     * directly or as a conflict copy, the local content goes into the temporary download cache and
     * the offline record is removed. A direct success counts as an update, and a conflict copy
     * counts as an insert.
     */
    private void uploadUnsyncedFile(ContentProviderClient provider, SyncResult syncResult, OfflineFile file) throws Throwable {
        String syncMessage = getContext().getString(R.string.file_sync_file_error);
        try {
            setSyncInProgress(provider, file, true);

            UploadResult uploadResult = uploadFile(provider, syncResult, file);
            if (uploadResult.getResultType() == ResultType.SUCCESS) {
                UploadTask task = uploadResult.getTask();
                moveToTempDownload(provider, file, task.getFile(), task.getETag());
                syncResult.stats.numUpdates++;
            } else if (uploadResult.getResultType() == ResultType.NOT_LATEST_REVISION
                    || uploadResult.getResultType() == ResultType.ITEM_IN_TRASH
                    || uploadResult.getResultType() == ResultType.ITEM_NOT_FOUND) {
                //Both files are modified, create conflicted file
                UploadResult conflictedResult = createConflictedFile(provider, syncResult, file);
                if (conflictedResult.getResultType() == ResultType.SUCCESS) {
                    UploadTask task = conflictedResult.getTask();
                    moveToTempDownload(provider, file, task.getFile(), task.getETag());
                    syncResult.stats.numInserts++;
                } else {
                    syncMessage = getContext().getString(R.string.upload_fail_create_conflicted);
                    handleFileError(provider, syncResult, file, conflictedResult.getException(), syncMessage);
                }
            } else {
                syncMessage = uploadResult.getErrorMessage();
                handleFileError(provider, syncResult, file, uploadResult.getException(), syncMessage);
            }
        } catch (Throwable e) {
            handleFileError(provider, syncResult, file, e, syncMessage);
        }
    }

    /**
     * Copies the local file into a temp cache file and registers it under the uploaded file's
     * resolved resource id and new revision. The copied bytes are unchanged, so the cache entry
     * carries the offline encryption key and the file's initial value.
     */
    private void moveToTempDownload(ContentProviderClient provider, OfflineFile file, File updatedFile, String newETag) {
        java.io.File fileToMove = new java.io.File(file.getPath());
        try {
            java.io.File tempCacheFile = TempDownloadCache.createTempFile(updatedFile.getName());
            FileUtils.copyFile(fileToMove, tempCacheFile);
            LOG.log(Level.INFO, "[sync]Copied offline file from {0} to {1}", new Object[]{file.getPath(),
                    tempCacheFile.getPath()});

            Crypto.CredentialsHolder encryptionKey = com.oracle.ccs.documents.android.session.SecurityManager.instance()
                    .getOfflineEncryptionKey();
            com.oracle.ccs.documents.android.download.TempDownloadCache.Entry cacheEntry =
                    new TempDownloadCache.Entry(updatedFile, tempCacheFile, file.getSize(),
                            encryptionKey, file.getEncryptionInitialValue(), newETag);
            com.oracle.ccs.documents.android.download.TempDownloadCache.CacheKey cacheKey =
                    new TempDownloadCache.CacheKey(updatedFile.getResolvedResourceId(), updatedFile.getRevisionId());
            com.oracle.ccs.documents.android.download.TempDownloadCache.getInstance().put(cacheKey, cacheEntry);
        } catch (IOException ignore) {
            //Can't do anything, maybe we will be able to download the file again, he will be marked as new in the sync status
        }
        //Remove the offline file
        OfflineFilesProvider.delete(provider, file.getResourceId());
        //Schedule the deletion of the file
        deleteLocalFileManager.scheduleFileDeletionTask(fileToMove, FILE_DELETION_DELAY);
    }

    /**
     * Builds an upload tied to the existing item through its id, revision and ETag.
     * createConflictedFile, by contrast, uploads the same content as a new item.
     */
    private UploadResult uploadFile(ContentProviderClient provider, SyncResult syncResult, OfflineFile file)
            throws Throwable {
        if (uploadService != null) {
            File localFile = OfflineFilesProvider.getFileFromOfflineFile(file);
            String mimeType = MimeTypeUtil.getMimeType(localFile);
            Uri localFileUri = OfflineFilesContentProvider.getOfflineFileUri(file.getResourceId());
            UploadFileData uploadFileData = new UploadFileData(file.getId(), file.getRevisionId(), file.getETag(),
                    localFileUri, mimeType);
            uploadFileData.setFileName(file.getName());
            uploadFileData.setParentResourceId(localFile.getParentResourceId());

            // Blocks until the upload finishes. InterruptedException and ExecutionException
            // propagate to the caller's catch and from there to handleFileError.
            return uploadService.upload(uploadFileData).getFuture().get();
        } else {
            LOG.log(Level.SEVERE, "Not connected to upload service");
            throw new IllegalStateException("Not connected to upload service");
        }
    }

    /**
     * Uploads the same local content URI without an item id, under a generated conflict name, into
     * the original's parent folder. It asks the server to resolve duplicate names.
     */
    private UploadResult createConflictedFile(ContentProviderClient provider, SyncResult conflictResult, OfflineFile file)
            throws Throwable {
        if (uploadService != null) {
            File localFile = OfflineFilesProvider.getFileFromOfflineFile(file);
            String mimeType = MimeTypeUtil.getMimeType(localFile);
            Uri localFileUri = OfflineFilesContentProvider.getOfflineFileUri(file.getResourceId());
            UploadFileData uploadFileData = new UploadFileData(localFileUri, mimeType);
            uploadFileData.setFileName(generateConflictedName(file.getName()));
            uploadFileData.setParentResourceId(localFile.getParentResourceId());
            uploadFileData.setConflictResolutionMethod(ConflictResolutionMethod.ResolveDuplicates);

            return uploadService.upload(uploadFileData).getFuture().get();
        } else {
            LOG.log(Level.SEVERE, "Not connected to upload service");
            throw new IllegalStateException("Not connected to upload service");
        }
    }

    /**
     * FilenameUtils splits the name, so "report.docx" gives base "report" and extension "docx".
     * These are formatted with the current user's name and the device name through the
     * conflicted_file_name string resource. Fetching the user is a server call made for every
     * conflict.
     */
    private String generateConflictedName(String filename) {
        String name = FilenameUtils.getBaseName(filename);
        String extension = FilenameUtils.getExtension(filename);
        String currentUserName = syncClient.getUserService().getCurrentUser().getName();
        String deviceName = serverAccount.getDeviceName();
        return getContext().getString(R.string.conflicted_file_name, name, currentUserName, deviceName, extension);
    }

    /**
     * Removes local files whose item id has no device sync point. Files still holding unuploaded
     * device edits (MODIFIED_CLIENT) are kept so those edits are not lost. No SyncResult counter
     * is updated for these deletions.
     */
    private void syncRemoteDeleted(ContentProviderClient provider, SyncResult syncResult, Map<String, DeviceSyncPoint> deviceSyncPointsMap) {
        List<OfflineFile> offlineFiles = OfflineFilesProvider.findFilesByAccount(serverAccount.getDOCSAccountId());
        for (OfflineFile file : offlineFiles) {
            if (!deviceSyncPointsMap.containsKey(file.getId()) && file.getSyncStatus() != OfflineFile.SyncStatus.MODIFIED_CLIENT) {
                //These file should be removed.
                OfflineFileUtil.deleteOfflineFile(provider, file);
            }
        }
    }

    /**
     * Metadata must be refreshed first, because it marks records MODIFIED_SERVER and the content
     * step selects records by that status.
     */
    private void syncFromServer(ContentProviderClient provider, SyncResult syncResult, List<DeviceSyncPoint> deviceSyncPoints)
            throws Throwable {
        syncMetadataFromServer(provider, syncResult, deviceSyncPoints);
        syncContentFromServer(provider, syncResult);
    }

    /**
     * For each sync point, a missing local record is created. A record is skipped when its change
     * log sequence matches the sync point or it has pending device edits, and is refreshed
     * otherwise. The changed items are collected and announced in a single event at the end.
     */
    private void syncMetadataFromServer(ContentProviderClient provider, SyncResult syncResult, List<DeviceSyncPoint> deviceSyncPoints)
            throws Throwable {
        List<Item> items = new ArrayList<>(deviceSyncPoints.size());
        for (DeviceSyncPoint deviceSyncPoint : deviceSyncPoints) {
            checkNotCancelled();
            OfflineFile offlineFile = OfflineFilesProvider.getSyncedFile(new ResourceId(serverAccount.getDOCSAccountId(),
                    deviceSyncPoint.getItemId()));
            if (offlineFile == null) {
                createSyncFileMetadata(provider, syncResult, deviceSyncPoint, items);
            } else {
                if ((offlineFile.getChangeLogSeq() != null &&
                        offlineFile.getChangeLogSeq().equals(deviceSyncPoint.getLastChangeLogSequence())) ||
                        offlineFile.getSyncStatus() == OfflineFile.SyncStatus.MODIFIED_CLIENT) {
                    //The file is already synced, continue
                    continue;
                }
                resyncFileMetadata(provider, syncResult, offlineFile, deviceSyncPoint, items);
            }
        }
        if(items.size() > 0) {
            raiseUpdatedEvent(items);
        }
    }

    /**
     * Maps known failure types to a user-facing message: infection, blacklisting, billing limits
     * and a blocked virus scan. Anything else gets the generic file error text. The final handling
     * is delegated to the five-argument overload.
     */
    private void handleFileError(ContentProviderClient provider, SyncResult syncResult, OfflineFile file,
                                 Throwable error)
            throws Throwable {
        int errorMessageId = R.string.file_sync_file_error;
        String sd = "[sync]";
        if (error instanceof InfectedFileException) {
            LOG.log(Level.WARNING, MessageFormat.format(sd+"File {0} was not synced due to virus infection", file.getName()), error);
            errorMessageId = R.string.notification_infected_file_text;
        } else if(error instanceof BlackListedItemException){
            LOG.log(Level.WARNING, MessageFormat.format(sd+"File {0} was not synced because it is blacklisted", file.getName()), error);
            errorMessageId = R.string.notification_upload_fail_blacklist;
        } else if (SyncAsyncTaskFailure.isBillingException(error)) {
            LOG.log(Level.WARNING, MessageFormat.format(sd+"File {0} was not synced because billing limits reached", file.getName()), error);
            errorMessageId = SyncAsyncTaskFailure.getBillingErrorMsgId(error);
        }
        else if (SyncAsyncTaskFailure.isVirusScanBlockedException(error)) {
             LOG.log(Level.WARNING, MessageFormat.format(sd+"File {0} was not synced because file not scanned or blocked", file.getName()), error);
             // The message id comes from the error itself, so the text varies with the scan state
             // it carries.
             errorMessageId = VirusScanStatus.getVirusScanBlockedMsgId(error);
        }

        String errorMessage = getContext().getString(errorMessageId);
        handleFileError(provider, syncResult, file, error, errorMessage);
    }

    /**
     * Always stores the message on the file first. Interruption, connectivity failures and
     * IOException are then rethrown to abort the sync. Any other error counts the file as skipped
     * and sets the run message. For example, an infected file is skipped with numSkippedEntries
     * increased by one, and the run reports a partial error whenever getBillingErrorMsgId returns
     * -1.
     */
    private void handleFileError(ContentProviderClient provider, SyncResult syncResult, OfflineFile file,
                                 Throwable error, String errorMessage)
            throws Throwable {
        String sd = "[sync]";
        setFileSyncError(provider, file, errorMessage);

        if (SyncAsyncTaskFailure.isInterrupted(error) || SyncAsyncTaskFailure.isConnectivityIssue(error) ||
                error instanceof IOException) {      // Network connection and server connectivity issues.
            throw error; //we try to abort the sync if there is connection issues
        } else {
            LOG.log(Level.WARNING, MessageFormat.format(sd+"An error occurred syncing file {0}", file.getName()), error);
            syncResult.stats.numSkippedEntries++;
            // A billing failure's own message takes priority as the run message. The value -1
            // signals no billing message.
            messageId = SyncAsyncTaskFailure.getBillingErrorMsgId(error);
            if(messageId == -1) {
                messageId = R.string.file_sync_partial_error;
            }
        }
    }

    /**
     * Clears the in-progress flag along with setting the error, so the file's overlay stops
     * showing it as syncing. The record stays otherwise unchanged and is retried on the next sync.
     */
    private void setFileSyncError(ContentProviderClient provider, OfflineFile file, String errorMessage) {
        //Set the file with an error. The file will try to sync again in the next sync cycle
        file.setSyncInProgress(false);
        file.setSyncError(errorMessage);
        OfflineFilesProvider.update(provider, file);
        //Notify the error on the file
        OfflineFileUtil.notifyOverlayChanged(file);
    }

    /**
     * Creates a record only for files that still exist and can be downloaded. Others are skipped
     * without removing their sync point. The new record is stored as MODIFIED_SERVER with the sync
     * point's change log sequence, so the content step downloads it and later runs skip it until
     * the sequence changes.
     */
    private void createSyncFileMetadata(ContentProviderClient provider, SyncResult syncResult, DeviceSyncPoint deviceSyncPoint,
                                        List<Item> items)
            throws Throwable {
        File file = getFileFromServer(deviceSyncPoint.getItemId());
        if (file != null && file.getCapability(CapabilityEnum.DOWNLOAD)) {
            OfflineFile offlineFile = new OfflineFile(file);
            offlineFile.setTimestamp(file.getModifiedTime());
            offlineFile.setSynced(true);
            offlineFile.setChangeLogSeq(deviceSyncPoint.getLastChangeLogSequence());
            offlineFile.setSyncStatus(OfflineFile.SyncStatus.MODIFIED_SERVER);
            OfflineFilesProvider.insert(provider, offlineFile);
            syncResult.stats.numInserts++;
            items.add(file);
        }
    }

    /**
     * Ids with no local record are dropped. The remaining records go through the device upload
     * step, then a per-file sync point check, and then a download of those left MODIFIED_SERVER.
     */
    private void resyncFiles(ContentProviderClient provider, SyncResult syncResult, List<String> resyncFilesList)
            throws Throwable {
        List<OfflineFile> offlineFiles = new ArrayList<>(resyncFilesList.size());
        for (String resyncFileId : resyncFilesList) {
            ResourceId resyncFileResId = new ResourceId(serverAccount.getDOCSAccountId(), resyncFileId);
            OfflineFile file = OfflineFilesProvider.get(resyncFileResId);
            if (file != null) {
                offlineFiles.add(file);
            }
        }
        syncFromDevice(provider, syncResult, offlineFiles);

        String deviceId = syncClient.getDeviceId();
        List<Item> items = new ArrayList<>(resyncFilesList.size());

        for (OfflineFile offlineFile : offlineFiles) {
            checkNotCancelled();
            resyncFileMetadataIfChanged(provider, syncResult, deviceId, offlineFile, items);
        }

        //Download their content
        for (OfflineFile offlineFile : offlineFiles) {
            checkNotCancelled();
            // The status is read from the same objects that resyncFileMetadata updates in place,
            // so files it just marked as changed are downloaded here.
            if (offlineFile.getSyncStatus().equals(OfflineFile.SyncStatus.MODIFIED_SERVER)) {
                File file = OfflineFilesProvider.getFileFromOfflineFile(offlineFile);
                downloadFileContent(provider, syncResult, offlineFile, file);
            }
        }
        if(items.size() > 0) {
            raiseUpdatedEvent(items);
        }
    }

    /**
     * Files with pending device edits are left alone. For the others, a missing sync point deletes
     * the local copy. A null or different change log sequence triggers a metadata refresh, and an
     * equal one leaves the file untouched.
     */
    private void resyncFileMetadataIfChanged(ContentProviderClient provider, SyncResult syncResult,
                                             String deviceId, OfflineFile offlineFile, List<Item> items)
            throws Throwable {
        DeviceSyncPoint deviceSyncPoint;
        if (offlineFile.getSyncStatus() == OfflineFile.SyncStatus.MODIFIED_CLIENT) {
            return;
        }

        // Clears the old error on the in-memory record only. It is persisted by any later update
        // of this record during the run.
        offlineFile.setSyncError(null);
        try {
            try {
                deviceSyncPoint = syncClient.getDeviceService().getDeviceSyncPoint(deviceId, offlineFile.getId());
            } catch (ResourceNotFoundException deviceNotFound) {
                //This sync point is not present, so the file should be removed
                OfflineFileUtil.deleteOfflineFile(provider, offlineFile);
                return;
            }
            if ((offlineFile.getChangeLogSeq() == null ||
                    !offlineFile.getChangeLogSeq().equals(deviceSyncPoint.getLastChangeLogSequence()))) {
                resyncFileMetadata(provider, syncResult, offlineFile, deviceSyncPoint, items);
            }
        } catch (Throwable e) {
            handleFileError(provider, syncResult, offlineFile, e);
        }
    }

    /**
     * A file that is gone from the server or no longer downloadable is unsynced. Otherwise the
     * record takes the server metadata and sequence. Its status becomes MODIFIED_SERVER when the
     * server revision differs from the stored local revision, and UP_TO_DATE when they match.
     */
    private void resyncFileMetadata(ContentProviderClient provider, SyncResult syncResult, OfflineFile file,
                                    DeviceSyncPoint deviceSyncPoint, List<Item> items)
            throws Throwable {
        try {
            file.setSyncError(null);
            File serverFile = getFileFromServer(file.getId());
            if (serverFile == null || !serverFile.getCapability(CapabilityEnum.DOWNLOAD)) {
                unsyncFile(provider, syncResult, file, deviceSyncPoint);
                // Unsynced files that still exist are still reported in the updated event, so
                // listeners see their new state.
                if (serverFile != null) {
                    items.add(serverFile);
                }
            } else {
                file.update(serverFile);
                file.setTimestamp(serverFile.getModifiedTime());
                file.setChangeLogSeq(deviceSyncPoint.getLastChangeLogSequence());
                if (!file.getRevisionId().equals(file.getLocalRevisionId())) {
                    file.setSyncStatus(OfflineFile.SyncStatus.MODIFIED_SERVER);
                } else {
                    file.setSyncStatus(OfflineFile.SyncStatus.UP_TO_DATE);
                }
                OfflineFilesProvider.update(provider, file);
                syncResult.stats.numUpdates++;
                items.add(serverFile);
            }
        } catch (Throwable e) {
            handleFileError(provider, syncResult, file, e);
        }
    }

    /**
     * Removes the server sync point and then the local record and content, counting one delete. A
     * sync point that is already missing on the server is not treated as an error.
     */
    private void unsyncFile(ContentProviderClient provider, SyncResult syncResult, OfflineFile offlineFile, DeviceSyncPoint deviceSyncPoint)
            throws Throwable {
        try {
            try {
                syncClient.getDeviceService().deleteDeviceSyncPoint(deviceSyncPoint);
            } catch (ResourceNotFoundException ignore) {
                //already unsynced
            }
            OfflineFileUtil.deleteOfflineFile(provider, offlineFile);
            syncResult.stats.numDeletes++;
        } catch (Throwable e) {
            handleFileError(provider, syncResult, offlineFile, e);
        }
    }

    /**
     * Picks up every record still MODIFIED_SERVER for the account, including ones marked during
     * this run and ones left from earlier runs whose download failed.
     */
    private void syncContentFromServer(ContentProviderClient provider, SyncResult syncResult) throws Throwable {
        List<OfflineFile> offlineFiles = OfflineFilesProvider.findFilesModifiedOnServer(serverAccount.getDOCSAccountId());
        for (OfflineFile file : offlineFiles) {
            checkNotCancelled();
            File localFile = OfflineFilesProvider.getFileFromOfflineFile(file);
            downloadFileContent(provider, syncResult, file, localFile);
        }
    }

    /**
     * Submits one download to the single-thread executor and waits for it. Failures are recorded
     * per file using the underlying cause, and only connectivity-type errors escape through
     * handleFileError.
     */
    private void downloadFileContent(ContentProviderClient provider, SyncResult syncResult, OfflineFile offlineFile, File file)
            throws Throwable {
        SyncDownloadTask downloadTask = new SyncDownloadTask(getContext(), provider, offlineFile, file);

        Future<Void> future = null;
        try {
            future = downloadTask.submit(executor);
            future.get();
        } catch (InterruptedException e) {
            // Cancels the running download as well before reporting cancellation, so it does not
            // keep writing after the sync stops.
            future.cancel(true);
            throw new CancellationException();
        } catch (ExecutionException e) {
            handleFileError(provider, syncResult, offlineFile, e.getCause());
        } catch (Throwable t) {
            handleFileError(provider, syncResult, offlineFile, t);
        }
    }

    /**
     * Any exception from the lookup yields null. Callers treat null the same as a file that no
     * longer exists on the server.
     */
    private File getFileFromServer(String itemId) {
        File serverFile = null;
        try {
            serverFile = syncClient.getItemsService().getFile(itemId);
        } catch (Exception ignore) {
            // File is not present on server anymore. Ignore it - it will be removed.
        }

        return serverFile;
    }

    /**
     * Favorite flags are applied to the items before the event is posted to the main thread, so
     * subscribers receive the items already marked.
     */
    private void raiseUpdatedEvent(List<Item> items) {
        syncClient.getFavoritesService().markFavorites(items);
        BusProvider.mainThreadPoster().post(new ItemsUpdatedOnServerEvent(items));
    }

    /**
     * Package-visible helper that persists the in-progress flag and refreshes the file's overlay.
     * setFileSyncError and the success paths clear the flag again.
     */
    static void setSyncInProgress(ContentProviderClient provider, OfflineFile file, boolean syncInProgress) {
        //The sync is going to start
        file.setSyncInProgress(syncInProgress);
        OfflineFilesProvider.update(provider, file);
        //Notify the update of the file
        OfflineFileUtil.notifyOverlayChanged(file);
    }
}
