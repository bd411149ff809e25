/*
 * Downloads the current revision of one offline file and its thumbnail, then records the result in
 * the offline files database. submit runs doInBackground on an executor, which picks new storage
 * paths and a fresh IV, marks the row as sync in progress and streams the content to a new file,
 * encrypted when an offline key exists, before trying the thumbnail. Only after updateTable has
 * written the new path, IV, ETag and status are the previous file and thumbnail deleted, so a
 * failed content download leaves the row pointing at the old copy. cancel interrupts the worker
 * thread, and the copy loop checks for that between buffer reads.
 */
package com.oracle.ccs.documents.android.sync.service;

import android.content.ContentProviderClient;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.oracle.ccs.documents.android.ContentApplication;
import com.oracle.ccs.documents.android.api.SyncAsyncTaskFailure;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.database.offline.OfflineFile;
import com.oracle.ccs.documents.android.database.offline.OfflineFilesProvider;
import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.documents.android.offline.OfflineFileUtil;
import com.oracle.ccs.documents.android.preview.document.bitmap.webpsvg.DownloadRenditionStreamTask;
import com.oracle.ccs.documents.android.util.Crypto;
import com.oracle.ccs.documents.android.util.InvalidSVGException;
import com.oracle.ccs.documents.android.util.SVGUtils;
import com.oracle.ccs.mobile.ConnectionState;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.cloud.documents.android.CloudDocumentsApplication;
import oracle.webcenter.sync.client.SyncClient;
import oracle.webcenter.sync.data.FileContent;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Downloads a file from the sync service, saves the synced file to storage, updates the
 * file in the offline database, and removes the old file and thumbnail, if they exist.
 */
public final class SyncDownloadTask {

    private static final Logger LOG = LogUtil.getLogger(SyncDownloadTask.class);

    /**
     * Chunk size for the content copy loop: 20480 bytes, or 20 KiB per read and write.
     */
    private static final int BUFFER_SIZE = 20480;

    private final ContentApplication context;
    private final ContentProviderClient providerClient;
    private final OfflineFile syncedFile;
    /**
     * Looked up once in the constructor from the offline file's account ID and used for every
     * server call this task makes.
     */
    private SyncClient syncClient;
    private final oracle.webcenter.sync.data.File item;

    // fields set during execution:
    private File file;
    /**
     * Becomes true only once a bitmap has actually been written to the thumbnail path; it decides
     * both the stored thumbnail URI and whether the old thumbnail may be deleted.
     */
    private boolean thumbnailDownloaded = false;
    /**
     * A fresh IV is generated for each run and stored in the row next to the new path, so it
     * matches the bytes written by this download.
     */
    private String encryptionIv;
    private Crypto.CredentialsHolder encryptionKey;

    private File oldFile;
    private File thumbnail;
    private File oldThumbnail;
    /**
     * Taken from the content response and saved with the row in updateTable.
     */
    private String etag;

    private Future<Void> future;
    /**
     * Volatile because the worker thread adds to it while getBytesRead may be called from another
     * thread.
     */
    private volatile long bytesRead = 0;

    SyncDownloadTask(Context context, ContentProviderClient providerClient,
                     OfflineFile syncedFile, oracle.webcenter.sync.data.File item) {
        this.context = ContentApplication.from(context);
        this.providerClient = providerClient;
        this.syncedFile = syncedFile;
        this.item = item;
        this.syncClient = SyncClientManager.getClient(syncedFile.getAccountId());
    }

    /**
     * Synchronized together with cancel, so cancel sees the future assigned here; a cancel that
     * comes before submit has nothing to cancel.
     */
    public synchronized Future<Void> submit(ExecutorService executor) {
        this.future = executor.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                doInBackground();
                return null;
            }
        });
        return this.future;
    }

    private void doInBackground() throws Exception {
        FileSyncService.log("---> Sync file from server");
        long startTime = System.currentTimeMillis();

        // The content path is unique and newly created, while the thumbnail path depends only on
        // item and revision, so it can be the same as the old thumbnail's path.
        initFilePaths();
        updateEncryptionParameters();
        // Mark the syncedFile as "sync in progress" in the local DB.
        syncedFile.setSyncError(null);
        // The row is flagged before any network work, and the flag is cleared either by the catch
        // below or by updateTable.
        FileSyncAdapter.setSyncInProgress(providerClient, syncedFile, true);
        try {
            downloadFile();
        } catch (Exception e) {
            // Clears the flag so a failed download does not leave the row marked as in progress;
            // the exception then surfaces through the Future.
            FileSyncAdapter.setSyncInProgress(providerClient, syncedFile, false);
            throw e;
        }
        try {
            // A thumbnail failure is only logged; the file is still recorded as synced, with an
            // empty thumbnail URI.
            downloadThumbnail();
        } catch (Exception e) {
            LOG.log(Level.WARNING, "[sync]Could not download thumbnail for synced file {0}", new Object[]{item.getName()});
        }
        // The old paths must be read before updateTable overwrites them with the new ones.
        if (!StringUtils.isEmpty(syncedFile.getPath())) {
            oldFile = new File(syncedFile.getPath());
        }
        if (!StringUtils.isEmpty(syncedFile.getThumbnailUri())) {
            Uri thumbnailUri = Uri.parse(syncedFile.getThumbnailUri());
            oldThumbnail = new File(thumbnailUri.getPath());
        }

        updateTable();

        if (oldFile != null) {
            oldFile.delete();
        }
        // Skips the delete when the new thumbnail was written to the same path. Re-syncing the
        // same item and revision gives the same SHA-1 name, so deleting would remove the thumbnail
        // just saved.
        if (oldThumbnail != null && (!thumbnailDownloaded
                || !oldThumbnail.getAbsolutePath().equals(thumbnail.getAbsolutePath()))) {
            oldThumbnail.delete();
        }

        long endTime = System.currentTimeMillis();
        LOG.log(Level.INFO, "Successfully synced file {0}; total time: {1}", new Object[]{item.getName(), endTime-startTime});
    }

    private void initFilePaths() throws IOException {
        // Returns an already created empty file with a unique name, so the new content never
        // overwrites the old file before the row is updated.
        file = SyncUtil.createSyncFilePath(context, syncedFile.getName());
        thumbnail = SyncUtil.getSyncThumbnail(context, syncedFile.getId(), syncedFile.getRevisionId());
    }

    private void updateEncryptionParameters() {
        // The key may be null, in which case downloadFile writes the content unencrypted.
        encryptionKey = com.oracle.ccs.documents.android.session.SecurityManager.instance().getOfflineEncryptionKey();
        encryptionIv = Crypto.generateInitializationVector();
    }

    private void downloadFile() throws IOException, InterruptedException {
        // Fails fast if the task was cancelled before it started, before any request is made.
        if (isInterrupted()) {
            throw new InterruptedException();
        }
        FileContent fileContent = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            long downloadStartTime = System.currentTimeMillis();
            fileContent = syncClient.getItemsService().getFileContent(syncedFile.getId(), syncedFile.getRevisionId(), null);
            etag = fileContent.getETag();
            inputStream = new BufferedInputStream(fileContent.getInputStream());

            // Opening the stream truncates the empty placeholder that createSyncFilePath made.
            outputStream = new FileOutputStream(file);

            if (encryptionKey != null) {
                // Wraps the file stream so that each chunk is encrypted with this run's key and IV
                // before it reaches disk.
                outputStream = Crypto.constructEncryptionStream(outputStream, encryptionKey, encryptionIv);
            }

            final byte[] buffer = new byte[BUFFER_SIZE];
            int bytesReadThisTime = -1;
            // The interrupt check comes before each read, so a cancel stops the copy within one
            // buffer of data.
            while (!isInterrupted() && (bytesReadThisTime = inputStream.read(buffer)) != -1) {
                bytesRead += bytesReadThisTime;
                outputStream.write(buffer, 0, bytesReadThisTime);

                // Marks the sync service active after every chunk while data keeps arriving.
                FileSyncService.getStatus().setState(FileSyncService.State.ACTIVE);
            }

            // Tells an interrupted exit apart from end of stream. This InterruptedException also
            // passes through the generic catch below, so it is reported to the failure handler and
            // rethrown.
            if (isInterrupted()) {
                throw new InterruptedException();
            }

            long downloadFinishTime = System.currentTimeMillis();
            long downloadTimeInMillis = downloadFinishTime - downloadStartTime;
            // Integer bytes per millisecond, which is roughly KB per second: 2,048,000 bytes in
            // 1000 ms logs 2048. A zero elapsed time logs 0 rather than dividing by zero.
            long kbPerSecond = downloadTimeInMillis > 0 ? bytesRead / downloadTimeInMillis : 0;
            LOG.log(Level.INFO, "[sync][Performance] Successfully downloaded {0} bytes for synced file {1}; total time: {2} ms; {3} kb/sec", new Object[]{bytesRead, syncedFile.getName(), downloadTimeInMillis, kbPerSecond});
            CloudDocumentsApplication.onDOCSConnectionStatusChanged(ConnectionState.CONNECTED);
        } catch (GeneralSecurityException e) {
            // Caught before the generic handler, so encryption setup errors are wrapped unchecked
            // and are not reported as network or server issues.
            throw new RuntimeException(e);
        } catch (Exception exception) {
            // The handler reports network or server issues; the error is always rethrown so an
            // incomplete download is never recorded as synced.
            SyncAsyncTaskFailure.handleNetworkConnectionOrServerIssue(exception);
            throw exception;
        }
        finally {
            // Closing the outer, possibly encrypting stream first finishes the file before the
            // server streams are released.
            IOUtils.closeQuietly(outputStream);
            IOUtils.closeQuietly(inputStream);
            FileContent.closeQuietly(fileContent);
        }
    }

    /**
     * Reads the interrupt flag without clearing it, so each later check still sees a cancel.
     */
    private boolean isInterrupted() {
        return Thread.currentThread().isInterrupted();
    }

    /**
     * Picks a source by type: SVG items get a rendered bitmap, other items use the server
     * thumbnail if they have one, and all others get none. A null bitmap leaves
     * thumbnailDownloaded false.
     */
    private void downloadThumbnail() throws IOException, InterruptedException, InvalidSVGException {
        if (isInterrupted()) {
            throw new InterruptedException();
        }
        Bitmap bitmap;
        FileOutputStream outputStream = null;
        InputStream inputStream = null;
        try {
            if (SVGUtils.isSVG(item)) {
                bitmap = DownloadRenditionStreamTask.getSvgThumbnailBitmapSynchronously(
                        syncClient, item.getId(), item.getRevisionId(), true);
            } else {
                if (item.hasThumbnail()) {
                    inputStream = syncClient.getItemsService().getThumbnail(
                            syncedFile.getId(), syncedFile.getRevisionId()).getInputStream();
                    bitmap = BitmapFactory.decodeStream(inputStream);
                } else {
                    bitmap = null;
                }
            }
            if (bitmap != null) {
                outputStream = new FileOutputStream(thumbnail);
                // PNG is lossless, so the quality value has no effect. The bitmap is recycled only
                // after compression has finished writing it.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                bitmap.recycle();
                if (LOG.isLoggable(Level.FINE)) {
                    LOG.log(Level.FINE, "Saved offline thumbnail for ''{0}'' to ''{1}''", new Object[]{syncedFile.getId(), thumbnail});
                }

                thumbnailDownloaded = true;
            }
        } catch(InvalidSVGException ex) {
            // An unreadable SVG is printed and swallowed, so the sync goes on without a thumbnail.
            ex.printStackTrace();
        } finally {
            IOUtils.closeQuietly(inputStream);
            IOUtils.closeQuietly(outputStream);
        }
    }

    /**
     * Called only after the content download succeeds. It records the server revision as the local
     * one, stores the new path, IV and ETag, and writes the row through the provider.
     */
    private void updateTable() {
        syncedFile.setSyncInProgress(false);
        syncedFile.setSyncStatus(OfflineFile.SyncStatus.UP_TO_DATE);
        syncedFile.setLocalRevisionId(syncedFile.getRevisionId());
        syncedFile.setEncryptionInitialValue(encryptionIv);
        syncedFile.setCipherType(Crypto.CipherType.AES_CIPHER);
        syncedFile.setPath(file.getAbsolutePath());
        if (thumbnailDownloaded && thumbnail != null) {
            syncedFile.setThumbnailUri(Uri.fromFile(thumbnail).toString());
        } else {
            // An empty string clears the URI, and the isEmpty check in doInBackground treats it as
            // no thumbnail on the next run.
            syncedFile.setThumbnailUri("");
        }
        syncedFile.setETag(etag);
        OfflineFilesProvider.update(providerClient, syncedFile);
        // Runs after the database update, so the overlay refresh sees the UP_TO_DATE status.
        OfflineFileUtil.notifyOverlayChanged(syncedFile);
    }

    /**
     * Passing true interrupts the running worker, which downloadFile and downloadThumbnail detect
     * through isInterrupted.
     */
    public synchronized void cancel() {
        if (future != null) {
            future.cancel(true);
        }
    }

    /**
     * Lets callers follow progress while the download is still running.
     */
    public long getBytesRead() {
        return bytesRead;
    }
}
