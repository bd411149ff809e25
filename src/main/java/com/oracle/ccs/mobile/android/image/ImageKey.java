/*
 * Holds the identifiers used to find, download and cache one avatar image: the owning object id,
 * the scaled and full-size image ids, and an image type. Equality and hashing depend only on
 * ObjectId, so keys that differ only in image ids or type land on the same cache entry.
 */
package com.oracle.ccs.mobile.android.image;

import com.oracle.ccs.mobile.android.log.LogCategory;

import java.text.MessageFormat;
import java.util.logging.Logger;

/**
 * Basic class which is used to store all info needed to download and cache avatar images
 *
 */
public class ImageKey {
    protected static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

    public long ObjectId;
    public long ScaledImageId;
    public long ProfileImageId;
    public final ImageType Type;

    private static final String TEMPLATE = "[Image] ImageKey [objectId = {0}, scaledImageId = {1}, profileImageId = {2}, type = {3}]";

    public ImageKey(long objectId, long scaledImageId, long profileImageId, ImageType type) {
        ObjectId = objectId;
        ScaledImageId = scaledImageId;
        ProfileImageId = profileImageId;
        Type = type;
    }

    /**
     * Copies all four fields, so later changes to the mutable ids of either key do not affect the
     * other.
     */
    public ImageKey(ImageKey imageKey) {
        this(imageKey.ObjectId, imageKey.ScaledImageId, imageKey.ProfileImageId, imageKey.Type);
    }
    
    public boolean hasImageId() {
        // True when at least one of the two image ids is non-zero; ObjectId plays no part.
        return ((ScaledImageId != 0) || (ProfileImageId != 0));
    }
    
    @Override
    public int hashCode() {
        // Folds the 64-bit ObjectId into an int by XOR of its high and low halves.
        return (int) (this.ObjectId ^ (this.ObjectId >>> 32));
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (!(obj instanceof ImageKey)) {
            return false;
        }

        return hashCode() == obj.hashCode();
    }

    @Override
    public String toString() {
        return MessageFormat.format(TEMPLATE,
                ObjectId,
                ScaledImageId,
                ProfileImageId,
                Type);
    }
}
