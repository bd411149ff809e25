/*
 * Identifies a thumbnail request by resource id and optional revision, and records whether the
 * item's name has an svg extension. Equality and hashing use only the resource id and revision, so
 * two keys that differ only in isSVG are equal. The hash is computed on first use and cached,
 * which relies on the fields never changing.
 */
package com.oracle.ccs.documents.android.image;

import java.io.Serializable;

import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.ResourceId;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Container class for arguments for requesting a thumbnail image
 *
 * IMPORTANT: this class MUST be IMMUTABLE
 */
public final class ThumbnailKey implements Serializable
{
    public final ResourceId resourceId;
    public final String     revisionId;
    public final boolean    isSVG;

    /**
     * Zero means not yet computed; if the real hash happens to be 0, it is recomputed on each call
     * with the same result.
     */
    private int hash = 0; // cached calculated hash value

    public ThumbnailKey(final ResourceId resourceId, final String revisionId, final String name)
    {
        Validate.notNull(resourceId);
        this.resourceId = resourceId;
        this.revisionId = revisionId;

        // A null or blank name gives false; otherwise the extension is compared ignoring case, so
        // "Logo.SVG" gives true and "logo.svg.zip" gives false.
        if(StringUtils.stripToNull(name) != null)
        {
            isSVG = StringUtils.equalsIgnoreCase(FilenameUtils.getExtension(name), "svg");
        }
        else
        {
            isSVG =false;
        }
    }

    public ThumbnailKey(final File file)
    {
        this(file.getResourceId(), file.getRevisionId(), file.getName());
    }

    public boolean equals(Object obj)
    {
        // Any other type, or null, fails instanceof and returns false before the typed overload
        // runs.
        return (obj instanceof ThumbnailKey) && equals((ThumbnailKey) obj);
    }

    public boolean equals(ThumbnailKey object)
    {
        if(object == null)
        {
            return false;
        }
        else
        {
            return ObjectUtils.equals(this.resourceId, object.resourceId)
                && StringUtils.equals(this.revisionId, object.revisionId);
        }
    }

    public int hashCode()
    {
        if(hash == 0)
        {
            HashCodeBuilder builder = new HashCodeBuilder();
            builder.append(resourceId);
            // A null revision adds nothing to the hash, which stays consistent with equals
            // treating two null revisions as equal.
            if(revisionId != null)
            {
                builder.append(revisionId);
            }
            hash = builder.toHashCode();
        }

        return hash;
    }

    public String toString()
    {
        return "ThumbnailKey [resourceId=" + resourceId + ", revisionId=" + revisionId + ", isSvg=" + isSVG + "]";
    }
}
