/*
 * Announces that one preview leaves annotation creation mode, with the 0-based page index selected
 * at that moment, or 0 without a thumbnails adapter.
 */
package com.oracle.ccs.documents.android.preview.document.annotations.bitmap;

import com.oracle.ccs.documents.android.preview.document.bitmap.DownloadingFileKey;

public class ExitCreateBitmapAnnotationModeEvent
{
	public DownloadingFileKey downloadingFileKey;

	public int pageIndex;

	public boolean fileId;

	public ExitCreateBitmapAnnotationModeEvent(DownloadingFileKey downloadingFileKey, int pageIndex)
	{
		this.downloadingFileKey = downloadingFileKey;
		this.pageIndex = pageIndex;
	}
}
