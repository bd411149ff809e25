/*
 * Asks for the annotations of the preview with this file key to be hidden; it carries no other
 * data.
 */
package com.oracle.ccs.documents.android.preview.document.annotations.bitmap;

import com.oracle.ccs.documents.android.preview.document.bitmap.DownloadingFileKey;

public class HideBitmapAnnotationsEvent
{
	public DownloadingFileKey downloadingFileKey;

	public HideBitmapAnnotationsEvent(DownloadingFileKey downloadingFileKey)
	{
		this.downloadingFileKey = downloadingFileKey;
	}
}
