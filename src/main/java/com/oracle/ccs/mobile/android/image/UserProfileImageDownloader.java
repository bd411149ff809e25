/*
 * Provides full-size user profile images. instanceOf keeps one downloader per placeholder resource
 * id. The overrides supply a private evicting cache, the on-device avatar file for the key's
 * ProfileImageId, a key check and a network download. The download asks the user module server for
 * the profile picture as a data URI, then base64-decodes the text after its first line separator
 * into image bytes.
 */
package com.oracle.ccs.mobile.android.image;

import android.graphics.Bitmap;
import android.util.Base64;
import android.util.SparseArray;

import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.cache.EvictingCache;
import com.oracle.ccs.mobile.android.filesystem.ApplicationFileSystem;

import java.io.File;

import welvatec.common.modules.user.XUserModule;
import welvatec.core.api.XAPI;
import welvatec.core.id.XObjectID;

public final class UserProfileImageDownloader extends BaseUserImageDownloader
{

    /**
     * Holds up to 50 bitmaps under its own cache name, with DELAY_BEFORE_PURGE as its purge delay.
     */
    private static class OriginalProfileImageCache extends EvictingCache<ImageKey, Bitmap>
    {
        private OriginalProfileImageCache()
        {
            super("osn-user-profile-image-download-cache", HARD_CACHE_CAPACITY, true, DELAY_BEFORE_PURGE);
        }
     } // End:Class

    private static final int HARD_CACHE_CAPACITY = 50;
    /**
     * 5 * 60 * 1000 = 300000 milliseconds, which is five minutes.
     */
    private static final int DELAY_BEFORE_PURGE = 5 * 60 * 1000;

    
    private final static SparseArray<UserProfileImageDownloader> s_instances = new SparseArray<UserProfileImageDownloader>(1);
    
    
    private UserProfileImageDownloader(ImagePlaceholder placeholder)
    {
        super(placeholder);
    }

    /**
     * Placeholders that share a resource id share one downloader, built from the first placeholder
     * seen; a later placeholder with the same id is not stored. A null placeholder throws
     * NullPointerException at getResourceId.
     */
    public static UserProfileImageDownloader instanceOf(ImagePlaceholder placeholder)
    {
        UserProfileImageDownloader downloader = null;
        
        int resourceId = placeholder.getResourceId();
        
        downloader = s_instances.get(resourceId);
        if (downloader==null)
        {
            downloader = new UserProfileImageDownloader(placeholder);
            s_instances.put(resourceId, downloader);
        }
        
        return downloader;
    }


    
    
    @Override
    protected EvictingCache<ImageKey, Bitmap> instantiateNewCache()
    {
        return new OriginalProfileImageCache();
    }

    @Override
    protected File getImageFileFromDevice(ImageKey imageKey)
    {
        return ApplicationFileSystem.getAvatarImageFile(imageKey.ProfileImageId);
    }

    @Override
    protected boolean isKeyValid(ImageKey imageKey)
    {
        boolean bOk = false;
        // Zero or negative ProfileImageId values are rejected, so an image without a profile id is
        // never looked up.
        if (imageKey!=null && imageKey.ProfileImageId>0) bOk=true;
        return bOk;
    }

    @Override
    protected byte[] downloadImage(ImageKey key)
    {
        
        log("User:download image!");
        
        byte[] data = null;
        String dataUri = null;
        
        // The download depends on ObjectId, not ProfileImageId. Every early exit here returns null
        // instead of throwing.
        if (key==null || key.ObjectId==0)
        {
            s_logger.warning("[image]Can't download user image with no Object Id");
            return data;
        }
        
        XAPI api = Welvatec.getAPI();
        if (api==null)
        {
            s_logger.warning("[image]Error obtaining XApi to download image");
            return data;
        }
        
        XObjectID userId = XObjectID.valueOf(key.ObjectId);
        
        XUserModule.Server service = api.call(XUserModule.Server.class);
        dataUri = service.getProfileProfilePictureDataUri(userId);
        if (dataUri==null) {return data;}
        
        // the base64 payload starts after the first line separator
        int marker = dataUri.indexOf(System.getProperty("line.separator"));
        // With "\n" as the separator, "header\nAAAA" gives marker 6, and substring(7) is "AAAA".
        // If no separator is found, marker is -1 and the whole string is decoded.
        String base64data = dataUri.substring(marker+1);
        
        // Base64.decode throws IllegalArgumentException on malformed input, and nothing here
        // catches it.
        data = Base64.decode(base64data, Base64.DEFAULT);
        
        return data;
        
    }

    
}
