/*
 * Stands for a resource URI that exposes no metadata: name, thumbnail and SizeName are all null
 * and size is 0, so callers must handle a null from getSizeAndName.
 */
package com.oracle.ccs.mobile.android.util;

import android.graphics.Bitmap;
import android.net.Uri;

/** UriType for a content type of resource. */
public class ResourceUriType extends ContentUriType {

    public ResourceUriType(Uri uri) {
        super(uri);
    }

    @Override
    public String getDisplayName() {
        return null;
    }
    
    @Override
    public long getSize() {
        return 0;
    }

    @Override
    public Bitmap getThumbnail() {
        return null;
    }

    @Override
    public Type getType() {
        return Type.RESOURCE;
    }

	@Override
	public SizeName getSizeAndName() {
		return null;
	}
}
