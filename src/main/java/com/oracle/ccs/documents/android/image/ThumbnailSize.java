/*
 * Lists the thumbnail sizes, each pairing a dimension resource, a placeholder drawable and a cache
 * capacity that ThumbnailDownloader passes to its base class.
 */
package com.oracle.ccs.documents.android.image;

import com.oracle.webcenter.cloud.documents.android.R;

/**
 * Enumeration for identifying various thumbnail sizes
 */
public enum ThumbnailSize
{
    Small(R.dimen.document_thumbnail_small, R.drawable.thumbnail_placeholder_blank, 100),
    Medium(R.dimen.document_thumbnail_medium, R.drawable.thumbnail_placeholder_blank, 100),
    /**
     * Declaration order sets the ordinals that index ThumbnailDownloader's instance array.
     */
    Large(R.dimen.document_thumbnail_large, R.drawable.thumbnail_placeholder_blank, 10);

    public final int dimension;
    public final int placeholder;
    public final int cacheCapacity;

    private ThumbnailSize(int dimension, int placeholder, int cacheCapacity)
    {
        this.dimension = dimension;
        this.placeholder = placeholder;
        this.cacheCapacity = cacheCapacity;
    }
}
