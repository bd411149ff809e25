/*
 * Represents a shared contact as a vCard: the MIME type is fixed to text/x-vcard, the size is
 * reported as 0 and the thumbnail is the unknown-file-type icon. The display name comes from
 * getSizeAndName, which queries the contact URI and caches the result in the inherited m_sizeName;
 * if the query throws, nothing is cached and the exception reaches the caller.
 */
package com.oracle.ccs.mobile.android.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import com.oracle.ccs.documents.android.util.FileType;
import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.util.StringUtil;

/**
 * URI pointing at a contact, shared as a vCard.
 */
public class ContactUriType extends ContentUriType
{
    protected ContactUriType (Uri uri)
    {
        super(uri);
    }

    @Override
    public Type getType ()
    {
        return Type.CONTACT;
    }

    @Override
    public String getDisplayName ()
    {
        return getSizeAndName().name;
    }

    @Override
    public Bitmap getThumbnail ()
    {
        //  TODO: Get the contact icon.
        FileType fileType = FileType.UNKNOWN;
        return BitmapFactory.decodeResource(GlobalContext.getContext().getResources(), fileType.getIcon());
    }


    @Override
    public SizeName getSizeAndName ()
    {
        if (m_sizeName == null)
        {
            ContentResolver cr = GlobalContext.getContext().getContentResolver();
            Cursor cursor = null;
            try
            {
                // A null projection returns every column, so the display name is found by column
                // name rather than by position.
                cursor = cr.query(m_uri, null, null, null, null);
                boolean hasRow = cursor != null && cursor.moveToFirst();

                // index stays -1 for a null or empty cursor or a missing column, which leaves name
                // null so the fallback below applies.
                int index = hasRow ? cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME) : -1;
                String name = null;
                if (index > -1)
                {
                    name = cursor.getString(index);
                }

                if (StringUtil.isBlank(name))
                {
                    // For example a URI ending in /42 gets the name 42.
                    name = m_uri.getLastPathSegment();
                }

                m_sizeName = new SizeName(0, name);
            }
                finally
            {
                if (cursor != null) cursor.close();
            }
        }
        return m_sizeName;
    }

    @Override
    public String getMimeType ()
    {
        return "text/x-vcard";
    }

    @Override
    public long getSize() {
        return 0; //TODO: add contacts size
    }
}
