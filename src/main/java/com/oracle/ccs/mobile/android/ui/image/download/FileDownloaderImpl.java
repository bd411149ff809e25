package com.oracle.ccs.mobile.android.ui.image.download;

import java.io.File;
import java.util.logging.Level;

/**
 * Implementation of {@link FileDownloader}.
 */
public final class FileDownloaderImpl extends FileDownloaderUtility implements FileDownloader
{
    protected FileDownloaderImpl()
    {
        // Empty default protected constructor
    }

    /**
     * @param url - {@link String} absolute path to remote url.
     */
    @Override
    public File download(String url)
    {
        File file = null;
        File tempDir = getTempDirectory();
        // The name depends only on the URL, so an existing file is reused without downloading
        // again.
        file = new File(tempDir, getFileNameFromUrl(url));
        // Return in case of exception
        try
        {
            if (!file.exists())
                downloadFromInternalTo(url, file);
        }
        catch (final Throwable t)
        {
            s_logger.log(Level.SEVERE, String.format("Unable (%s) to download: %s", t.getMessage(), url));
        }
        // Returned even when the download failed; callers detect that by its length.
        return file;
    }
}
