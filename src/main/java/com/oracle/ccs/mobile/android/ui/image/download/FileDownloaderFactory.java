/*
 * Holds one FileDownloaderImpl, made when the class loads, and returns that same instance from
 * every call to get.
 */
package com.oracle.ccs.mobile.android.ui.image.download;

/**
 * Hands out the app's {@link FileDownloader}.
 */
public final class FileDownloaderFactory
{
    private static final FileDownloader s_downloader = new FileDownloaderImpl();

    private FileDownloaderFactory()
    {
    }

    public static FileDownloader get()
    {
        return s_downloader;
    }
}
