/*
 * Describes a generic content URI by asking the ContentResolver: the MIME type comes straight from
 * the resolver, while the display name and size come from one query whose result is cached in
 * m_sizeName, so getSize and getDisplayName reuse it. Subclasses share m_sizeName and
 * m_contentResolver and supply their own getSizeAndName. Every outcome of the query here fills the
 * cache, so it runs at most once per instance. No thumbnail is provided.
 */
package com.oracle.ccs.mobile.android.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.util.StringUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ContentUriType extends UriType
{
    private final static Logger LOG = LogUtil.getLogger(ContentUriType.class);
    /**
     * Column order matters: getSizeAndName reads the name by position 0.
     */
    private final static String[] s_defaultColumns = { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE };
    protected SizeName m_sizeName;
    protected final ContentResolver m_contentResolver;

    public ContentUriType(Uri contentUri)
    {
        super(contentUri);
        m_contentResolver = GlobalContext.getContext().getContentResolver();
    }

    @Override
    public Type getType() {
        return Type.CONTENT;
    }

    @Override
    public String getMimeType ()
    {
        return m_contentResolver.getType(m_uri);
    }

    @Override
    public long getSize() {
        return getSizeAndName().size;
    }

    @Override
    public String getDisplayName() {
        return getSizeAndName().name;
    }

    @Override
    public Bitmap getThumbnail() {
        return null;
    }

    @Override
    public SizeName getSizeAndName () {
        if(m_sizeName == null) {
            ContentResolver cr = GlobalContext.getContext().getContentResolver();
            Cursor cursor = null;
            try {
                cursor = cr.query(m_uri, s_defaultColumns, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    String name = cursor.getString(0);
                    if (StringUtil.isBlank(name)) {
                        name = m_uri.getLastPathSegment();
                    }

                    int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                    // A null size becomes the text Unknown, which parseLong rejects, leaving
                    // fileSize at 0; a stored value such as 2048 parses to 2048.
                    final String size = !cursor.isNull(sizeIndex)    ? cursor.getString(sizeIndex): "Unknown";
                    long fileSize = 0;
                    try
                    {
                        fileSize = Long.parseLong(size);
                    }
                    catch(NumberFormatException nfe)
                    {
                    }

                    m_sizeName = new SizeName(fileSize, name);
                }
                else {
                    m_sizeName = new SizeName(0,m_uri.getLastPathSegment());
                }
            }catch(Exception ex){
                LOG.log(Level.SEVERE, ex.getMessage(), ex);
                m_sizeName = new SizeName(0,m_uri.getLastPathSegment());
            }
            finally
            {
                if (cursor != null) cursor.close();
            }
        }

        return m_sizeName;
    }
}
