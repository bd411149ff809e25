package com.oracle.ccs.mobile.android.filesystem;

import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.oracle.ccs.documents.android.log.ConsoleCrashLog;
import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.log.LogCategory;

import java.io.File;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FilenameUtils;

/**
 * Static helpers for the app's storage locations. The constructor is protected so
 * ApplicationFileSystem can extend it. Most getters create their folder with a single-level mkdir,
 * so each parent must be resolved before its child.
 */
public class DeviceFileSystem
{
    
    private static final String TEMP_DIR =         "temp";
    private static final String REMOTE_IMAGE_DIR = "http-images";
    private static final String INTERNAL_LOG_DIR = "logs";
    private static final String CACHED_IMAGE_DIR = "images";
    
    /** The application logger. **/
    private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());
    
    /**
     * Fetched once when the class loads and shared by every getMimeType call.
     */
    private static final MimeTypeMap MIME_TYPE_MAP = MimeTypeMap.getSingleton();
    
    protected DeviceFileSystem()
    {
    }
    
    /**
     * The application log for the device; this will be intentionally minimal
     * to keep file system activity on the device a minimum.
     */
    public static void log()
    {
        /*
         * This is set at a high log level since file access is very infrequent and efficient;
         * none of the calls are thread-intensive or are called more than once, if that.
         */
        final Level logLevel = Level.FINE;
        
        // Every getter below creates its directory as a side effect. This guard keeps that from
        // happening unless FINE logging is enabled.
        if(s_logger.isLoggable(logLevel))
        {
            s_logger.log(logLevel, "[File System] Device Storage Configuration (global)...");
            s_logger.log(logLevel, "[File System] -       Data Root: {0}", Environment.getDataDirectory());        
            s_logger.log(logLevel, "[File System] -       Internal Application Data: {0}", getInternalApplicationDirectory());
            s_logger.log(logLevel, "[File System] -       Application Logs: {0}", getLogDirectory());
            s_logger.log(logLevel, "[File System] -       Internal Cache: {0}", getCacheDirectory());
            s_logger.log(logLevel, "[File System] -       Internal Image Cache: {0}", getCachedImageDirectory());
            s_logger.log(logLevel, "[File System] -       Remote Images: {0}", getRemoteImageDirectory());        
            s_logger.log(logLevel, "[File System] -       Temporary Data: {0}", getTempDirectory());
            s_logger.log(logLevel, "[File System] -       External Root: {0}", Environment.getExternalStorageDirectory());
            s_logger.log(logLevel, "[File System] -       External Cache: {0}", getExternalCacheDirectory());
            s_logger.log(logLevel, "[File System] -       External Public: {0}", getPublicDirectory());
            s_logger.log(logLevel, "[File System] -       External Application Data: {0}", getExternalApplicationDirectory());
        }
    }
    
    
    /**
     * Returns the global directory that will store images acquired from HTTP sources.
     * The directory lives under the image cache directory and is created if needed.
     * 
     * @return The remote image cache directory; null on error.
     */
    public static File getRemoteImageDirectory()
    {
        // Any exception is turned into null. Callers treat null as "remote images will not be
        // shown".
        try
        {
            final File dirCacheRoot = getCachedImageDirectory();
    
            // getCachedImageDirectory only logs a creation failure, so the existence check is what
            // detects it here.
            if(dirCacheRoot == null || !dirCacheRoot.exists())
            {
                s_logger.log(Level.WARNING, "[File System] Unable to use the cache directory for remote web images; images will not be shown.");
                
                return null;
            }
    
            final File dirRemoteCacheRoot = new File(dirCacheRoot, REMOTE_IMAGE_DIR);
            
            if(!dirRemoteCacheRoot.exists())
            {
                logDirectoryCreation(dirRemoteCacheRoot);
                
                // Unlike the other getters, a failed mkdir here returns null instead of the
                // missing path.
                if(!dirRemoteCacheRoot.mkdir())
                {
                    s_logger.log(Level.WARNING, "[File System] Unable to create ''{0}'' for remote web images; images will not be shown.", dirRemoteCacheRoot.getAbsolutePath());                
                    
                    return null;
                }
            }
    
            return dirRemoteCacheRoot;
        }
        catch(Exception e)
        {
            s_logger.log(Level.WARNING, "[File System] The cache directory for remote images could not be created; images will not be shown.");
            
            return null;
        }        
    }
    
    /**
     * Gets the log directory.
     * 
     * @return The directory that stores app logs; null if there is no global context.
     */
    public static final File getLogDirectory()
    {
        // This is the only getter that checks for a missing context; the others dereference it
        // directly. The failure goes to ConsoleCrashLog rather than s_logger.
        if(GlobalContext.getContext() == null)
        {
            ConsoleCrashLog.log("DeviceFileSystem.getLogDirectory - GlobalContext is null");
            
            return null;            
        }
        
        // Context.getDir creates the directory when it does not exist, so no mkdir is needed.
        return GlobalContext.getContext().getDir(INTERNAL_LOG_DIR, android.content.Context.MODE_PRIVATE);     /* Android should create */
    }

    
    /**
     * Returns the temp directory used to store temporary files in the internal cache directory
     * 
     * @return null if not available, or the temp directory File.
     */
    public static final File getTempDirectory()
    { 
        // When the internal cache cannot be created, null is returned rather than a path under a
        // missing parent.
        final File dirApp = getCacheDirectory();
        
        if(dirApp == null)
            return null;
        
        File dirTemp = new File(dirApp, TEMP_DIR);
        
        try
        {        
            if(!dirTemp.exists())
            {
                DeviceFileSystem.logDirectoryCreation(dirTemp);
                
                if(!dirTemp.mkdir())
                    s_logger.log(Level.WARNING, "[File System] Unable to create the internal temp directory ''{0}''", dirTemp);                
            }
        }
        catch(Exception e)
        {
            String msg = MessageFormat.format("[File System] Unable to create the internal temp directory ''{0}''", dirTemp);
            s_logger.log(Level.SEVERE, msg, e);
        }  
        
        // Returned even when mkdir failed or threw, so the directory may not exist.
        return dirTemp;
    }
    
    
    /**
     * Utility method that returns the MimeType of a file by extension
     * 
     * @param sFileName
     *            the name of the file
     * @return the mimeType, such as text/plain, or null if unknown.
     */
    public static String getMimeType(final String sFileName)
    {
        // FilenameUtils.getExtension returns "" when the name has no extension. Locale.US keeps
        // lowercasing independent of the device locale, because the MIME map's keys are lowercase.
        // For example, "Report.PDF" gives "pdf" and then "application/pdf".
        String extension = FilenameUtils.getExtension(sFileName);
        
        if( extension != null )
        {
            extension = extension.toLowerCase(Locale.US);
        }

        return MIME_TYPE_MAP.getMimeTypeFromExtension(extension);
    }
    
    
    /**
     * The application's root working directory for normal, internal application
     * operation.  This data is private and cannot be written to by other
     * applications.  This data will remain on the device until the app is uninstalled.
     * 
     * The Android doc for internal storage: 
     * http://developer.android.com/guide/topics/data/data-storage.html#filesInternal.
     * 
     * @return The App's local storage root, as returned by getFilesDir.
     */
    final protected static File getInternalApplicationDirectory()
    {
        return GlobalContext.getContext().getFilesDir();
    }


    /**
     * The directory on external storage that is used for caching by the application.  This will
     * return null if the external cache location is not available.
     * 
     * @return The parent application directory under the externally shared cached directory; if
     *         null then the device does not support non-internal caching. 
     */
    protected static final File getExternalCacheDirectory()
    {
        // Null when external storage is not available.
        // ApplicationFileSystem.getExternalTempDirectory relies on that null.
        final File dirExternalCacheRoot = GlobalContext.getContext().getExternalCacheDir();
        
        return dirExternalCacheRoot;
    }

    
    /**
     * The shared, public downloads directory on external storage.  This folder is not removed
     * by Android when the app is uninstalled, unlike the application-specific storage location
     * returned via getExternalApplicationDirectory.
     * 
     * @return The directory used for shared, external storage.
     */
    protected static final File getPublicDirectory()
    {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }


    /**
     * The location for cached images.  This folder has images that can be re-downloaded at any
     * given time or that may not even be needed and the files within this folder can be deleted
     * at any time.
     * 
     * The cache directory on disk will be located under the global cache folder:
     * 
     *     DeviceFileSystem.getCacheDirectory() + image dir ('images')
     * 
     * @return The image cache directory.
     */
    protected static File getCachedImageDirectory()
    { 
        final File dirCache = getCacheDirectory();
        
         /*
         * Currently not scoped to an account because this directory will be wiped from the device
         * when an account is signed out.
         */        
        File dirRoot = new File(dirCache, CACHED_IMAGE_DIR);
        
        // mkdir runs only when the folder is missing. A failure is only logged and the path is
        // still returned.
        if(!dirRoot.exists() && !dirRoot.mkdir())
            s_logger.log(Level.WARNING, "[File System] Unable to create the image cache directory ''{0}''", dirRoot);
        
        return dirRoot;
    }


    /**
     * Returns the internal cache directory available from Android, creating it if needed.
     * 
     * @return The internal cache directory, or null if it could not be created.
     */
    protected static final File getCacheDirectory()
    { 
        // Android normally creates the cache directory itself. The mkdir below is a fallback, and
        // null is returned only when that fails.
        final File dirCache = GlobalContext.getContext().getCacheDir();
        File dirCacheReturned = dirCache;
        
        if(!dirCache.exists()) 
        {
            DeviceFileSystem.logDirectoryCreation(dirCache);
            
            // Unlike the subfolder getters, a failure here returns null, which getTempDirectory
            // passes on.
            if(!dirCache.mkdir())
            {
                s_logger.log(Level.WARNING, "[File System] Unable to create the internal cache directory ''{0}''", dirCache);
                
                dirCacheReturned = null;
            }
        }
        
        return dirCacheReturned;
    }
    
    /**
     * The application-specific directory on external storage, as returned by getExternalFilesDir.
     * 
     * @return The application directory on external storage; if null then the device does not
     *         support non-internal data storage.
     */
    final protected static File getExternalApplicationDirectory()
    {
        // A null type selects the root of the app-specific external files directory.
        return GlobalContext.getContext().getExternalFilesDir(null);
    }

    /**
     * Called before mkdir, so the attempt is logged even when creation fails.
     */
    protected static void logDirectoryCreation(final File dir)
    {
        s_logger.log(Level.INFO, "[File System] Creating ''{0}''", dir);
    }
        
}
