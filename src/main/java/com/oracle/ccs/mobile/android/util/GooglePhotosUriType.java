/*
 * Describes a Google Photos content URI by first pulling out the underlying photo URI, which every
 * later lookup uses in place of the URI passed in. Name and size come from a single MediaStore
 * query, cached in m_sizeName on first use, so getDisplayName and getSize share one query. The
 * thumbnail and MIME type are asked of m_contentResolver directly.
 */
package com.oracle.ccs.mobile.android.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.util.StringUtil;

import java.util.Iterator;

/**
* Overrides ContentUriType to return overridden values for GooglePhotos.
*/
public class GooglePhotosUriType extends ContentUriType {
    private static final String[] s_documentColumns = { MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE };

    @Override
    public Type getType() {
    	return Type.GOOGLE_PHOTOS;
    }
    
    public GooglePhotosUriType(Uri uri) {
        super(uri);
        // parseUri must run here because every getter reads m_photoUri, which has no other
        // initializer.
        parseUri(uri);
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
    	Bitmap bitmap = null;
    	// parseId reads the numeric last path segment, so a photo URI ending in /media/42 gives
    	// thumbnail id 42.
    	long photoId = ContentUris.parseId(m_photoUri);
		bitmap = MediaStore.Images.Thumbnails.getThumbnail(m_contentResolver, photoId, MediaStore.Images.Thumbnails.MINI_KIND, null);
		return bitmap;
	}
    
	@Override
	public SizeName getSizeAndName() {
		if (m_sizeName == null) {
			Context context = GlobalContext.getContext();
			ContentResolver resolver = context.getContentResolver();
			Cursor cursor = null;
			try {
				cursor = resolver.query(m_photoUri, s_documentColumns, null, null, null);
				String name = "";
				if (cursor.moveToFirst()) {
					name = cursor.getString(0);
				}
				// An empty cursor or a blank DISPLAY_NAME falls back to the URI's last path
				// segment.
				if (StringUtil.isBlank(name)) {
					name = m_photoUri.getLastPathSegment();
				}
				int sizeIndex = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
				String sizeText = "Unknown";
				// The row-count check keeps isNull from being called on an empty cursor, where
				// size stays "Unknown".
				if (cursor.getCount() > 0 && !cursor.isNull(sizeIndex)) {
					sizeText = cursor.getString(sizeIndex);
				}
				long size = 0;
				try {
					// "Unknown" or any non-numeric size text parses to a size of 0.
					size = Long.parseLong(sizeText);
				} catch (NumberFormatException e) {
					size = 0;
				}
				m_sizeName = new SizeName(size, name);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		return m_sizeName;
	}
	
	@Override
	public String getMimeType() {
		return m_contentResolver.getType(m_photoUri);
	}
	
	// Uses an embedded content:// path segment as the photo URI when present, otherwise the URI itself.
	private void parseUri(Uri uri) {
        boolean success = false;
        for (Iterator<String> i = uri.getPathSegments().iterator(); i.hasNext();) {
            String segment = i.next();
            if (segment.startsWith("content://")) {
                m_photoUri = Uri.parse(segment);
                success = true;
                break;
            }
        }

        if (!success) {
            m_photoUri = uri;
        }
    }

    private Uri m_photoUri;
}
