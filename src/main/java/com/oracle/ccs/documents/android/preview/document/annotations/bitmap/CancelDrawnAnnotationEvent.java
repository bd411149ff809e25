/*
 * Asks for the annotation just drawn on one page of one preview to be cancelled; pageIndex is the
 * 0-based selected page, or 0 when the delegate has no thumbnails adapter.
 */
package com.oracle.ccs.documents.android.preview.document.annotations.bitmap;

import com.oracle.ccs.documents.android.preview.document.bitmap.DownloadingFileKey;

public class CancelDrawnAnnotationEvent
{
	public DownloadingFileKey downloadingFileKey;

	public int pageIndex;

	public boolean fileId;

	public CancelDrawnAnnotationEvent(DownloadingFileKey downloadingFileKey, int pageIndex)
	{
		this.downloadingFileKey = downloadingFileKey;
		this.pageIndex = pageIndex;
	}
}
