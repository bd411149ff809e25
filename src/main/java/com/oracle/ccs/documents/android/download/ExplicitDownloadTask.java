package com.oracle.ccs.documents.android.download;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.oracle.ccs.documents.android.async.ResultType;
import com.oracle.ccs.documents.android.database.offline.OfflineFile;
import com.oracle.ccs.documents.android.database.offline.OfflineFilesContentProvider;
import com.oracle.ccs.documents.android.database.offline.OfflineFilesProvider;
import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.documents.android.offline.OfflineFileUtil;
import com.oracle.ccs.documents.android.util.Crypto;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.sync.exception.InfectedFileException;
import oracle.webcenter.sync.exception.ResourceNotFoundException;
import oracle.webcenter.sync.exception.SyncException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Task to download a single file.<br>
 * Updates content provider and encrypts downloaded file if a master key exists.
 */
public final class ExplicitDownloadTask extends DownloadTask {
    private static final Logger LOG = LogUtil.getLogger(ExplicitDownloadTask.class);
    private Crypto.CredentialsHolder encryptionKey;
    private String encryptionIv;
    private boolean thumbnailDownloaded = false;
    private File file;
    private File thumbnail;
    private File oldFile;
    private File oldThumbnail;

    ExplicitDownloadTask(final int id, final DownloadService service, final Callback callback, final oracle.webcenter.sync.data.File item, final Intent intent) {
        super(id, service, callback, item, intent);
    }

    @Override
    protected void downloadFile() throws DownloadTask.DownloadException
    {
        try
        {
            // A fresh IV is made for each download. The same value is stored in the record by
            // registerDownloadedFile, so the saved file can be decrypted later.
            updateEncryptionParameters();
            // The thumbnail is fetched before the file. Only an infected-file result aborts the
            // task; any other thumbnail failure is logged and the file download goes on.
            downloadThumbnail();
            super.downloadFile();
            // This runs only after the full content is written. A failure here also goes through
            // errorCleanup.
            registerDownloadedFile();
        }
        catch (final DownloadTask.DownloadException e)
        {
            // Removes any partial output and, unless it still refers to a previous offline copy,
            // the database row for the resolved resource id, then rethrows so the caller still
            // gets the original result type.
            errorCleanup();
            throw e;
        }
    }

    private void updateEncryptionParameters()
    {
        encryptionKey = com.oracle.ccs.documents.android.session.SecurityManager.instance().getOfflineEncryptionKey();
        encryptionIv = Crypto.generateInitializationVector();
    }

    private void errorCleanup()
    {
        // cleanup thumbnail and file that were already downloaded and
        // remove offline file entry from database unless it still refers to a previous offline copy
        if(thumbnailDownloaded)
            thumbnail.delete();

        // file is set only when the output stream is requested, so it is still null if the failure
        // came earlier.
        if(file != null)
            file.delete();

        final OfflineFile existing = OfflineFilesProvider.get(item.getResolvedResourceId());
        final boolean keepExisting = existing != null && !StringUtils.isEmpty(existing.getPath())
                && (file == null || !file.getAbsolutePath().equals(existing.getPath()));
        if(!keepExisting)
            OfflineFilesProvider
               .acquire(context)
               .delete(item.getResolvedResourceId())
               .release();
    }

    /**
     * If a master key exists, the file stream is wrapped in an encryption stream using this task's
     * IV; otherwise the plain stream is returned. IO errors are reported as FileNotFoundException
     * to fit the declared exceptions.
     */
    @Override
    protected OutputStream getFileOutputStream() throws FileNotFoundException, GeneralSecurityException
    {
        OutputStream fileOut = null;
        try
        {
            // open offline file, encrypting if we have a key
            file = OfflineFileUtil.createOfflineFilePath(context, item.getName());
            
            fileOut = new FileOutputStream(file);
            
            if(encryptionKey != null)
                fileOut = Crypto.constructEncryptionStream(fileOut, encryptionKey, encryptionIv);
        }
        catch(final GeneralSecurityException e)
        {
            // Close the raw file stream, because the caller never receives it when wrapping fails.
            IOUtils.closeQuietly(fileOut);
            throw e;
        }
        catch(final IOException e)
        {
            LOG.log(Level.SEVERE, "Error creating offline file path", e);
            IOUtils.closeQuietly(fileOut);
            throw new FileNotFoundException(e.getMessage());
        }

        return fileOut;
    }

    /**
     * Attempt to download the thumbnail if one exists.<br>
     * If the thumbnail download fails, the failure is only logged.
     * 
     * @throws DownloadTask.DownloadException if a virus was found
     */
    private void downloadThumbnail() throws DownloadTask.DownloadException
    {
        // Returning here leaves thumbnailDownloaded false, so cleanup and registration ignore the
        // thumbnail.
        if(isInterrupted())
            return;
        
        if(!item.hasThumbnail())
            return;
            
        InputStream thumbIn = null;
        OutputStream thumbOut = null;
        try
        {
            // download thumbnail if one exists
            thumbIn = syncClient.getItemsService().getThumbnail(item.getResolvedId(), item.getRevisionId()).getInputStream();
            
            // open bitmap to pull pixels out of
            final Bitmap thumbnailBitmap = BitmapFactory.decodeStream(thumbIn);
            // The path is keyed by resolved id and revision, so each revision gets its own
            // thumbnail file.
            thumbnail = OfflineFileUtil.getOfflineThumbnail(context, item.getResolvedId(), item.getRevisionId());
            
            // open output stream
            thumbOut = new FileOutputStream(thumbnail);
            
            // draw bitmap to converted thumbnail and recycle
            thumbnailBitmap.compress(Bitmap.CompressFormat.PNG, 100, thumbOut);
            // Frees the pixel memory at once, since the bitmap is not used after compression.
            thumbnailBitmap.recycle();
            
            if(LOG.isLoggable(Level.FINE))
                LOG.log(Level.FINE, "Saved offline thumbnail for ''{0}'' to ''{1}''", new Object[]{item.getResolvedId(), thumbnail});
            // This is set only after a complete write, so errorCleanup and registerDownloadedFile
            // use thumbnail only when it was saved.
            thumbnailDownloaded = true;
        }
        catch(final ResourceNotFoundException e)
        {
            // A missing thumbnail is expected and is only logged at INFO.
            LOG.log(Level.INFO, "Unable to download offline thumbnail for ''{0}''", item);
        }
        catch(final InfectedFileException e)
        {
            // The only thumbnail failure that stops the whole download, reported as VIRUS.
            throw new DownloadException(ResultType.VIRUS, Level.INFO, "Infected file found", e);
        }
        catch(final SyncException e)
        {
            LOG.log(Level.WARNING, MessageFormat.format("Unable to download offline thumbnail for ''{0}''", item), e);
        }
        catch(final Exception e)
        {
            // Any other error is logged, so a thumbnail problem never stops the file download.
            LOG.log(Level.SEVERE, MessageFormat.format("Unable to download offline thumbnail for ''{0}''", item), e);
        }
        finally
        {
            IOUtils.closeQuietly(thumbIn);
            IOUtils.closeQuietly(thumbOut);
        }
    }

    /**
     * Old paths are known only after registerDownloadedFile found an existing record; for a new
     * record both stay null.
     */
    @Override
    protected void deletePreviousDownloadFile()
    {
        if(oldFile!=null) {
            oldFile.delete();
        }

        if(oldThumbnail!=null) {
            oldThumbnail.delete();
        }
    }

    /**
     * Registers the downloaded file.<br>
     * Downloaded file info will be added or will update the existing DB record.
     * Metadata information will be taken from <code>item</code>
     * 
     * @throws DownloadTask.DownloadException if it fails to register the
     * downloaded file.
     */
    private void registerDownloadedFile() throws DownloadTask.DownloadException
    {
        try
        {
            // A record found by resolved resource id means a re-download; its previous file and
            // thumbnail paths are kept for later deletion.
            OfflineFile offlineFile = OfflineFilesProvider.get(item.getResolvedResourceId());

            boolean insert = false;
            // Update the existing DB entry if the file exists
            if (offlineFile != null) {
                if(!StringUtils.isEmpty(offlineFile.getPath())) {
                    oldFile = new File(offlineFile.getPath());
                }

                if(!StringUtils.isEmpty(offlineFile.getThumbnailUri())) {
                    Uri uri = Uri.parse(offlineFile.getThumbnailUri());
                    // The thumbnail is stored as a file URI, so its path part names the file on
                    // disk.
                    oldThumbnail = new File(uri.getPath());
                }
                offlineFile.update(item);
            } else {
                // Create a new DB entry
                insert = true;
                offlineFile = new OfflineFile(item);
            }

            // Update metadata information
            offlineFile.setTimestamp(Calendar.getInstance(Locale.getDefault()));
            offlineFile.setSize(bytesRead);
            // Runs after update(item), so the local revision matches the revision just downloaded.
            offlineFile.setLocalRevisionId(offlineFile.getRevisionId());
            offlineFile.setEncryptionInitialValue(encryptionIv);
            offlineFile.setCipherType(Crypto.CipherType.AES_CIPHER);
            // Points the record at the new file. The thumbnail URI below is cleared when none was
            // saved, so the record never keeps a previous image.
            offlineFile.setPath(file.getAbsolutePath());
            // Set thumbnail URI
            if(thumbnailDownloaded && thumbnail != null)
                offlineFile.setThumbnailUri(Uri.fromFile(thumbnail).toString());
            else  // thumbnail not downloaded ----> Empty URI
                offlineFile.setThumbnailUri(StringUtils.EMPTY);

            // Insert or update the DB entry
            if (insert) {
                OfflineFilesProvider
                   .acquire(context)
                   .insert(offlineFile)
                   .release();
                LOG.log(Level.FINE, "Inserted downloaded file " + item.getName());
            }
            else {
                OfflineFilesProvider
                   .acquire(context)
                   .update(offlineFile)
                   .release();
                LOG.log(Level.FINE, "Updated downloaded file " + item.getName());
            }
        }
        catch (final Exception e)
        {
            // Any failure, including a runtime one, becomes a FAIL result, so downloadFile runs
            // errorCleanup.
            throw new DownloadException(ResultType.FAIL, Level.SEVERE, "Unable to insert the downloaded file into the database", e);
        }
    }

    @Override
    public Uri getOfflineUri()
    {
        // Built from the resource id alone, as there is one offline record per resource.
        return OfflineFilesContentProvider.getOfflineFileUri(item.getResolvedResourceId());
    }
}
