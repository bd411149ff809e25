/*
 * Thumbnail widget for documents: it supplies the document thumbnail downloader and turns a
 * document's object id into an image key before the base Thumbnail builds the view.
 */
package com.oracle.ccs.mobile.android.document;

import android.view.View;

import com.oracle.ccs.mobile.android.image.DocumentThumbnailDownloader;
import com.oracle.ccs.mobile.android.image.ImageKey;
import com.oracle.ccs.mobile.android.image.ImagePlaceholder;
import com.oracle.ccs.mobile.android.image.ImageType;
import com.oracle.ccs.mobile.android.image.ImageViewDownloader;
import com.oracle.ccs.mobile.android.ui.Thumbnail;

import welvatec.core.id.XObjectID;

public final class DocumentThumbnail extends Thumbnail
{
    public DocumentThumbnail(View parentView)
    {
        super(parentView, null);
    }

	@Override
	protected ImageViewDownloader getImageDownloader()
    {
		return DocumentThumbnailDownloader.instanceOf( ImagePlaceholder.DOCUMENT_THUMBNAIL_LIST );
    }

    public void buildThumbnail( String displayName, XObjectID id )
    {
        // A null id leaves the thumbnail unbuilt.
        if ( id == null )
            return;
        
        // The key comes only from the id's long value and the DOCUMENT type, so the display name
        // has no part in it.
        ImageKey key = new ImageKey( id.toLong(), 0, 0, ImageType.DOCUMENT  );
        buildThumbnail( displayName, key );
    }

}
