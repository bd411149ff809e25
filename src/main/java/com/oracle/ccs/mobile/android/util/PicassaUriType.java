/*
 * Describes a Picassa URI, taking name and size from one resolver query cached on first use, with
 * no thumbnail. Class loading also records the placeholder drawable's dimensions.
 */
package com.oracle.ccs.mobile.android.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.provider.MediaStore;

import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.ui.BitmapOptions;
import com.oracle.ccs.mobile.util.StringUtil;
import com.oracle.webcenter.cloud.documents.android.R;

/** Overrides ContentUriType to return overridden values for Picassa. */
public class PicassaUriType extends ContentUriType {

    public PicassaUriType(Uri uri) {
		super(uri);
	}
    
    @Override
    public long getSize() {
        return getSizeAndName().size;
    }
    
    @Override
    public Bitmap getThumbnail() {
    	// No thumbnail is produced for this type, so callers always receive null.
    	return null;
    }

    @Override
    public Type getType() {
    	return Type.PICASSA;
    }
    
	@Override
	public String getDisplayName() {
        return getSizeAndName().name;
	}

	@Override
	public SizeName getSizeAndName() {
        if (m_sizeName == null) {
        	Context context = GlobalContext.getContext();
    		ContentResolver resolver = context.getContentResolver();
    		Cursor cursor = null;
    		try {
                cursor = resolver.query(m_uri, s_documentColumns, null, null, null);
    			// hasRow guards every cursor read, so a null or empty cursor still yields a result
    			// rather than failing.
    			boolean hasRow = cursor != null && cursor.moveToFirst();
	        	String name = hasRow ? cursor.getString(0) : null;
	        	if (StringUtil.isBlank(name)) {
	        		name = m_uri.getLastPathSegment();
	        	}
	        	
	        	// With no row the index is -1, but the short-circuit in the next test keeps isNull
	        	// from ever seeing it.
	        	int sizeIndex = hasRow ? cursor.getColumnIndex(MediaStore.Images.Media.SIZE) : -1;
	            String sizeText = "Unknown";
	            if (hasRow && !cursor.isNull(sizeIndex)) {
	                sizeText = cursor.getString(sizeIndex);
	            }
	            long size;
	            try {
	                // When there is no row or the size column is null, sizeText stays "Unknown"
	                // and the size becomes 0.
	                size = Long.parseLong(sizeText);
	            }
	            catch(NumberFormatException e) {
	                size = 0;
	            }
		        
		        // The result is cached even when both values are fallbacks, so the query runs only
		        // once per instance.
		        m_sizeName = new SizeName(size, name);
    		} finally{
    			if (cursor != null)
    				cursor.close();
    		}
        }
        return m_sizeName;
	}

	private static Point m_bitmapSize = new Point();
	static {
		// Runs once when the class loads and stores the outWidth and outHeight from the options
		// that BitmapOptions.decode returns for the placeholder drawable.
		BitmapFactory.Options bitmapOptions = BitmapOptions.decode(R.drawable.gallery_placeholder);
		m_bitmapSize.x = bitmapOptions.outWidth;
		m_bitmapSize.y = bitmapOptions.outHeight;
	}
	
    static long THUMB_TIMEOUT = 2000;

    private static final String[] s_documentColumns = { MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE };
}
