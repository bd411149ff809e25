package com.oracle.ccs.documents.android.sync;

import android.net.Uri;

import com.oracle.ccs.documents.android.database.offline.OfflineFile;

import java.io.Serializable;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Equality and hash depend only on uri. Two keys with the same uri are equal even if one is SVG
 * and the other is not.
 */
public class OfflineThumbnailKey implements Serializable {

    public final Uri     uri;
    public final boolean isSVG;
    /**
     * A value of 0 means the hash is not yet computed. If the builder itself yields 0, the hash is
     * recomputed on every call.
     */
    private int          hash = 0;

    /**
     * Creates key to uniquely locate a thumbnail
     * @param uri Uri of a resource that is the source of a thumbnail
     * @param filename Name of the actual file used to target the thumbnail, specifically use to differentiate between SVG files
     */
    public OfflineThumbnailKey(Uri uri, String filename) {
        Validate.notNull(uri);
        this.uri = uri;
        // A null or blank filename means not SVG. The extension comparison ignores case, so
        // "logo.SVG" counts as SVG.
        if (StringUtils.stripToNull(filename) != null) {
            this.isSVG = StringUtils.equalsIgnoreCase(FilenameUtils.getExtension(filename), "svg");
        } else {
            this.isSVG = false; // Default value
        }
    }

    public OfflineThumbnailKey(final OfflineFile offlineFile) {
        this(Uri.parse(offlineFile.getThumbnailUri()), offlineFile.getName());
    }

    @Override
    public boolean equals(Object other) {
        boolean equals = false;
        if (other instanceof OfflineThumbnailKey) {
            equals = uri.equals(((OfflineThumbnailKey) other).uri);
        }
        return equals;
    }


    @Override
    public int hashCode() {
        if (hash == 0) {
            HashCodeBuilder hcb = new HashCodeBuilder();
            hcb.append(uri);
            hash = hcb.toHashCode();
        }
        return hash;
    }

    @Override
    public String toString() {
        return "OfflineThumbnailKey [uri=" + uri + ", isSvg=" + isSVG + "]";
    }

}
