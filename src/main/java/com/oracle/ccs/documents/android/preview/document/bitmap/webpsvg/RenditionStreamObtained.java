package com.oracle.ccs.documents.android.preview.document.bitmap.webpsvg;

import com.oracle.ccs.documents.android.preview.document.bitmap.DownloadingFileKey;

/**
 * This is the event posted when the Bitmap Webp/SVG preview has been obtained.
 */
public class RenditionStreamObtained {
    /**
     * Receivers compare this key with equals() to ignore events for other previews. The event is
     * posted after both success and failure.
     */
    public DownloadingFileKey downloadingFileKey;

    public RenditionStreamObtained(DownloadingFileKey downloadingFileKey) {
        this.downloadingFileKey = downloadingFileKey;
    }
}
