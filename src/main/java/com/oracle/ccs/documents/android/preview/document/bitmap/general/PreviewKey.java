/*
 * Identifies one preview image rendition by file resource id, revision id and rendition name, and
 * serves as the disk cache key for page and thumbnail images.
 */
package com.oracle.ccs.documents.android.preview.document.bitmap.general;

import oracle.webcenter.sync.data.ResourceId;

import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * A preview key. Identifies preview image rendition.
 */
public final class PreviewKey
{

    public PreviewKey(
       ResourceId fileResourceId,
       String revisionId,
       String renditionName)
    {
        this.fileResourceId = fileResourceId;
        this.revisionId = revisionId;
        this.renditionName = renditionName;
    }

    @Override
    public boolean equals(Object o)
    {

        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PreviewKey that = (PreviewKey) o;

        // Compares by calling equals on this key's fields, so all three must be non-null here; the
        // fields are compared in a different order than hashCode appends them, which does not
        // change the result.
        return fileResourceId.equals(that.fileResourceId) && renditionName.equals(
                that.renditionName) && revisionId.equals(that.revisionId);
    }

    @Override
    public int hashCode()
    {
        // Combines the same three fields that equals compares, so equal keys always get equal hash
        // codes.
        return new HashCodeBuilder(15, 31)
                .append(fileResourceId)
                .append(revisionId)
                .append(renditionName)
                .toHashCode();
    }

    public final ResourceId fileResourceId;
    public final String revisionId;
    public final String renditionName;
}
