/*
 * Announces that one preview enters annotation creation mode on a 0-based page index;
 * pushPinButtonClicked tells whether a push pin started it. The delegate sends page 0 when it has
 * no thumbnails adapter.
 */
package com.oracle.ccs.documents.android.preview.document.annotations.bitmap;

import com.oracle.ccs.documents.android.preview.document.bitmap.DownloadingFileKey;

public class EnterCreateBitmapAnnotationModeEvent
{
	public DownloadingFileKey downloadingFileKey;

	public int pageIndex;

	public boolean pushPinButtonClicked;

	public boolean fileId;

	public EnterCreateBitmapAnnotationModeEvent(DownloadingFileKey downloadingFileKey, int pageIndex, boolean pushPinButtonClicked)
	{
		this.downloadingFileKey = downloadingFileKey;
		this.pageIndex = pageIndex;
		this.pushPinButtonClicked = pushPinButtonClicked;
	}
}
