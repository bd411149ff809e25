/*
 * Derives every value from the URI's host, which is treated as a file name. The MIME type and the
 * icon both follow from that name's extension or file type, and the size is always 0.
 */
package com.oracle.ccs.mobile.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.oracle.ccs.documents.android.util.FileType;
import com.oracle.ccs.documents.android.util.MimeTypeUtil;
import com.oracle.ccs.mobile.android.application.GlobalContext;

/**
 * Extends UriType rather than ContentUriType. Every value here comes from the host, which holds the
 * subject, and no resolver is queried.
 */
public class SubjectUriType extends UriType {

    protected SubjectUriType(Uri uri) {
        super(uri);
    }

    @Override
    public long getSize() {
        return 0;
    }

    @Override
    public String getDisplayName() {
        return m_uri.getHost();
    }
    
    @Override
    public Bitmap getThumbnail() {
        // The thumbnail is the generic icon for the file type matched from the host name, decoded
        // from app resources, not a preview of the content.
        FileType type = FileType.getTypeForFileName(m_uri.getHost());
        return BitmapFactory.decodeResource(GlobalContext.getContext().getResources(), type.getIcon());
    }

	@Override
	public Type getType() {
		return UriType.Type.SUBJECT;
	}

	@Override
	public String getMimeType() {
		return MimeTypeUtil.getMimeTypeFromFileName(m_uri.getHost());
	}

	@Override
	public SizeName getSizeAndName() {
		// A new SizeName is built on each call, with nothing cached.
		return new SizeName(0, m_uri.getHost());
	}
}
