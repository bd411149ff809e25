/*
 * Supplies the scaled group profile picture, following the same pattern as the full-size group
 * downloader but with a thirty-entry cache. The on-device avatar file is found by ScaledImageId
 * instead. Instances are shared per placeholder resource id and can only be obtained through
 * instanceOf. A key is accepted only when ScaledImageId is positive, and bytes come from the
 * server's scaled picture text.
 */
package com.oracle.ccs.mobile.android.image;

import android.graphics.Bitmap;
import android.util.Base64;
import android.util.SparseArray;

import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.cache.EvictingCache;
import com.oracle.ccs.mobile.android.filesystem.ApplicationFileSystem;

import java.io.File;

import welvatec.common.modules.group.XGroupModule;
import welvatec.core.id.XObjectID;

/**
 * Group scaled image downloader class.
 *
 */
public final class GroupScaledImageDownloader extends
        BaseGroupImageDownloader {

    /**
     * Holds three times as many bitmaps as the full-size group cache, which keeps ten.
     */
    private static final int HARD_CACHE_CAPACITY = 30;
    private static final int DELAY_BEFORE_PURGE = 5 * 60 * 1000; // 5 minutes
    
    /**
     * One entry per drawable resource id; placeholders sharing a drawable get the same downloader.
     */
    private static final SparseArray<GroupScaledImageDownloader> s_instances =
            new SparseArray<GroupScaledImageDownloader>(1);

    /**
     * Creates the instance on the first request for a resource id and returns the stored one
     * afterwards.
     */
    public static GroupScaledImageDownloader instanceOf(ImagePlaceholder imagePlaceholder) {
        int iResourceId = imagePlaceholder.getResourceId();
        GroupScaledImageDownloader groupScaleImageDownloader = s_instances.get(iResourceId);
        if (groupScaleImageDownloader == null) {
            groupScaleImageDownloader = new GroupScaledImageDownloader(imagePlaceholder);
            s_instances.put(iResourceId, groupScaleImageDownloader);
        }
        return groupScaleImageDownloader;        
    }
    
    private static final class ScaledCache extends EvictingCache<ImageKey, Bitmap> {
        private ScaledCache() {
            super("osn-group-scaled-image-download-cache",
                    HARD_CACHE_CAPACITY, true, DELAY_BEFORE_PURGE);
        }
    }

    private GroupScaledImageDownloader(ImagePlaceholder imagePlaceholder) {
        super(imagePlaceholder);
    }

    @Override
    protected File getImageFileFromDevice(ImageKey imageKey) {
        return ApplicationFileSystem.getAvatarImageFile(imageKey.ScaledImageId);
    }

    @Override
    protected boolean isKeyValid(ImageKey imageKey) {
        // A key with only ObjectId set, or with a zero or negative ScaledImageId, is rejected.
        return (imageKey != null && imageKey.ScaledImageId > 0);
    }

    @Override
    protected EvictingCache<ImageKey, Bitmap> instantiateNewCache() {
        return new ScaledCache();
    }

    @Override
    protected byte[] downloadImage(ImageKey imageKey) {
        log("[image]Group:download image!");

        byte[] bImage = null;
        // Without an ObjectId no request is made; the warning is logged and null is returned.
        if (imageKey != null && imageKey.ObjectId != 0) {
            String tmpImage = Welvatec.getAPI().call(XGroupModule.Server.class).getScaledProfilePictureDataUri(XObjectID.valueOf(imageKey.ObjectId));

            if (tmpImage != null) {
                // Skip everything up to the first line separator and decode the remaining content.
                tmpImage = tmpImage.substring(tmpImage.indexOf(System.getProperty("line.separator")) + 1);
                bImage = Base64.decode(tmpImage, Base64.DEFAULT);
            }
        }
        else {
            s_logger.warning("[image]Can't download group image with no Object Id");
        }

        return bImage;
    }
}
