package com.oracle.ccs.mobile.android.ui.image.download;

import java.io.File;

/**
 * Downloads file from given url.
 */
public interface FileDownloader
{
    /**
     * @param url - {@link String} absolute path to remote url.
     */
    File download(String url);
}
