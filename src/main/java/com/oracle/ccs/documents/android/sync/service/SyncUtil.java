/*
 * Static helpers for synced offline files. They build storage paths: content goes in app-specific
 * external storage, and thumbnails go in internal storage under names derived from item and
 * revision. They also delete synced data by account or in full, open a synced file in another app
 * with a confirmation when it is stale, and show stop-sync confirmation dialogs that start
 * unsyncing and post an event. SyncDownloadTask relies on the path helpers to place new content
 * and thumbnails.
 */
package com.oracle.ccs.documents.android.sync.service;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.async.BusProvider;
import com.oracle.ccs.documents.android.database.offline.OfflineFile;
import com.oracle.ccs.documents.android.database.offline.OfflineFilesContentProvider;
import com.oracle.ccs.documents.android.database.offline.OfflineFilesProvider;
import com.oracle.ccs.documents.android.download.DownloadedFileIntentUtils;
import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.documents.android.offline.OfflineFileUtil;
import com.oracle.ccs.documents.android.sync.StopSyncingItemsEvent;
import com.oracle.ccs.documents.android.util.FileSystemUtil;
import com.oracle.ccs.documents.android.util.MimeTypeUtil;
import com.oracle.webcenter.cloud.documents.android.R;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.sync.client.DigestUtils;
import oracle.webcenter.sync.client.SyncClient;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Static utility methods for the Sync Service.
 */
public final class SyncUtil {

    private static final Logger LOG = LogUtil.getLogger(SyncUtil.class);

    private SyncUtil() {}

    public static final String SYNC_THUMBNAIL_DIR = "sync-thumbnails";
    public static final String SYNC_THUMBNAIL_EXTENSION = ".png";

    public static final String SYNC_FILES_DIR = "sync-files";


    /**
     * Thumbnails are kept in the app's internal directory, separate from the synced content.
     */
    public static File getSyncThumbnailDirectory(Context context) {
        File dir = FileSystemUtil.getInternalApplicationDirectory(context);
        dir = FileSystemUtil.getSubDirectory(dir, SYNC_THUMBNAIL_DIR);
        return dir;
    }

    /**
     * The thumbnail name is not random; it's always based on the item ID and revision ID.
     * Therefore it's possible to generate the thumbnail path from the item ID and revision ID.
     */
    public static File getSyncThumbnail(Context context, String itemId, String revisionId) {
        File dir = getSyncThumbnailDirectory(context);
        // SHA-1 hex of the ID and revision run together, with .png added. The same pair always
        // maps to the same file, while a new revision gets a new name.
        String thumbnailName = DigestUtils.sha1Hex(itemId + revisionId);
        thumbnailName += SYNC_THUMBNAIL_EXTENSION;
        File thumbnailFile = new File(dir, thumbnailName);
        return thumbnailFile;
    }


    public static File getSyncFileDirectory(Context context) {
        // Synced content lives in app-specific external storage rather than the internal directory
        // used for thumbnails.
        File dir = context.getExternalFilesDir(null);
        dir = FileSystemUtil.getSubDirectory(dir, SYNC_FILES_DIR);
        return dir;
    }

    /**
     * Creates a unique file path specifically for the synced file.
     * @param fileName file name and extension
     */
    public static File createSyncFilePath(Context context, String fileName) throws IOException {
        String extension = FileSystemUtil.getExtension(fileName);
        File dir = getSyncFileDirectory(context);
        // createTempFile creates the empty file at once and adds a random part to the prefix, so
        // two calls never return the same path.
        return File.createTempFile("synchronization", extension, dir);
    }

    /**
     * Deletes all offline items of the given account and removes this device's sync points
     * on the server.
     */
    public static void deleteSyncedFilesByAccount(Context context, String serverAccountId) {
        // Local rows and files are removed first; the server call that follows can still fail
        // after that.
        OfflineFileUtil.deleteOfflineFilesByAccount(context, serverAccountId);

        SyncClient syncClient = SyncClientManager.getClient(serverAccountId);
        String syncClientDeviceId = syncClient.getDeviceId();
        // Removes every sync point this device has on the server, not only those of the removed
        // items.
        syncClient.getDeviceService().deleteDeviceSyncPoints(syncClientDeviceId);
    }

    /**
     * Deletes all synced files and thumbnails from local storage.
     * Does not unregister files from the server.
     */
    public static void deleteAllSyncedFiles(Context context) {
        // Clears the provider rows before the directories, then releases the provider client.
        OfflineFilesProvider.acquire(context).deleteAll().release();

        try {
            // Each directory is deleted in its own try, so a failure on the content directory
            // still lets the thumbnail directory be removed.
            FileUtils.deleteDirectory(getSyncFileDirectory(context));
        } catch (IOException e) {
            LOG.log(Level.SEVERE, "Error deleting sync file directory");
        }
        try {
            FileUtils.deleteDirectory(getSyncThumbnailDirectory(context));
        } catch (IOException e) {
            LOG.log(Level.SEVERE, "Error deleting sync thumbnail directory");
        }
    }

    public static void invokeActivityForFile(final Context context, final OfflineFile offlineFile,
                       oracle.webcenter.sync.data.File item, String action, String category) {
        // The intent points at the offline content provider URI keyed by the resolved resource ID,
        // not at the file path.
        final Intent intent = DownloadedFileIntentUtils.buildFileActionIntent(action, category,
                OfflineFilesContentProvider.getOfflineFileUri(item.getResolvedResourceId()),
                MimeTypeUtil.getMimeType(item));
        // do nothing, if there's no activity available for the plain intent:
        if (!DownloadedFileIntentUtils.verifyActivityIsAvailable(context, intent, true)) {
            // If no app can handle the action, the method returns silently with no toast or
            // dialog.
            return;
        }

        // show a toast if the offline file is missing
        if(!checkFileExists(offlineFile)) {
            Toast.makeText(context, R.string.sync_item_missing, Toast.LENGTH_LONG).show();
            return;
        }

        // If the item is up to date or only modified locally, just start the activity.
        // Otherwise, show a confirmation dialog.
        switch (offlineFile.getSyncStatus()) {
            case UP_TO_DATE:
            case MODIFIED_CLIENT:
                break;
            default:
                final int titleId;
                final int messageId;
                // The message depends on whether a download is running: in-progress wording if so,
                // out-of-date wording otherwise.
                if (offlineFile.isSyncInProgress()) {
                    titleId = R.string.file_sync_in_progress_dialog_title;
                    messageId = R.string.file_sync_in_progress_dialog_message;
                } else {
                    titleId = R.string.file_sync_out_of_date_dialog_title;
                    messageId = R.string.file_sync_out_of_date_dialog_message;
                }
                new AlertDialog.Builder(context)
                        .setTitle(titleId)
                        .setMessage(messageId)
                        .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // On confirmation, the same intent built above is launched.
                                DownloadedFileIntentUtils.startFileActionActivity(context, intent);
                            }
                        })
                        .setNegativeButton(R.string.button_no, null)
                        .show();
                // Returns so the unconditional launch below does not also run.
                return;
        }

        DownloadedFileIntentUtils.startFileActionActivity(context, intent);
    }

    /**
     * A null or empty stored path counts as missing, as does a path whose file no longer exists.
     */
    public static boolean checkFileExists(OfflineFile offlineFile) {
        if (!StringUtils.isEmpty(offlineFile.getPath())) {
            File file = new File(offlineFile.getPath());
            return file.exists();
        }
        return false;
    }

    /**
     * Shared click handler for both stop-sync dialogs, which attach it only to the positive
     * button.
     */
    private static class StopSyncListener implements DialogInterface.OnClickListener {
        
        private final FragmentActivity ctx;
        private final String serverAccountId;
        /**
         * Null when all items of the account should stop syncing, as passed by
         * showStopSyncAllConfirmDialog.
         */
        private final List<String> stopSyncIds;

        public StopSyncListener(FragmentActivity ctx, String serverAccountId, List<String> stopSyncIds) {
            this.ctx = ctx;
            this.serverAccountId = serverAccountId;
            this.stopSyncIds = stopSyncIds;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Starts the unsync service only for the positive button and dismisses the dialog for
            // any button.
            if(which == DialogInterface.BUTTON_POSITIVE) {
                FileSyncService.startUnsyncFiles(ctx, serverAccountId, stopSyncIds);
            }
            dialog.cancel();

            if (which == DialogInterface.BUTTON_POSITIVE) {
                // Posted on the main thread after the unsync has been started, with the same IDs,
                // which may be null.
                BusProvider.mainThreadPoster().post(
                        new StopSyncingItemsEvent(stopSyncIds));
            }
        }
    };

    /**
     * Confirms stopping sync for the given item IDs; the OK button starts unsyncing them.
     */
    public static void showStopSyncConfirmDialog(FragmentActivity ctx, String message, String serverAccountId, List<String> stopSyncIds) {
        DialogInterface.OnClickListener listener = new StopSyncListener(ctx, serverAccountId, stopSyncIds);
        new AlertDialog.Builder(ctx)
                .setTitle(R.string.stop_sync_confirmation_dialog_title)
                .setMessage(message)
                .setPositiveButton(R.string.button_ok, listener)
                .setNegativeButton(R.string.button_cancel, null).show();
    }

    /**
     * Passes null IDs to the listener, meaning stop syncing everything for the account.
     */
    public static void showStopSyncAllConfirmDialog(FragmentActivity ctx, String serverAccountId) {
        DialogInterface.OnClickListener listener = new StopSyncListener(ctx, serverAccountId, null);
        new AlertDialog.Builder(ctx)
                .setTitle(R.string.stop_sync_confirmation_dialog_title)
                .setMessage(R.string.confirmation_stop_syncing_all)
                .setPositiveButton(R.string.button_ok, listener)
                .setNegativeButton(R.string.button_cancel, null).show();
    }
}
