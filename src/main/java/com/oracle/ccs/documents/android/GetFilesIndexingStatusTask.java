/*
 * Polls the digital assets service in the background for the indexing state of a set of files. It
 * stops when every file is indexed, when the task is cancelled, or when the worker is interrupted,
 * which includes a watchdog firing after TIMEOUT seconds. The constructor seeds unIndexedFiles
 * keyed by file id, and each pass moves files reported as done into indexedFiles. onPreExecute
 * starts a daemon thread that waits on get(); on timeout it sets status to TimedOut and interrupts
 * the thread stored in backgroundThread by performOperation. The status and both maps go to the
 * monitor in onPostExecuteSuccess.
 */
package com.oracle.ccs.documents.android;

import com.oracle.ccs.documents.android.api.SyncClientAsyncTask;
import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.IndexingStatus;
import oracle.webcenter.sync.exception.SyncException;

public class GetFilesIndexingStatusTask extends SyncClientAsyncTask<GetFilesIndexingStatusTask.MonitorTaskResult> {

    /**
     * Outcome reported to the monitor; the watchdog, cancellation, interruption or the end of the
     * polling loop each set one.
     */
    public enum IndexingStatusEnum
    {
        Successful,
        TimedOut,
        Cancelled,
        Error,
        Interrupted
    }

    /**
     * Holds references to the task's own two maps rather than copies, because performOperation
     * passes its fields straight in.
     */
    public class MonitorTaskResult
    {
        public Map<String, File> unIndexedFiles;
        public Map<String, File> indexedFiles;
        public IndexingStatusEnum indexingStatusEnum;

        MonitorTaskResult(
                IndexingStatusEnum indexingStatusEnum,
                Map<String, File> unIndexedFiles,
                Map<String, File> indexedFiles
        )
        {
            this.unIndexedFiles = unIndexedFiles;
            this.indexedFiles =  indexedFiles;
            this.indexingStatusEnum = indexingStatusEnum;
        }
    }

    private final static Logger LOGGER = LogUtil.getLogger(GetFilesIndexingStatusTask.class);

    private IndexingStatusMonitor monitor;

    /**
     * Set by performOperation to the worker thread so the watchdog can interrupt it; while it is
     * still null, a timeout has no effect.
     */
    private Thread backgroundThread;

    /**
     * Pause in milliseconds between polling passes. It starts at 0 and is not changed in this
     * class, so passes run back to back.
     */
    private int waitTime = 0;
    private Map<String, File> indexedFiles = new HashMap<String, File>();
    /**
     * Written by both the watchdog thread and the worker. The worker fills it in at the end only
     * if it is still null, so TimedOut or Cancelled is kept.
     */
    private IndexingStatusEnum status = null;
    private Map<String, File> unIndexedFiles = new HashMap<String, File>();

    //we'll wait up to 8 seconds for the sequence of tasks to complete
    private static final int TIMEOUT = 8;
    private static final TimeUnit TIMEOUT_UNITS = TimeUnit.SECONDS;

    public static void execute(IndexingStatusMonitor monitor,
                               final List<? extends File> files)
    {

        new GetFilesIndexingStatusTask(monitor, files).executeConcurrent();
    }

    //Call execute() instead of calling the constructor directly
    GetFilesIndexingStatusTask(IndexingStatusMonitor monitor,
                               final List<? extends File> files)
    {
        super(R.string.get_indexing_error);
        // Files sharing an id collapse to one entry, with the later file winning, so the map can
        // be smaller than the list.
        for (File f : files) {
            unIndexedFiles.put(f.getId(), f);
        }
        this.monitor = monitor;
    }

    /**
     * Besides timing out, the watchdog rethrows an ExecutionException from the task as a
     * RuntimeException on its own thread. If the watchdog is itself interrupted, it restores its
     * interrupt flag.
     */
    @Override
    protected void onPreExecute()
    {
        // Watchdog: blocks on get() for up to TIMEOUT seconds. On timeout it marks the task
        // TimedOut and interrupts the worker. The polling loop checks for the interrupt on each
        // pass, and Thread.sleep also reacts to it.
        Thread timeoutThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    get(TIMEOUT, TIMEOUT_UNITS);
                }
                catch (InterruptedException e)
                {
                    LOGGER.log(Level.INFO, "timeoutThread was interrupted.");
                    Thread.currentThread().interrupt();
                }
                catch (ExecutionException e)
                {
                    LOGGER.log(Level.INFO, "This AsyncTask threw an exception");
                    throw new RuntimeException(e);
                }
                catch (TimeoutException e)
                {
                    LOGGER.log(Level.INFO, "timeoutThread has timed out (this AsyncTask did not complete within the set time)");
                    // If the worker has not recorded its thread yet, the timeout is only logged
                    // and polling goes on.
                    if (backgroundThread != null)
                    {
                        LOGGER.log(Level.INFO, "Interrupting the AsyncTask because it timed out.");
                        status = IndexingStatusEnum.TimedOut;
                        backgroundThread.interrupt();
                    }
                }
            }
        });

        timeoutThread.setDaemon(true);//Make Android finish the app and thread at any time it wants to
        timeoutThread.start();
    }

    @Override
    protected MonitorTaskResult performOperation() throws SyncException
    {
        LOGGER.log(Level.INFO, "Getting the indexing status of " + unIndexedFiles.size() + " files");
        // Must be recorded before the loop so the watchdog has a thread to interrupt.
        backgroundThread = Thread.currentThread();

        try
        {
            do {
                if (isCancelled()) {
                    status = IndexingStatusEnum.Cancelled;
                    break;
                }
                // Thread.interrupted() clears the flag; turning it into an InterruptedException
                // reuses the single catch below for watchdog interrupts.
                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }
                updateFileIndexingStatus();
                // Skips the pause once the last file is indexed, so a successful pass returns at
                // once.
                if (waitTime > 0 && unIndexedFiles.size() > 0) {
                    Thread.sleep(waitTime);
                }
            } while (unIndexedFiles.size() > 0);

            // Status is still null only when nothing else set it; otherwise the Cancelled or
            // TimedOut value is kept.
            if (status == null )
            {
                status = unIndexedFiles.size() == 0
                        ? IndexingStatusEnum.Successful : IndexingStatusEnum.Error;
            }

        }
        catch (InterruptedException e)
        {
            LOGGER.log(Level.INFO, "Main task has been interrupted");
            if (status == null )
            {
                status = IndexingStatusEnum.Interrupted;
            }

        }

        return new MonitorTaskResult(status, unIndexedFiles, indexedFiles);

    }

    private void updateFileIndexingStatus()
    {
        // Works on a copy of the keys because entries are removed from unIndexedFiles inside the
        // loop.
        Set<String> unIndexedFileIds =
                new HashSet<String>(unIndexedFiles.keySet());

        for (String fileId: unIndexedFileIds) {
            IndexingStatus status;

            try
            {
                status = getClient().getDigitalAssetsService().getIndexingStatus(fileId);
                LOGGER.log(Level.FINEST, "Indexing status of '" + unIndexedFiles.get(fileId).getName() + "' = " + status);

            }
            catch (SyncException e)
            {
                LOGGER.log(Level.INFO, "!!Error getting indexing status:" + e + ":" + e.getMessage());
                // A service error ends this pass early; files not yet checked stay in
                // unIndexedFiles and are asked about again on the next pass.
                return;
            }

            if (status.isIndexingDone())
            {
                indexedFiles.put(fileId, unIndexedFiles.get(fileId));
                unIndexedFiles.remove(fileId);
            }
        }
        LOGGER.log(Level.INFO, "Finished checking indexing status. Number of un-indexed files = " + unIndexedFiles.size() + ", number of indexed files = " + indexedFiles.size());
    }

    @Override
    protected void onPostExecuteSuccess(MonitorTaskResult result)
    {
        // Passes the result to the monitor whatever its status, including TimedOut or Cancelled.
        monitor.indexingStatusTaskCompleted(result);
    }
}
