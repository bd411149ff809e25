/*
 * Posted by the delegate when it renders all annotations on leaving creation mode, to show the
 * annotations of the preview with this key.
 */
package com.oracle.ccs.documents.android.preview.document.annotations.bitmap;

import com.oracle.ccs.documents.android.preview.document.bitmap.DownloadingFileKey;

public class ShowBitmapAnnotationsEvent
{
	public DownloadingFileKey downloadingFileKey;

	public ShowBitmapAnnotationsEvent(DownloadingFileKey downloadingFileKey)
	{
		this.downloadingFileKey = downloadingFileKey;
	}
}
