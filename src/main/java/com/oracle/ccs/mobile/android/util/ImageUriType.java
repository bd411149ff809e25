/*
 * Describes a MediaStore image URI, reading name and size from the resolver and the thumbnail from
 * the image id. getDisplayName and getSize both go through getSizeAndName.
 */
package com.oracle.ccs.mobile.android.util;

import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

/** Overrides ContentUriType to return overridden values for images. */
public class ImageUriType extends ContentUriType {
    public ImageUriType(Uri uri) {
        super(uri);
    }

    @Override
    public String getDisplayName() {
        return getSizeAndName().name;
    }
    
    @Override
    public long getSize() {
        return getSizeAndName().size;
    }

    @Override
    public Bitmap getThumbnail() {
        long photoId = ContentUris.parseId(m_uri);
        return MediaStore.Images.Thumbnails.getThumbnail(m_contentResolver, photoId, MediaStore.Images.Thumbnails.MINI_KIND, null);
    }

    @Override
    public Type getType() {
    	return Type.IMAGE;
    }
    
	@Override
	public SizeName getSizeAndName() {
        if (m_sizeName == null) {
            Cursor cursor = null;
            try {
                // Column order follows s_imageColumns, so index 0 is the name and index 1 the
                // size.
                cursor = m_contentResolver.query(m_uri, s_imageColumns, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    m_sizeName = new SizeName(cursor.getInt(1), cursor.getString(0));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        
        // Only a found row is cached. With no row, a fresh SizeName of size 0 and the last path
        // segment is returned, and the next call queries again.
        return m_sizeName != null ? m_sizeName : new SizeName(0, m_uri.getLastPathSegment());
	}

    // List of columns returned in the result cursor.
    private static final String[] s_imageColumns = { MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE };
}
