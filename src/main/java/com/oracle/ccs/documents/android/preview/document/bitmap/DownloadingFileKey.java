package com.oracle.ccs.documents.android.preview.document.bitmap;

import java.io.Serializable;

import oracle.webcenter.sync.data.ResourceId;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
* Holds the resource id as well as the revision id of file preview downloading
*
* @see Serializable
*/
public class DownloadingFileKey implements Serializable {

    /**
     * Cached hash, where 0 means not computed yet. The fields are public, so they must not change
     * once the key has been hashed or stored in a hash-based collection.
     */
    private int hash = 0;

    //! File resource id
    public ResourceId fileResourceId;

    //! Revision id of the file
    public String revisionId;


    /**
     * Constructs a new instance of DownloadingFileKey
     * @param fileResourceId
     * @param revisionId
     */
    public DownloadingFileKey(ResourceId fileResourceId, String revisionId) {
        // Both parts are required: a null id, or a null or empty revision, is rejected here.
        Validate.notNull(fileResourceId);
        Validate.notEmpty(revisionId);
        this.fileResourceId = fileResourceId;
        this.revisionId = revisionId;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        return (obj instanceof DownloadingFileKey) ? equals((DownloadingFileKey)obj) : false;

    }

    /**
     * Checks whether provided object is equals to this one
     * @param downloadingFileKey to compare
     * @return true, if objects are the same
     */
    public boolean equals(DownloadingFileKey downloadingFileKey) {
        // Null-safe comparison of the same two fields that hashCode uses, which keeps equals and
        // hashCode consistent.
        return  downloadingFileKey != null &&
                ObjectUtils.equals(fileResourceId, downloadingFileKey.fileResourceId) &&
                StringUtils.equals(revisionId, downloadingFileKey.revisionId);
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        if (hash == 0) {
            HashCodeBuilder hcb = new HashCodeBuilder();
            hcb.append(fileResourceId);
            if (revisionId != null) {
                hcb.append(revisionId);
            }
            hash = hcb.toHashCode();
        }
        return hash;
    }


    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "ThumbnailKey [resourceId=" + fileResourceId + ", revisionId=" + revisionId + "]";
    }
}
