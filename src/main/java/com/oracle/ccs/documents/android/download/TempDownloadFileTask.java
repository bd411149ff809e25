/*
 * Downloads one file into an encrypted temporary file and records it in the shared temp download
 * cache. downloadFile first creates a fresh key and IV, then runs the inherited download.
 * getFileOutputStream needs both fields set, because it wraps the new temp file in an encryption
 * stream. On success the file is registered under its resource and revision.
 */
package com.oracle.ccs.documents.android.download;

import android.content.Intent;
import android.net.Uri;

import com.oracle.ccs.documents.android.database.offline.OfflineFilesContentProvider;
import com.oracle.ccs.documents.android.util.Crypto;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Task to download a temporary file.
 */
public final class TempDownloadFileTask extends DownloadTask {
    private Crypto.CredentialsHolder encryptionKey;
    private String encryptionIv;
    private File file;
    private File oldFile;

    TempDownloadFileTask(final int id, final DownloadService service, final Callback callback, final oracle.webcenter.sync.data.File item, final Intent intent) {
        super(id, service, callback, item, intent);
    }

    @Override
    protected void deletePreviousDownloadFile()
    {
        if(oldFile != null)
            oldFile.delete();
    }

    @Override
    protected OutputStream getFileOutputStream() throws Exception
    {
        file = TempDownloadCache.createTempFile(item.getName());
        OutputStream out = new FileOutputStream(file);
        // Output is always encrypted, because downloadFile creates the one-time key and IV before
        // the inherited download runs.
        out = Crypto.constructEncryptionStream(out, encryptionKey, encryptionIv);
        return out;
    }

    @Override
    public Uri getOfflineUri()
    {
        return OfflineFilesContentProvider.getTempDownloadFileUri(item.getResolvedResourceId(), item.getRevisionId());
    }

    private void updateEncryptionParameters()
    {
        // Create a one time use encryption key
        encryptionKey = Crypto.constructHolder(Crypto.generateInitializationVector());
        // Create the initial IV
        encryptionIv = Crypto.generateInitializationVector();
    }

    @Override
    protected void downloadFile() throws DownloadException
    {
        try
        {
            updateEncryptionParameters();
            super.downloadFile();
        }
        catch(final DownloadTask.DownloadException e)
        {
            // Deletes the partially written temp file; file stays null if the failure came before
            // the temp file was created.
            if(file != null)
                file.delete();
            throw e;
        }

        // Add new temp download file into cache
        TempDownloadCache cache = TempDownloadCache.getInstance();
        TempDownloadCache.CacheKey key = new TempDownloadCache.CacheKey(item.getResolvedResourceId(), item.getRevisionId());
        // An entry under the same resource and revision comes from an earlier download; its file
        // is kept in oldFile so deletePreviousDownloadFile can remove it.
        TempDownloadCache.Entry entry = cache.get(key);
        if(entry != null)
            oldFile = entry.getFile();
        // bytesRead and etag come from the inherited download; the entry keeps the one-time key
        // and IV so the cached file can be decrypted later.
        cache.put(key, new TempDownloadCache.Entry(item, file, bytesRead, encryptionKey, encryptionIv, etag));
    }
}
