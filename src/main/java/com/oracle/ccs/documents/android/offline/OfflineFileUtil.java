package com.oracle.ccs.documents.android.offline;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;

import com.oracle.ccs.documents.android.async.BusProvider;
import com.oracle.ccs.documents.android.database.offline.OfflineFile;
import com.oracle.ccs.documents.android.database.offline.OfflineFilesProvider;
import com.oracle.ccs.documents.android.item.async.UpdateOverlayEvent;
import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.documents.android.util.FileSystemUtil;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.sync.client.DigestUtils;
import oracle.webcenter.sync.data.ResourceId;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Utility class for working with offline files.
 */
public final class OfflineFileUtil {

    public static final String OFFLINE_THUMBNAIL_DIR = "offline-thumbnails";

    public static final String OFFLINE_THUMBNAIL_EXTENSION = ".png";

    private static final Logger LOG = LogUtil.getLogger(OfflineFileUtil.class);

    private OfflineFileUtil() {
    }

    /**
     * Gets the {@link File} path for the directory that stores all the thumbnails for offline files.
     *
     * @param context The context to use
     * @return The {@link File} path
     */
    public static File getOfflineThumbnailDirectory(Context context) {
        File rootPath = FileSystemUtil.getInternalApplicationDirectory(context);
        return FileSystemUtil.getSubDirectory(rootPath, OFFLINE_THUMBNAIL_DIR);
    }

    /**
     * Gets the thumbnail path for a given file ID and revision. The name is the SHA-1 hex digest of the ID and
     * revision with the thumbnail extension.
     *
     * @param context The context to use
     * @param fileId The ID of the file on the Sync Service
     * @param revision The revision of the file (can be null)
     * @return The {@link java.io.File} handle for the thumbnail path
     */
    public static File getOfflineThumbnail(Context context, String fileId, String revision) {
        File subDir = getOfflineThumbnailDirectory(context);
        // String concatenation turns a null revision into "null", e.g. "abc" + null becomes
        // "abcnull". The name is 40 hex characters plus ".png".
        String filename = DigestUtils.sha1Hex(fileId + revision) + OFFLINE_THUMBNAIL_EXTENSION;
        return new File(subDir, filename);
    }

    public static File getOfflineFileDirectory(Context context) {
        return FileSystemUtil.getExternalApplicationDirectory(context);
    }

    public static File createOfflineFilePath(Context context, String filename) throws IOException {
        // createTempFile creates an empty file with a unique "dnld" name, so the same filename
        // yields a different path each time. A null suffix makes it use ".tmp".
        return File.createTempFile("dnld", FileSystemUtil.getExtension(filename), getOfflineFileDirectory(context));
    }

    /**
     * Gets the full path to a file with the name {@code filename} in the main cache directory. This path will be used
     * for temporarily storing decrypted offline files.
     *
     * @param context The context to use
     * @param filename The filename
     * @return The path to the file.
     */
    public static File getDecryptedOfflineFilePath(Context context, String filename) {
        File cacheDir = FileSystemUtil.getCacheDirectory(context);
        // Only a path is built, with no file created. Equal filenames map to the same cache path.
        return new File(cacheDir, filename);
    }

    /**
     * Gets the size of all the offline files.
     *
     * @param context The context to use
     * @return Size in bytes of all the offline files
     */
    public static long getDownloadedFilesSize(Context context) {
        long filesSize = FileSystemUtil.getFolderSize(getOfflineFileDirectory(context), false);
        long thumbnailsSize = FileSystemUtil.getFolderSize(getOfflineThumbnailDirectory(context));
        return filesSize + thumbnailsSize;
    }

    /**
     * Delete the locally downloaded file for {@code id}.
     *
     * @param context The context used.
     * @param id The {@link ResourceId} of the file that needs to be deleted
     */
    public static void deleteOfflineFile(Context context, ResourceId id) {
        // The record is read before deletion because its path and thumbnail URI are needed
        // afterwards.
        OfflineFile offlineFile = OfflineFilesProvider.get(id);
        if (offlineFile != null) {
            // The database row is removed before the files. If deleting a file fails, the row is
            // still gone.
            OfflineFilesProvider.acquire(context).delete(id).release();
            deleteOfflineFileContent(offlineFile);
        }
    }

    /**
     * Delete the locally downloaded file for {@code offlineFile}.
     *
     * @param client {@link ContentProviderClient} to use
     * @param offlineFile The {@link OfflineFile} that needs to be deleted
     */
    public static void deleteOfflineFile(ContentProviderClient client,
                                         OfflineFile offlineFile) {
        if (offlineFile != null) {
            OfflineFilesProvider.delete(client, offlineFile.getResourceId());
            deleteOfflineFileContent(offlineFile);
        }
    }

    /**
     * This method will delete local file content (file and thumbnail) but will
     * not delete offline file record from a database.
     *
     * @param offlineFile the {@link OfflineFile} whose content is deleted
     */
    public static void deleteOfflineFileContent(OfflineFile offlineFile){
        if (offlineFile != null) {
            if (offlineFile.getPath() != null) {
                // make sure that file still exists
                File localFile = new File(offlineFile.getPath());
                if (localFile.exists()) {
                    boolean deleteResult = localFile.delete();
                    if (!deleteResult) {
                        LOG.log(Level.WARNING, "Unable to remove offline file with path ''{0}''", localFile.getPath());
                    }
                }
            }

            String thumbnailUri = offlineFile.getThumbnailUri();
            if (!StringUtils.isBlank(thumbnailUri)) {
                Uri uri = Uri.parse(thumbnailUri);
                File thumbnailFile = new File(uri.getPath());
                if (thumbnailFile.exists()) {
                    // The thumbnail delete result is ignored.
                    thumbnailFile.delete();
                }
            }

            // This is logged even when a delete above failed.
            LOG.log(Level.FINE, "Successfully deleted offline file''{0}''", offlineFile.getId());
        }
    }

    /**
     * Deletes all downloaded files
     *
     * @param context The context to use.
     */
    public static void deleteAllDownloadedFiles(Context context) {
        // Records are removed first. Files left behind by a later failure have no row.
        OfflineFilesProvider.acquire(context).deleteAll().release();

        // First delete all the files.
        File offlineFileDir = getOfflineFileDirectory(context);
        if (offlineFileDir != null) {
            File[] files = offlineFileDir.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    // Only regular files at the top level are deleted. Subdirectories stay.
                    if (file.isFile()) {
                        file.delete();
                    }
                }
            }
        }

        // Then delete all the thumbnails.
        File thumbnailDir = getOfflineThumbnailDirectory(context);
        try {
            // This removes the thumbnail directory itself as well as its contents.
            FileUtils.deleteDirectory(thumbnailDir);
        }
        catch (IOException e) {
            // The exception itself is not logged, only this message.
            LOG.log(Level.SEVERE, "Error deleting offline thumbnail directory");
        }
    }

    /**
     * Deletes all downloaded files for specific account.
     *
     * @param context   context to use
     * @param accountId ID of the account
     */
    public static void deleteOfflineFilesByAccount(Context context, String accountId) {

        // One client serves the whole loop and is released even if a deletion throws.
        ContentProviderClient client = OfflineFilesProvider.acquireContentProviderClient(context);
        try {
            for (OfflineFile file : OfflineFilesProvider.findFilesByAccount(accountId)) {
                deleteOfflineFile(client, file);
            }
        }
        finally {
            client.release();
        }

    }

    /**
     * Retrieve size of all downloaded files for a specified account.
     *
     * @param context   context to use
     * @param accountId ID of the account
     * @return size in bytes of the account's offline files and thumbnails
     */
    public static long sizeOfflineFilesByAccount(Context context, String accountId) {
        long filesSize = 0l;
        // Missing local files and thumbnails count as 0 bytes.
        for (OfflineFile file : OfflineFilesProvider.findFilesByAccount(accountId)) {
            if (file.getPath() != null) {
                File localFile = new File(file.getPath());
                if (localFile.exists()) {
                    filesSize += localFile.length();
                }
            }

            String thumbnailUri = file.getThumbnailUri();
            if (!StringUtils.isBlank(thumbnailUri)) {
                Uri uri = Uri.parse(thumbnailUri);
                File thumbnailFile = new File(uri.getPath());
                if (thumbnailFile.exists()) {
                    filesSize += thumbnailFile.length();
                }
            }
        }

        return filesSize;
    }

    public static boolean isFileVersionDownloaded(ResourceId resourceId, String versionId) {
        OfflineFile offlineFile = OfflineFilesProvider.get(resourceId);

        return offlineFile != null
            && !StringUtils.isEmpty(offlineFile.getPath())
            && versionId.equals(offlineFile.getLocalRevisionId());
    }

    public static boolean isFileAnyVersionDownloaded(ResourceId resourceId) {
        OfflineFile offlineFile = OfflineFilesProvider.get(resourceId);
        return offlineFile != null && !StringUtils.isEmpty(offlineFile.getPath());
    }

    public static void notifyOverlayChanged(OfflineFile offlineFile) {
        oracle.webcenter.sync.data.File file = OfflineFilesProvider.getFileFromOfflineFile(offlineFile);
        UpdateOverlayEvent event = new UpdateOverlayEvent(Collections.singletonList(file));
        // A single-file event is delivered on the main thread.
        BusProvider.mainThreadPoster().post(event);
    }
}
