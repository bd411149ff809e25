/*
 * Describes a file picked from the document server: the constructor builds a ResourceId from the
 * sync client's server account id and a GUID taken from the URI path, looks it up in ItemCache and
 * keeps the resulting File. MIME type, size and name are then read from that File on each call; no
 * thumbnail is provided.
 */
package com.oracle.ccs.mobile.android.util;

import android.graphics.Bitmap;
import android.net.Uri;

import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.item.ItemCache;

import java.util.List;

import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.ResourceId;

import org.apache.commons.lang3.StringUtils;

/**
 * URI picked from DOCS server
 */
public class DOCSServerUriType extends UriType
{
    private File m_file;

    protected DOCSServerUriType (Uri uri)
    {
        super(uri);

        String accountId = SyncClientManager.getClient().getServerAccountId();
        String guid = parseGuid(uri);
        ResourceId resourceId = new ResourceId(accountId, guid);
        m_file = (File)ItemCache.instance().get(resourceId).getItem();
    }

    /**
     * Takes the last path segment when it starts with fFileGUID:, otherwise the one before it; a
     * path ending in fFileGUID:x/content yields fFileGUID:x.
     */
    private String parseGuid(Uri uri) {
        List<String> pathSegments = uri.getPathSegments();
        String lastPath = pathSegments.get(pathSegments.size()-1);
        if(StringUtils.startsWith(lastPath,"fFileGUID:")) {
            return lastPath;
        }
        else {
            return pathSegments.get(pathSegments.size()-2);
        }
    }

    @Override
    public String getMimeType() {
        return m_file.getResourceType();
    }

    @Override
    public UriType.Type getType() {
      return UriType.Type.DOCS_SERVER;
    }

    @Override
    public long getSize() {
        return m_file.getSize();
    }

    @Override
    public String getDisplayName() {
        return m_file.getName();
    }

    @Override
    public Bitmap getThumbnail() {
        return null;
    }

    @Override
    public SizeName getSizeAndName() {
        return new SizeName(m_file.getSize(),m_file.getName());
    }

}
