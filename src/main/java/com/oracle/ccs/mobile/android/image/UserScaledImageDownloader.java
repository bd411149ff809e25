/*
 * Provides scaled user profile images the same way as the full-size downloader. Here the device
 * file and the key check use ScaledImageId, the cache is larger (75 bitmaps, ten-minute purge
 * delay), and the download fetches the scaled profile picture data URI. instanceOf keeps one
 * instance per placeholder resource id. The text after the first line separator of the data URI is
 * base64-decoded into image bytes.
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

public class UserScaledImageDownloader extends BaseUserImageDownloader
{

    /**
     * The constructor is protected rather than private, so subclasses can construct it; instanceOf
     * always builds this exact class.
     */
    protected UserScaledImageDownloader(ImagePlaceholder placeholder)
    {
        super(placeholder);
    }
    
    
    private static class ScaledCache extends EvictingCache<ImageKey, Bitmap>
    {
        private ScaledCache()
        {
            super("osn-user-scaled-image-download-cache", HARD_CACHE_CAPACITY, true, DELAY_BEFORE_PURGE);
        }
     }

    
    /**
     * Keyed by placeholder resource id; the initial capacity of 1 grows as other ids are added.
     */
    private final static SparseArray<UserScaledImageDownloader> s_instances = new SparseArray<UserScaledImageDownloader>(1);
    
    
    private static final int HARD_CACHE_CAPACITY = 75;
    /**
     * 10 * 60 * 1000 = 600000 milliseconds.
     */
    private static final int DELAY_BEFORE_PURGE = 10 * 60 * 1000;
    
    /**
     * Returns the stored downloader for the placeholder's resource id, creating and storing one on
     * first use. A later call with the same id ignores its placeholder.
     */
    public static UserScaledImageDownloader instanceOf(ImagePlaceholder placeholder)
    {
        UserScaledImageDownloader downloader=null;
        
        int resourceId = placeholder.getResourceId();
        
        downloader = s_instances.get(resourceId);
        if (downloader==null)
        {
            downloader = new UserScaledImageDownloader(placeholder);
            s_instances.put(resourceId, downloader);
        }
        
        return downloader;
    }
    
    
    
     @Override
    protected EvictingCache<ImageKey, Bitmap> instantiateNewCache()
    {
        return new ScaledCache();
    }

    @Override
    protected File getImageFileFromDevice(ImageKey key)
    {
        return ApplicationFileSystem.getAvatarImageFile(key.ScaledImageId);
    }

    @Override
    protected boolean isKeyValid(ImageKey key)
    {
        boolean bOk = false;
        // Only a positive ScaledImageId passes, while the download itself still depends on
        // ObjectId being non-zero.
        if (key!=null && key.ScaledImageId>0) bOk=true;
        return bOk;
    }

    @Override
    protected byte[] downloadImage(ImageKey key)
    {
        byte[] data=null;
        
        log("User:download image:"+key);

        
        if (key==null || key.ObjectId==0)
        {
            s_logger.warning("[image]Can't download group image with no Object Id");
            return data;
        }
        
        XAPI api = Welvatec.getAPI();
        if (api==null)
        {
            s_logger.warning("[image]Can't download scaled image, API not available");
            return data;
        }
        
        XObjectID userId = XObjectID.valueOf(key.ObjectId);
        
        XUserModule.Server service = api.call(XUserModule.Server.class);
        
        String dataUri = service.getScaledProfilePictureDataUri(userId);
        if (dataUri==null) {return data;}
        
        // the base64 payload starts after the first line separator
        int marker = dataUri.indexOf(System.getProperty("line.separator"));
        // A missing separator yields marker -1, so substring(0) decodes the whole string. A
        // malformed payload makes Base64.decode throw IllegalArgumentException.
        String base64Data = dataUri.substring(marker+1);
        
        data = Base64.decode(base64Data, Base64.DEFAULT);
        
        
        
        return data;
    }

  }
