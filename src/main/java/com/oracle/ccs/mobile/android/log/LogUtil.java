/*
 * Configures the java.util.logging logger of each LogCategory. initializeAndroidLogBridge replaces
 * every category logger's handlers with the shared AndroidLogHandler. addLogFileHandler then
 * attaches or removes one rotating FileHandler shared by all of them. The bridge clears every
 * handler, file handlers included, so it must run before addLogFileHandler or file logging is
 * lost. setHttpClientLogLevel separately turns on Apache HTTP client wire logging in debug builds.
 */
package com.oracle.ccs.mobile.android.log;

import android.util.Log;

import com.oracle.ccs.mobile.android.application.build.Version;
import com.oracle.ccs.mobile.android.filesystem.DeviceFileSystem;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public final class LogUtil
{

    /**
     * FileHandler replaces %g with the generation number, giving application-0.log through
     * application-4.log for a LOG_COUNT of 5.
     */
    private static final String LOG_FILENAME = "application-%g.log";
    /**
     * Each file rotates at 100000 bytes, so at most about 500000 bytes are kept across the five
     * files.
     */
    private static final int LOG_SIZE_BYTES = 100000; // 100k
    private static final int LOG_COUNT = 5;
    
    /**
     * Afterwards the logger has no handlers and does not forward to its parent, so its records are
     * discarded until a handler is added. Removed handlers are not closed.
     */
    public static void clearAllHandlers(Logger logger)
    {
        Handler[] handlers = logger.getHandlers();
        if (handlers!=null)
        {
            for (Handler h : handlers)
            {
                logger.removeHandler(h);
            }
        }
        logger.setUseParentHandlers(false);
    }
    
    public static void initializeAndroidLogBridge(List<LogCategory> categoryList, boolean bAddDebugHandler)
    {
        Logger logger = null;
        
        AndroidLogHandler androidLogger = AndroidLogHandler.i();
        androidLogger.setDebug(bAddDebugHandler);
        
        LogCategory enums[] = LogCategory.values();
        
        for (LogCategory c: enums)
        {
            logger = Logger.getLogger(c.getCategory());
            initializeHandler(logger, androidLogger, bAddDebugHandler);
        }
        
        if (categoryList==null) {return;}
        
        // Every entry is a LogCategory value already set up by the loop above, so this repeats the
        // same setup. Clearing first keeps the handler from being added twice.
        for (LogCategory c: categoryList)
        {
            logger = Logger.getLogger(c.getCategory());
            initializeHandler(logger, androidLogger, bAddDebugHandler);
        }
     }
    
    private static void initializeHandler(Logger logger, Handler handler, boolean bAddDebugHandler)
    {
        clearAllHandlers(logger);
        logger.addHandler(handler);
        logger.setUseParentHandlers(false);
        // Without debug, the logger's level is left as it was; FINE lets debug-level records reach
        // the handler.
        if (bAddDebugHandler) {logger.setLevel(Level.FINE);}
    }
    
    public static void addLogFileHandler(boolean bEnabled)
    {
        // Disabling removes and closes every FileHandler on each category logger.
        if (!bEnabled)
        {
            for (LogCategory c: LogCategory.values())
            {
                addFileHandlerToLogger(Logger.getLogger(c.getCategory()), null);
            }
            return;
        }
        
        File logDir = DeviceFileSystem.getLogDirectory();
        
        if (!logDir.exists())
        {
        	if (!logDir.mkdirs()){
        		Log.e(LogCategory.OSN.getCategory(), "Could not create log directory: " + logDir.getAbsolutePath());
        		// Returns before touching any logger, so a file handler that is already attached
        		// stays in place.
        		return;
        	}
        	
        }
        
        String logFileName = logDir.getAbsolutePath()+"/"+LOG_FILENAME;
        
        FileHandler fileHandler = null;
        
        try
        {
            // The final true appends to existing files rather than truncating them.
            fileHandler = new FileHandler(logFileName, LOG_SIZE_BYTES, LOG_COUNT, true);
            fileHandler.setFormatter(new SimpleFormatter());
            // FINEST lets the handler keep every record the logger passes on, so the logger levels
            // do the filtering.
            fileHandler.setLevel(Level.FINEST);
            fileHandler.setEncoding("UTF-8");
            
            Log.d(LogCategory.OSN.getCategory(),"Successfully able to create logger at: "+logFileName);
        }
        catch (IOException e)
        {
        	Log.e(LogCategory.OSN.getCategory(),"Unable to create file handler for logging.", e);
        }
        
        // If the FileHandler could not be created, fileHandler is still null here. The loop then
        // strips the existing file handlers, so file logging ends up off.
        LogCategory enums[] = LogCategory.values();
        
        for (LogCategory c: enums)
        {
            Logger logger = Logger.getLogger(c.getCategory());
            addFileHandlerToLogger(logger, fileHandler);
        }
        
        
     }

    
    public static void setHttpClientLogLevel ()
    {
    	// only call enable http client logging on debug builds
    	if (!Version.isDebugBuild()) {return;}
    	
    	// enable http client wire logging
    	System.err.println("[Log] !!! INVOKING HTTPCLIENT WIRE LOGGING");
    	Logger.getLogger("org.apache.http.wire").setLevel(Level.FINEST);
    	Logger.getLogger("org.apache.http.headers").setLevel(Level.FINEST);

    	System.setProperty("org.apache.commons.logging.Log", "org.apache.commons.logging.impl.SimpleLog"); 
    	System.setProperty("org.apache.commons.logging.simplelog.showdatetime", "true"); 
    	System.setProperty("org.apache.commons.logging.simplelog.log.httpclient.wire", "debug"); 
    	System.setProperty("org.apache.commons.logging.simplelog.log.org.apache.http", "debug"); 
    	System.setProperty("org.apache.commons.logging.simplelog.log.org.apache.http.headers", "debug"); 
    }
    
    
    
    /**
     * Removes and closes each FileHandler other than the given one, so a second enable call closes
     * the handler from the first. A null handler removes them all and adds nothing.
     */
    private static void addFileHandlerToLogger(Logger logger, FileHandler handler)
    {
        Handler[] handlers = logger.getHandlers();
        if (handlers!=null)
        {
            for (Handler h : handlers)
            {
                if (h instanceof FileHandler && h != handler)
                {
                    logger.removeHandler(h);
                    h.close();
                }
            }
        }
        if (handler!=null)logger.addHandler(handler);
        logger.setUseParentHandlers(false);
    }
}
