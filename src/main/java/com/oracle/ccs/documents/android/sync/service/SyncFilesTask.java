/*
 * Registers a list of server files as sync points for this device and inserts offline database
 * rows for files not yet tracked locally. It then asks FileSyncService to resync all of the given
 * files. One content provider client serves the whole loop and is released in finally, even on
 * error. The returned event lists only the newly inserted files.
 */
package com.oracle.ccs.documents.android.sync.service;

import android.content.ContentProviderClient;

import com.oracle.ccs.documents.android.ContentApplication;
import com.oracle.ccs.documents.android.api.SyncClientAsyncTask;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.database.offline.OfflineFile;
import com.oracle.ccs.documents.android.database.offline.OfflineFilesProvider;
import com.oracle.ccs.documents.android.item.async.UpdateOverlayEvent;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.ArrayList;
import java.util.List;

import oracle.webcenter.sync.client.SyncClient;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.exception.ResourceAlreadyExistsException;
import oracle.webcenter.sync.exception.SyncException;

/**
 * SyncClient-specific task.
 */
public final class SyncFilesTask extends SyncClientAsyncTask<UpdateOverlayEvent> {
    private final ContentApplication app;
    private final String serverAccountId;
    private final List<File> files;

    public SyncFilesTask(String serverAccountId, List<File> files) {
        // The string resource is handed to the base task, which uses it as its error message.
        super(R.string.file_sync_internal_error);
        this.serverAccountId = serverAccountId;
        this.app = ContentApplication.appCtx();
        this.files = files;
    }

    @Override
    protected UpdateOverlayEvent performOperation() throws SyncException {
        SyncClient syncClient = SyncClientManager.getClient(serverAccountId);
        String deviceId = syncClient.getDeviceId();
        ContentProviderClient providerClient = OfflineFilesProvider.acquireContentProviderClient(app);
        // Collects only the files that get a new offline row; this becomes the overlay event's
        // payload.
        List<File> filesNotSynced = new ArrayList<File>(files.size());
        try {
            for (File file : files) {
                try {
                    // An existing sync point is ignored, so repeating the call for an already
                    // synced file is harmless.
                    syncClient.getDeviceService().addDeviceSyncPoint(deviceId, file);
                } catch (ResourceAlreadyExistsException ex) {
                    // Skip; if the item was already synced, that's not a problem
                }
                // Files already in the offline table keep their rows unchanged; only unknown
                // resolved IDs get a new row.
                if (OfflineFilesProvider.get(file.getResolvedResourceId()) == null) {
                    OfflineFile syncedFile = new OfflineFile(file);
                    syncedFile.setTimestamp(file.getModifiedTime());
                    syncedFile.setSynced(true);
                    // MODIFIED_SERVER marks the new row as needing a download, which the resync
                    // below then performs.
                    syncedFile.setSyncStatus(OfflineFile.SyncStatus.MODIFIED_SERVER);
                    OfflineFilesProvider.insert(providerClient, syncedFile);
                    filesNotSynced.add(file);
                }
            }
        } finally {
            providerClient.release();
        }
        // Runs after the provider client is released and covers every given file, including ones
        // that already had rows. It is skipped if the loop throws.
        FileSyncService.startResyncFiles(app, serverAccountId, Item.getResolvedIds(files));
        return new UpdateOverlayEvent(filesNotSynced);
    }
}
