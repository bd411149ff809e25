package com.oracle.ccs.mobile.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;

import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.ccs.mobile.util.StringUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is used to schedule a delete of files at some point in the future.
 * The intent extras are the directory to clean ("osn.intent.reaper.directory"), the file extension to
 * remove ("osn.intent.reaper.file_extension", all files when blank) and the time to wait in milliseconds
 * ("osn.intent.reaper.wait.ms"). Once the matching files are removed, the directory is removed as well if
 * it is empty. The service stops itself when no requests are pending.
 */
public class ReaperService extends Service
{
    /**
     * The current lifecycle type of this ReaperService.
     */
    private static final int SERVICE_LIFECYCLE_TYPE = Service.START_NOT_STICKY;

    /**
     * Filter to return all files when remove files is called.
     */
    private static final String ALL_FILES = "*";

    /**
     * Name of the {@link ReaperService} thread for this process.
     */
    private static final String REAPER_THREAD_NAME = "osn-reaper-handler-thread";

    /**
     * Default timeout (in milliseconds) to wait until this service will remove the files it has been
     * instructed to remove.
     */
    private static final int REAPER_DEFAULT_TIMEOUT = 120000;

    private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

    private Handler m_handler = null;
    private Looper m_serviceLooper = null;

    private final AtomicInteger m_reaperRequestCount = new AtomicInteger(0); // Number of pending reaper requests;
                                                                             // the service stops at zero.

    private volatile int m_lastStartId = 0; // Start id of the newest start request.

    @Override
    public void onCreate()
    {
        s_logger.info("Creating Oracle Social Network Reaper Service.");

        /*
         * Using a handler thread here means the work is done on a background thread of its own, which has a
         * Looper associated with it.
         */
        HandlerThread thread = new HandlerThread(REAPER_THREAD_NAME, Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        m_serviceLooper = thread.getLooper();

        /*
         * The handler here will run the posted runnables in the thread associated with the looper passed in.
         * That should be the thread that was just created using the HandlerThread above.
         */
        m_handler = new Handler(m_serviceLooper);
    }

    @Override
    public void onDestroy()
    {
        s_logger.log(Level.INFO, "Stopping Oracle Social Network Reaper Service...");

        // Needed when stopping a HandlerThread so that the next time it simply spins up a new one.
        if ( m_serviceLooper != null )
        {
            // Quitting the looper drops runnables still queued, so directories not yet reaped stay
            // on disk.
            m_serviceLooper.quit();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Intents without extras, including a null intent, are neither counted nor scheduled.
        if ( intent != null && intent.getExtras() != null )
        {
            /**
             * This will be a non-zero number of intents coming here...
             */
            final int currentRequestCount = m_reaperRequestCount.incrementAndGet();
            m_lastStartId = startId;
            final Bundle extras = intent.getExtras();
            final String directoryString = extras.getString("osn.intent.reaper.directory");
            String extension = extras.getString("osn.intent.reaper.file_extension");
            if ( StringUtil.isBlank(extension) )
            {
                extension = ALL_FILES;
            }
            // 120000 ms = 2 minutes when no wait is given.
            final int timeoutInMs = extras.getInt("osn.intent.reaper.wait.ms", REAPER_DEFAULT_TIMEOUT);
            if ( directoryString != null && extension != null )
            {
                s_logger.log(Level.INFO, "{0} - {1} queued requests, newest request to cleanup resources for " +
                                         "''{2}'' in ''{3}'' in {4}ms",
                        new Object[] { REAPER_THREAD_NAME, currentRequestCount, extension, directoryString, timeoutInMs });
                // The filter handles both the wildcard case and the extension case.
                final ExtensionFilter fileFilter = new ExtensionFilter(extension);
                final ReaperItem reaperItem = new ReaperItem(new File(directoryString), fileFilter);
                // All requests share one handler thread, so reaps never overlap and run in order
                // of due time, not arrival.
                m_handler.postDelayed(new ReaperRunnable(reaperItem), timeoutInMs);
            }
            else if ( m_reaperRequestCount.decrementAndGet() <= 0 )
            {
                stopSelf(startId);
            }
        }
        m_lastStartId = startId;
        return SERVICE_LIFECYCLE_TYPE;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    private static final class ExtensionFilter implements FileFilter
    {
        private boolean m_bMatchAllFiles = false;
        private String m_sExtension;

        public ExtensionFilter(final String extension)
        {
            m_sExtension = extension;
            // Only the exact string "*" selects everything; any other value is a plain suffix.
            if ( ALL_FILES.equals(m_sExtension) )
            {
                m_bMatchAllFiles = true;
            }
        }

        @Override
        public boolean accept(final File pathname)
        {
            if ( m_bMatchAllFiles )
            {
                return true;
            }
            else
            {
                // Does it match what we want?
                return pathname.getName().endsWith(m_sExtension);
            }
        }

        @Override
        public String toString()
        {
            return m_sExtension;
        }
    }

    /**
     * Pairs a directory with the filter applied to its direct children.
     */
    private static final class ReaperItem
    {
        private File m_directory;
        private FileFilter m_fileFilter;

        private ReaperItem(final File directory, final FileFilter fileFilter)
        {
            m_directory = directory;
            m_fileFilter = fileFilter;
        }

        private File getDirectory()
        {
            return m_directory;
        }

        private FileFilter getFileFilter()
        {
            return m_fileFilter;
        }
    }

    private final class ReaperRunnable implements Runnable
    {
        private ReaperItem m_reaperItem;

        public ReaperRunnable(final ReaperItem reaperItem)
        {
            m_reaperItem = reaperItem;
        }

        @Override
        public void run()
        {
            if ( m_reaperItem == null )
            {
                return;
            }
            final File directory = m_reaperItem.getDirectory();
            final FileFilter fileFilter = m_reaperItem.getFileFilter();
            s_logger.log(Level.INFO, "{0} - Reaping ''{1}''...", new Object[] { REAPER_THREAD_NAME, directory });
            try
            {
                // Not recursive: only direct children are tested, and a matching subdirectory is
                // removed only if it is empty.
                final File[] filteredFiles = directory.listFiles(fileFilter);

                /*
                 * If we have filtered files delete them
                 */
                if ( filteredFiles.length > 0 )
                {
                    for (final File filterFile : filteredFiles)
                    {
                        if (s_logger.isLoggable(Level.FINE))
                        {
                            s_logger.log(Level.FINE, "{0} is cleaning up ''{1}''", new Object[] { REAPER_THREAD_NAME, filterFile });
                        }

                        if ( !filterFile.delete() )
                        {
                            s_logger.log(Level.WARNING, "Unable to remove file ''{0}''", filterFile);
                        }
                    }
                }

                /**
                 * now let's see if we have anything left
                 */
                final File[] remainingFiles = directory.listFiles();
                // Runs after the deletes, so the directory goes only when failed deletes and
                // unmatched entries leave nothing behind; a null listing also leads to a delete
                // attempt.
                if ( remainingFiles == null || remainingFiles.length == 0 )
                {
                    // Directory is empty so let's just delete the entire directory
                    s_logger.log(Level.FINE, "{0} is removing empty directory ''{1}''", new Object[] { REAPER_THREAD_NAME, directory });
                    if ( !directory.delete() )
                    {
                        s_logger.log(Level.WARNING, "Unable to remove entire directory ''{0}''", directory);
                    }
                }
            }
            catch (Exception exception)
            {
                final String filterString = fileFilter != null ? m_reaperItem.getFileFilter().toString() : null;
                s_logger.log(Level.SEVERE, "Unable to remove files matching filter ''{0}'' at location ''{1}''",
                        new Object[] { filterString, m_reaperItem.getDirectory() });
            }
            // One decrement per executed runnable, after success or failure alike; the run that
            // brings the count to zero stops the service unless a newer start request has arrived.
            final int lastStartId = m_lastStartId;
            if ( m_reaperRequestCount.decrementAndGet() <= 0 )
            {
                ReaperService.this.stopSelf(lastStartId);
            }
        }

    }
}
