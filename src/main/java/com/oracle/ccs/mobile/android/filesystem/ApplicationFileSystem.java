package com.oracle.ccs.mobile.android.filesystem;

import android.content.ContentResolver;
import android.os.Environment;

import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.application.authentication.ConnectionProfile;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.webcenter.cloud.documents.android.contentprovider.accounts.AccountProvider;

import java.io.File;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.cloud.documents.android.CloudDocumentsApplication;

import org.apache.commons.io.FileUtils;

/**
 * Store file system related static methods useful in one single location.  The application
 * specific areas handled here are:
 * 
 * cached images, scoped per server and account
 *     /avatar - user profile avatar images
 * external cache
 *     /temp - temporary files
 * external application data
 *     /downloads - location where files downloaded through the application will be stored
 * 
 */
public class ApplicationFileSystem extends DeviceFileSystem
{
    private static final String CACHED_DOCUMENT_PREVIEW_DIR = "previews";
    private static final String CACHED_AVATAR_IMAGE_DIR =     "avatar";
    private static final String EXTERNAL_TEMP_DIR =           "temp";
    private static final String DOWNLOADED_DIR =              "downloads";

    private static final String DCIM_CAMERA =                 "DCIM/Camera";
    private static final String DCIM_100MEDIA =               "DCIM/100MEDIA";

    private static final String NO_CONNECTION_PROFILE_MSG = "[File System] There is no currently connected or last connected account; the avatar image directory cannot be determined.";
    private static final String NO_ACCOUNT_MSG =            "[File System] The server UUID and account ID values of ''{0}'' and ''{1}'' are invalid; a scoped image directory cannot be created";
    
    /** The application logger. **/
    private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());
    
    /**
     * Only static methods are exposed. The class extends DeviceFileSystem so it can reach that
     * class's protected directory helpers.
     */
    private ApplicationFileSystem()
    {        
    }


    
    /**
     * The cached location for images, scoped to the server UUID and account ID.  This
     * is the only route that should be taken to get a reference to this folder as it will
     * ensure that proper directory creation takes place if needed.
     * 
     * @return The scoped image cache directory.  If the server UUID or account ID is
     *         invalid the temporary directory under the application root is returned
     *         instead.
     */
    public static File getCachedImageDirectory(final String sServerUniqueId, final long lAccountId)
    {
        // The unscoped image cache is the parent of every account folder. Wiping it in
        // wipeCachedImages removes the images of all accounts at once.
        File dirRoot = DeviceFileSystem.getCachedImageDirectory();
        
        /*
         * An invalid server UUID and/or account ID is bad coding so rather than set a default handle
         * it as a programmer error since this logic should never be encountered in a compiled app.
         */
        if(sServerUniqueId == null || 0 == lAccountId)
        {
            // A null server UUID or an account ID of 0 counts as invalid. Images then go to the
            // shared internal temp directory, which is not scoped to any account. The result is
            // null only when that temp directory is also unavailable.
            s_logger.log(Level.SEVERE, NO_ACCOUNT_MSG, new Object[] {sServerUniqueId, Long.valueOf(lAccountId)});
            
            return DeviceFileSystem.getTempDirectory();  
        }
        
        // The folder name joins the UUID and the account ID with a hyphen. For example, server
        // "abc" and account 42 give "images/abc-42".
        dirRoot = new File(dirRoot, sServerUniqueId + "-" + lAccountId );
        
        if(!dirRoot.exists())
        {
            DeviceFileSystem.logDirectoryCreation(dirRoot);
            
            // mkdir creates only the last level, so the parent must already exist, as the call
            // above ensures. A failure is only logged and the missing path is still returned, so
            // later writes into it can fail.
            if(!dirRoot.mkdir())
                s_logger.log(Level.WARNING, "[File System] Unable to create the account image cache directory ''{0}''", dirRoot);                
        }
        
        return dirRoot;
    }
    
    
    /**
     * Gets the File handle for the specified user's avatar based on the
     * stored user identifier.
     * 
     * @param lUserId The user identifier.  
     * 
     * @return The File handle to the image on disk, or null if lUserId is 0.
     *         Using an invalid ID or one that is not stored locally
     *         is fine since the caller will have to work when the referenced
     *         File is not found.
     */
    public static File getAvatarImageFile(final long lUserId)
    {
        // An ID of 0 means there is no user, so no file is returned.
        if(0 == lUserId)
            return null;
        
        // The directory follows the current account, or else the last connected one, so the same
        // user ID can resolve to different files after the account changes. The file name is the
        // decimal ID with no extension, e.g. ".../abc-42/avatar/1234".
        final File dirImage = ApplicationFileSystem.getAvatarImageDirectory();
        final String sFileName = String.valueOf(lUserId);

        return new File(dirImage, sFileName);
    }



    /**
     * Gets the File handle for the specified user's avatar based on the
     * stored user identifier.
     * 
     * @param sServerId The server identifier.
     * @param lAccountId The account identifier.  
     * @param lUserId The user identifier.  
     * 
     * @return The File handle to the image on disk.
     */
    public static File getAvatarImageFile(final String sServerId, final long lAccountId, final long lUserId)
    {
        // Unlike the one-argument overload, this does not check for 0, so user ID 0 gives a file
        // named "0".
        final File dirImage = ApplicationFileSystem.getAvatarImageDirectory(sServerId, lAccountId);
        final String sFileName = String.valueOf(lUserId);

        return new File(dirImage, sFileName);
    }

    
    
    /**
     * Gets the image directory for avatar images for the current connected account.  If no current
     * account is signed in then the last connected account will be used.
     * 
     * @return The avatar image directory based on the currently connected account (if signed in) or
     *         the last connected account, if not signed; the application's temporary directory
     *         will be returned if no account information is found (or no accounts even exist).
     */
    public static File getAvatarImageDirectory()
    {
        // The signed-in account is preferred. The last connected account stored by the account
        // provider is used only when no one is signed in.
        ConnectionProfile profileConnected = CloudDocumentsApplication.getCurrentAccountProfile();
        
        if(profileConnected == null)
        {
            final ContentResolver resolver = GlobalContext.getContext().getContentResolver();
            profileConnected = AccountProvider.INSTANCE.getLastConnectedProfile(resolver);
        }
        
        if(profileConnected == null)
        {
            s_logger.log(Level.SEVERE, NO_CONNECTION_PROFILE_MSG);
            
            // Avatars written here land in the shared temp directory rather than under any
            // account.
            return DeviceFileSystem.getTempDirectory();
        }

        final String sServerUniqueId = AccountProvider.INSTANCE.getServerUniqueId(profileConnected);
        final long lAccountId = AccountProvider.INSTANCE.getServerAccountId(profileConnected);
                
        return getAvatarImageDirectory(sServerUniqueId, lAccountId);
    }

    
    /**
     * The directory on disk that stores user profile avatar images, under the image cache
     * directory scoped to the given server and account.
     * 
     * @return The directory that will be used to store user profile avatar images.
     */
    public static File getAvatarImageDirectory(final String sServerUniqueId, final long lAccountId)
    {
        // When the server or account is invalid this is the temp directory, and "avatar" is then
        // created beneath it.
        final File dirCache = getCachedImageDirectory(sServerUniqueId, lAccountId);
        final File dirAvatar = new File(dirCache, CACHED_AVATAR_IMAGE_DIR);
        
        if(!dirAvatar.exists())
        {               
            DeviceFileSystem.logDirectoryCreation(dirAvatar);
            
            if(!dirAvatar.mkdir())
                s_logger.log(Level.WARNING, "[File System] Unable to create directory ''{0}''", dirAvatar);                
        }
        
        return dirAvatar;
    }

    /**
     * Returns the temp directory used to store temporary files in the users external directory
     * 
     * @return null if not available, or the temp directory File.
     */
    public static final File getExternalTempDirectory()
    {
        // Returns null rather than falling back to internal storage when external storage is
        // missing or not mounted.
        final File dirApp = DeviceFileSystem.getExternalCacheDirectory();
        
        if(dirApp == null || !dirApp.exists())
            return null;
        
        File dirTemp = null;
        
        try
        {        
            // dirTemp is assigned before anything that can throw, so the catch can name the path.
            // The path is returned even when creation failed.
            dirTemp = new File(dirApp, EXTERNAL_TEMP_DIR);
            
            if(!dirTemp.exists())
            {
                DeviceFileSystem.logDirectoryCreation(dirTemp);
                
                if(!dirTemp.mkdir())
                    s_logger.log(Level.WARNING, "[File System] Unable to create directory ''{0}''", dirTemp);                
            }
        }
        catch(Exception e)
        {
            String msg = MessageFormat.format("[File System] Unable to create directory ''{0}''", dirTemp);
            s_logger.log(Level.SEVERE, msg, e);
        }                
        
        return dirTemp;
    }
    
    /**
     * The downloads directory under the external application directory.
     * 
     * @return The downloads directory; if the external application directory cannot be determined then null is returned.
     */
    public static File getUserStorageDirectory()
    {
        // getExternalFilesDir can return null when shared storage is unavailable. Callers must
        // handle null.
        final File dirContent = DeviceFileSystem.getExternalApplicationDirectory();
        
        if(dirContent == null)
            return null;
        
        // The downloads folder sits in app-specific external storage, which Android removes when
        // the app is uninstalled.
        File dirDownloaded = new File(dirContent, DOWNLOADED_DIR);
        
        if(!dirDownloaded.exists())
        {               
            DeviceFileSystem.logDirectoryCreation(dirDownloaded);
            
            if(!dirDownloaded.mkdir())
                s_logger.log(Level.WARNING, "[File System] Unable to create directory ''{0}''", dirDownloaded);                
        }
        
        return dirDownloaded;
    }

    
    
    /**
     * All the cached images will be deleted from the device.
     * 
     * Conditions will apply: if the cached images located at 'getCachedImageDirectory'
     * does not exist then the clean up operation will not run and a warning is logged.
     * 
     * @return Returns true if the clean up operation completed; false on error.
     */
    public static boolean wipeCachedImages()
    {                
        // This deletes the unscoped root, so every account folder, the avatars and the http-images
        // folder go together. The getters recreate folders lazily on their next call. Because the
        // getter itself tries to create the root, a missing root here means creation failed. That
        // case returns false without any error being thrown.
        final File rootImages = DeviceFileSystem.getCachedImageDirectory();
        
        if(rootImages == null || !rootImages.exists())
        {            
            s_logger.log(Level.WARNING, "[File System] Cached images do not exist at {0} and will not be removed", rootImages);
            
            return false;
        }
        
        try
        {
            s_logger.log(Level.INFO, "[File System] Clearing cached images from {0}", rootImages);
            FileUtils.deleteDirectory(rootImages);
        }
        catch(Exception e)
        {            
            s_logger.log(Level.SEVERE, "Unable to cleanup cached avatar images from device", e);
            
            return false;
        } 
        
        return true;
    }


    /**
     * Returns the default camera directory
     * 
     * @return the default camera picture directory, or fall back to a sensible location
     */
    public static File getExternalCameraDirectory()
    {
        // Lookup order is DCIM/Camera, then DCIM/100MEDIA, then the public Pictures folder. Only
        // the Pictures folder is ever created; the camera folders are returned only if they
        // already exist.
        File sdStorageDir = Environment.getExternalStorageDirectory();
        File camera = new File(sdStorageDir, DCIM_CAMERA); 
        File camera2 = new File(sdStorageDir, DCIM_100MEDIA); 
                
        if( camera.exists() ) 
            return camera;
                
        if( camera2.exists() ) 
            return camera2;
        
        final File dirContent = new File(sdStorageDir, Environment.DIRECTORY_PICTURES);

        if ( !dirContent.exists() )
        {
            DeviceFileSystem.logDirectoryCreation(dirContent);
            
            // A failure is only logged, and the path is still returned.
            if(!dirContent.mkdir())
                s_logger.log(Level.WARNING, "[File System] Unable to create directory ''{0}''", dirContent);                
        }

        return dirContent;

    }
    
}
