package com.oracle.ccs.documents.android.sync;

import android.app.Application;
import android.content.Context;

import com.oracle.ccs.documents.android.database.offline.OfflineFile;
import com.oracle.ccs.documents.android.database.offline.OfflineFilesProvider;
import com.oracle.ccs.documents.android.item.async.ItemNewVersionCreatedEvent;
import com.oracle.ccs.documents.android.item.async.ItemsDeletedEvent;
import com.oracle.ccs.documents.android.item.async.ItemsRetrievedEvent;
import com.oracle.ccs.documents.android.item.async.ItemsUpdatedEvent;
import com.oracle.ccs.documents.android.sync.service.FileSyncService;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.Item;

/**
 * Receives event notifications that use the Otto event bus via which the offline file records are to be updated
 */
public final class FileSyncEventHandler {

    private final Context          context;
    private final ExecutorService  executor = Executors.newSingleThreadExecutor();

    /**
     * The Application context is kept, so the handler is not tied to any activity's lifecycle.
     */
    public FileSyncEventHandler(Application app) {
        this.context = app;
    }

    @Subscribe
    public void onItemDeleted(final ItemsDeletedEvent event) {
        List<String> fileResolvedIds = getSyncedFilesResolvedIds(event.items);
        if (fileResolvedIds.size() > 0) {
            // Only unsync the files locally
            String accountId = event.items.get(0).getServerAccountId();
            FileSyncService.startUnsyncFiles(this.context, accountId, fileResolvedIds);
        }
    }

    /**
     * Returns the ids of the OfflineFile records, not the items' resolved ids. Items without a
     * synced record are skipped, and empty input gives an empty list.
     */
    private List<String> getSyncedFilesResolvedIds(final List<? extends Item> items) {
        List<String> fileResolvedIds = new ArrayList<String>();
        for (Item item : items) {
            OfflineFile file = OfflineFilesProvider.getSyncedFile(item.getResolvedResourceId());
            if (file != null) {
                fileResolvedIds.add(file.getId());
            }
        }
        return fileResolvedIds;
    }

    @Subscribe
    public void onItemUpdated(final ItemsUpdatedEvent event) {
        // Each synced item gets its own task with a one-element list.
        for (Item item : event.items) {
            if (OfflineFilesProvider.getSyncedFile(item.getResolvedResourceId()) != null) {
                submitUpdateSyncedFilesTask(Collections.singletonList(item));
            }
        }
    }

    @Subscribe
    public void onNewVersionCreated(final ItemNewVersionCreatedEvent event) {
        // A null item is ignored.
        if (event.item != null && OfflineFilesProvider.getSyncedFile(event.item.getResolvedResourceId()) != null) {
            submitUpdateSyncedFilesTask(Collections.singletonList(event.item));
        }
    }

    /**
     * Checks all the retrieved items and resets the sync status of synced files whose modified time on the server
     * is not older than on the local client and whose revision differs.
     *
     * @param event ItemsRetrievedEvent, all the items for which the file modified times should be compared
     */
    @Subscribe
    public void onItemsRetrieved(final ItemsRetrievedEvent event) {
        submitUpdateSyncedFilesTask(event.items);
    }

    private void submitUpdateSyncedFilesTask(final List<? extends Item> items) {
        // All calls share one single-thread executor, so tasks run in the order they are submitted.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                updateSyncedFiles(items);
            }
        });
    }

    /**
     * Runs off the event thread. Non-file items, unsynced files and files with no server modified
     * time are left untouched.
     */
    private void updateSyncedFiles(final List<? extends Item> items) {
        List<OfflineFile> updatedOfflineFiles = new ArrayList<>(items.size());
        boolean syncNeeded = false; // Whether a file synced from the server has a new version
        String accountId = null;

        for (Item item : items) {
            if (item.isFile()) {
                File file = (File) item;
                OfflineFile offlineFile = OfflineFilesProvider.getSyncedFile(item.getResolvedResourceId());
                if (offlineFile != null && (file.getModifiedTime() != null)) { // If file is synced, compare modified times

                    // Files whose server modified time is older than the timestamp of the offline file are skipped,
                    // so their sync status is not reset even if the revision id is different.
                    if (!file.getModifiedTime().before(offlineFile.getTimestamp())) {
                        final String updatedRevisionId     = file.getRevisionId();
                        final String existingRevisionId    = offlineFile.getRevisionId();
                        if (!updatedRevisionId.equals(existingRevisionId)) {
                            offlineFile.setSyncStatus(OfflineFile.SyncStatus.MODIFIED_SERVER);
                            // When several files change, the account of the last one is used for
                            // the sync request.
                            accountId = offlineFile.getAccountId();
                            syncNeeded = true;
                        }
                        // Update the file information and timestamp of the offline file record.
                        offlineFile.update(file);
                        offlineFile.setTimestamp(file.getModifiedTime());
                        updatedOfflineFiles.add(offlineFile);
                    }
                }
            }
        }

        // The provider is acquired only when there is something to write. The finally block
        // releases it even if the update throws.
        if (updatedOfflineFiles.size() > 0) {
            OfflineFilesProvider provider = OfflineFilesProvider.acquire(this.context);
            try {
                provider.update(updatedOfflineFiles);
            } finally {
                provider.release();
            }
        }
        // A single sync is requested per batch, after the records are written. The sync therefore
        // sees the MODIFIED_SERVER status.
        if (syncNeeded) {
            FileSyncService.requestSync(this.context, accountId, false);
        }
    }
}
