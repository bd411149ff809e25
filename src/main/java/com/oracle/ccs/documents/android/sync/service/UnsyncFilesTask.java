/*
 * Removes the offline copies of files for one server account and returns the affected files
 * wrapped in an UpdateOverlayEvent. With a list of item ids, each id that has an offline record
 * has its local copy deleted through OfflineFilesProvider. The server's device service is then
 * asked to delete the matching device sync point, and server failures are ignored. With no list,
 * it gathers every offline file of the account and deletes them all through SyncUtil. In the
 * item-id path, the returned list holds only files that had an offline record.
 */
package com.oracle.ccs.documents.android.sync.service;

import android.content.ContentProviderClient;

import com.oracle.ccs.documents.android.ContentApplication;
import com.oracle.ccs.documents.android.api.SyncClientAsyncTask;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.database.offline.OfflineFile;
import com.oracle.ccs.documents.android.database.offline.OfflineFilesProvider;
import com.oracle.ccs.documents.android.item.async.UpdateOverlayEvent;
import com.oracle.ccs.documents.android.offline.OfflineFileUtil;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.ArrayList;
import java.util.List;

import oracle.webcenter.sync.client.SyncClient;
import oracle.webcenter.sync.data.DeviceSyncPoint;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.ResourceId;
import oracle.webcenter.sync.exception.SyncException;

/**
 * Unsync files in a background task
 */
public final class UnsyncFilesTask extends SyncClientAsyncTask<UpdateOverlayEvent> {

    private final String serverAccountId;
    /**
     * A null value selects the whole-account branch of performOperation. Otherwise only these ids
     * are unsynced.
     */
    private final List<String> itemIds;

    public UnsyncFilesTask(String serverAccountId, List<String> itemIds) {
        // Hands the base class the string resource for the unsync error.
        super(R.string.file_unsync_error);

        this.serverAccountId = serverAccountId;
        this.itemIds = itemIds;
    }

    /**
     * Passes a null id list, so the task unsyncs every offline file of the account.
     */
    public UnsyncFilesTask(String serverAccountId) {
        this(serverAccountId, null);
    }

    @Override
    protected UpdateOverlayEvent performOperation() throws SyncException {
        SyncClient syncClient = SyncClientManager.getClient(serverAccountId);
        if (itemIds != null) {
            // unsync specified files
            String deviceId = syncClient.getDeviceId();

            // Must be released; the finally block below does that even when a deletion throws.
            ContentProviderClient cpc = OfflineFilesProvider.acquireContentProviderClient(ContentApplication.appCtx());
            // Sized for the largest case, where every id has an offline copy.
            final List<File> result = new ArrayList<>(itemIds.size());
            try {
                // delete entries, collect files with an offline copy (if any)
                List<DeviceSyncPoint> deviceSyncPoints = new ArrayList<>(itemIds.size());
                for (String itemId : itemIds) {
                    // Ids with no offline record are skipped and give neither a sync point nor a
                    // result entry. For example, ids [a, b] where only a is synced yield one sync
                    // point and a one-element result.
                    OfflineFile offlineFile = OfflineFilesProvider.getSyncedFile(new ResourceId(serverAccountId, itemId));
                    if (offlineFile != null) {
                        deviceSyncPoints.add(new DeviceSyncPoint(deviceId, itemId));

                        // Local copies are deleted before any server call. A later server failure
                        // therefore leaves them deleted.
                        OfflineFileUtil.deleteOfflineFile(cpc, offlineFile);

                        result.add(OfflineFilesProvider.getFileFromOfflineFile(offlineFile));
                    }
                }

                // delete remote device sync points
                for (DeviceSyncPoint deviceSyncPoint : deviceSyncPoints) {
                    // Each sync point is deleted in its own call and a SyncException is swallowed.
                    // One failing point neither stops the rest nor fails the task.
                    try {
                        syncClient.getDeviceService().deleteDeviceSyncPoint(deviceSyncPoint);
                    } catch (SyncException e) {
                        // ignore
                    }
                }
            } finally {
                cpc.release();
            }

            return new UpdateOverlayEvent(result);
        } else {
            // unsync all files for an account
            List<OfflineFile> offlineFiles = OfflineFilesProvider.findFilesByAccount(serverAccountId);

            // Collected before the bulk delete below, so the event lists every offline file the
            // account had.
            final List<File> result = new ArrayList<>(offlineFiles.size());
            for (OfflineFile offlineFile : offlineFiles) {
                result.add(OfflineFilesProvider.getFileFromOfflineFile(offlineFile));
            }

            // delete all offline copies
            SyncUtil.deleteSyncedFilesByAccount(ContentApplication.appCtx(), serverAccountId);
            return new UpdateOverlayEvent(result);
        }
    }
}
