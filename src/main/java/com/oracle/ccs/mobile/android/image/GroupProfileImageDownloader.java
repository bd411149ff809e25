/*
 * Supplies the full-size group profile picture for image views, keeping one downloader per
 * placeholder resource id with a ten-entry evicting cache. The on-device avatar file is found by
 * the key's ProfileImageId. A server fetch turns the returned text into raw image bytes. The
 * constructor is private, so instanceOf is the only way to get an instance, and a key counts as
 * usable here only when its ProfileImageId is positive.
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
 * Group profile image downloader class.
 *
 */
public final class GroupProfileImageDownloader extends
        BaseGroupImageDownloader {

    private static final int HARD_CACHE_CAPACITY = 10;
    /**
     * Purge delay in milliseconds: 5 * 60 * 1000 = 300000.
     */
    private static final int DELAY_BEFORE_PURGE = 5 * 60 * 1000; // 5 minutes
    
    /**
     * Keyed by drawable resource id, so placeholders that share a drawable also share one
     * downloader and its cache.
     */
    private static final SparseArray<GroupProfileImageDownloader> s_instances =
            new SparseArray<GroupProfileImageDownloader>(1);

    /**
     * Returns the instance stored for the placeholder's resource id, creating and storing it on
     * the first request for that id.
     */
    public static GroupProfileImageDownloader instanceOf(ImagePlaceholder imagePlaceholder) {
        int iResourceId = imagePlaceholder.getResourceId();
        GroupProfileImageDownloader groupImageDownloader = s_instances.get(iResourceId);
        if (groupImageDownloader == null) {
            groupImageDownloader = new GroupProfileImageDownloader(imagePlaceholder);
            s_instances.put(iResourceId, groupImageDownloader);
        }
        return groupImageDownloader;        
    }
    
    private static class GroupProfileImageCache extends EvictingCache<ImageKey, Bitmap> {
        private GroupProfileImageCache() {
            super("osn-group-profile-image-download-cache",
                HARD_CACHE_CAPACITY, true, DELAY_BEFORE_PURGE);
        }
    }

    private GroupProfileImageDownloader(ImagePlaceholder imagePlaceholder) {
        super(imagePlaceholder);
    }

    @Override
    protected EvictingCache<ImageKey, Bitmap> instantiateNewCache() {
        return new GroupProfileImageCache();
    }

    @Override
    protected File getImageFileFromDevice(ImageKey imageKey) {
        return ApplicationFileSystem.getAvatarImageFile(imageKey.ProfileImageId);
    }

    @Override
    protected boolean isKeyValid(ImageKey imageKey) {
        // Null keys and keys whose ProfileImageId is zero or negative fail, even when ObjectId is
        // set.
        return (imageKey != null && imageKey.ProfileImageId > 0);
    }
    
    @Override
    protected byte[] downloadImage(ImageKey imageKey) {
        log("Group:download image!");

        byte[] bImage = null;
        // An ObjectId of 0 gives nothing to ask the server for, so null bytes are returned after a
        // warning.
        if (imageKey != null && imageKey.ObjectId != 0) {
            String tmpImage = Welvatec.getAPI().call(XGroupModule.Server.class).getProfileProfilePictureDataUri(XObjectID.valueOf(imageKey.ObjectId));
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
