/*
 * Bundles a preview file key with a page index into one event; both fields are public and mutable.
 */
package com.oracle.ccs.documents.android.preview.document.bitmap;

public class PreviewCoachMarkingEvent {
    public DownloadingFileKey downloadingFileKey;
    public int pageIndex;

    public PreviewCoachMarkingEvent(DownloadingFileKey downloadingFileKey, int pageIndex) {
        this.downloadingFileKey = downloadingFileKey;
        this.pageIndex = pageIndex;
    }
}
