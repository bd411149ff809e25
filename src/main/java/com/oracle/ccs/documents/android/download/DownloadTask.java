/*
 * Downloads one file's content on an executor thread and reports progress and outcome to a
 * callback that can be swapped while the download runs. submit wraps doInBackground in a
 * background-priority Callable. doInBackground resolves a shortcut to its target file, streams the
 * content into the subclass's output stream, lets the subclass delete the previous download, and
 * then reports SUCCESS. Failures while resolving or downloading become a DownloadException
 * carrying a ResultType and a log level, which doInBackground logs and reports instead. The worker
 * thread writes item, totalBytes and bytesRead, and the getters read them; notifications are
 * synchronized on the task so a handler swap cannot interleave with one.
 */
package com.oracle.ccs.documents.android.download;

import android.content.Intent;
import android.net.Uri;

import com.oracle.ccs.documents.android.ContentApplication;
import com.oracle.ccs.documents.android.api.SyncAsyncTaskFailure;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.async.BusProvider;
import com.oracle.ccs.documents.android.async.ResultType;
import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.mobile.ConnectionState;

import java.io.BufferedInputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.cloud.documents.android.CloudDocumentsApplication;
import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.client.SyncClient;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.FileContent;
import oracle.webcenter.sync.exception.AccessDeniedException;
import oracle.webcenter.sync.exception.InfectedFileException;
import oracle.webcenter.sync.exception.ResourceIsInTrashException;
import oracle.webcenter.sync.exception.ResourceNotFoundException;
import oracle.webcenter.sync.exception.SyncException;

import org.apache.commons.io.IOUtils;

/**
 * Download an item.
 */
public abstract class DownloadTask {
    /**
     * Implementors of this interface can receive notifications of file download events.
     */
    public interface Callback {
        /**
         * Called on the worker thread at start, after a shortcut is resolved, once the size is
         * known and after every buffer read; also called on the caller's thread by notifyCallback
         * while the task is running.
         */
        void onDownloadProgress(DownloadTask downloadItem);

        /**
         * Called by doInBackground with the final result, and again by notifyCallback whenever a
         * handler attaches after completion, so a handler may receive it more than once.
         */
        void onDownloadComplete(DownloadTask downloadItem, ResultType resultType);
    }

    final protected int id;
    final protected ContentApplication context;
    final protected Intent delayIntent;
    protected Callback handler;
    protected Future<ResultType> future;
    /**
     * Starts as the requested item and is replaced by the shortcut's target in resolveShortcut.
     */
    protected File item = null;
    protected long startTime;
    /**
     * Stays 0 while the size is unknown; it is updated from the item size and then from the
     * content size when that is positive.
     */
    protected long totalBytes = 0;
    protected long bytesRead = 0;
    protected String etag;
    private static final Logger LOG = LogUtil.getLogger(DownloadTask.class);
    protected SyncClient syncClient;
    protected RequestContext requestContext;
    /**
     * 20 KB read buffer; each successful read triggers one progress notification.
     */
    protected static final int BUFFER_SIZE = 20 * 1024;


    /**
     * A size of 0 or less leaves totalBytes at 0. The sync client is chosen by the item's server
     * account.
     */
    DownloadTask(final int id, final DownloadService service, final Callback handler, final File item, final Intent delayIntent) {
        this.id = id;
        this.context = ContentApplication.from(service);
        this.handler = handler;
        this.item = item;

        if (item.getSize() > 0) {
            this.totalBytes = item.getSize();
        }

        this.delayIntent = delayIntent;
        syncClient = SyncClientManager.getClient(item.getServerAccountId());
    }

    /**
     * The unique identifier for this download task.
     */
    public int getId() {
        return id;
    }

    /**
     * The CCS item whose content is being downloaded.
     * This object may be a different instance to the file that was
     * the original target for the download request (e.g. if the original
     * target was a shortcut).
     */
    public File getFile() {
        return item;
    }

    /**
     * The intent that needs to be delivered to the target activity
     * when this download.
     */
    public Intent getDelayIntent() {
        return delayIntent;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * The size of the file download.
     */
    public long getTotalBytes() {
        return totalBytes;
    }

    /**
     * The number of bytes read so far
     */
    public long getBytesRead() {
        return bytesRead;
    }

    public void setRequestContext(final RequestContext requestContext) {
        this.requestContext = requestContext;
    }

    public abstract Uri getOfflineUri();

    /**
     * The handler is replaced under the task lock and then immediately brought up to date with the
     * task's current state.
     */
    void setCallbackAndNotify(final Callback handler) {
        synchronized (this) {
            this.handler = handler;
        }
        notifyCallback();
    }

    /**
     * Replays the current state: nothing before submit or after cancel, the final result once
     * done, progress otherwise. get on a finished future does not block, and a task that threw is
     * reported as FAIL.
     */
    void notifyCallback() {
        if (future != null && !future.isCancelled()) {
            if (future.isDone()) {
                try {
                    notifyComplete(future.get()); // Calling "get" will possibly result in an exception
                } catch (InterruptedException e) {
                    // purposely empty: nothing to do, handled by the thread
                } catch (ExecutionException e) {
                    notifyComplete(ResultType.FAIL);
                }
            } else {
                notifyProgress();
            }
        }
    }

    /**
     * The handler runs while holding the task lock, so it cannot run while setCallbackAndNotify is
     * swapping handlers.
     */
    protected synchronized void notifyProgress() {
        handler.onDownloadProgress(this);
    }

    protected synchronized void notifyComplete(final ResultType result) {
        handler.onDownloadComplete(this, result);
        // Besides the handler, a VIRUS result also posts InfectedFileFound to the main-thread bus,
        // once for each completion notification.
        if (result == ResultType.VIRUS) {
            BusProvider.mainThreadPoster().post(new InfectedFileFound(item));
        }
    }

// Internal implementation
    ///////////////////////////////////////////////////////////////////////////

    synchronized void submit(final ExecutorService executor) {
        // A task runs at most once; a second submit throws.
        if (future != null) {
            throw new IllegalStateException("Download task has already been submitted");
        }
        future = executor.submit(new Callable<ResultType>() {
            @Override
            public ResultType call() {
                // Try to set the thread priority to background so
                // concurrent processing does not steal too much CPU time
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

                // Do the actual downloading in a template method (but return and signal the task)
                return doInBackground();
            }
        });
    }

    /**
     * cancel(true) interrupts the worker thread, and downloadFile polls this flag between reads.
     */
    protected boolean isInterrupted() {
        return Thread.currentThread().isInterrupted();
    }

    /**
     * Cancel this download.
     */
    public synchronized void cancel() {
        if (future != null) {
            future.cancel(true);
        }
    }

    /**
     * Get the result of this download or throws an exception if the thread was interrupted
     */
    public ResultType getResult() throws ExecutionException, InterruptedException {
        // Blocks until the download finishes; it throws NullPointerException if called before
        // submit, and the standard CancellationException after cancel.
        return future.get();
    }

    /**
     * Do the actual work of the download
     */
    protected ResultType doInBackground() {

        // Installed before any sync call and cleared in finally, whatever the outcome.
        RequestContext.setCurrent(requestContext);
        try {
            startTime = System.currentTimeMillis();
            notifyProgress();
            resolveShortcut();
            downloadFile();
            // The old file is deleted only after the new content has been fully written, so a
            // failed download leaves the previous one in place.
            deletePreviousDownloadFile();
            notifyComplete(ResultType.SUCCESS);
            return ResultType.SUCCESS;
        } catch (final DownloadException e) {
            // The thrower chooses the severity; for example, a cancellation logs at INFO and an
            // unexpected exception at SEVERE.
            LOG.log(e.logSeverity, e.getMessage(), e.getCause());
            notifyComplete(e.resultType);
            return e.resultType;
        } finally {
            RequestContext.clearCurrent();
        }
    }

    protected void resolveShortcut() throws DownloadException {
        try {
            // The shortcut is replaced by the file fetched with its resolved id and revision, so
            // getFile can later return a different instance than the one that was requested.
            if (item.isShortcut()) {
                item = syncClient.getItemsService().getFile(item.getResolvedId(), item.getRevisionId());
                totalBytes = item.getSize();
                notifyProgress();
            }
        } catch (final SyncException e) {
            // Thrown when shortcut references are broken, unable to get the file
            throw new DownloadException(ResultType.FAIL, Level.WARNING, "Unable resolve shortcut for file download", e);
        } catch (final Exception e) {
            // Both cases report FAIL; a SyncException, such as a broken shortcut, logs at WARNING,
            // and anything else logs at SEVERE.
            throw new DownloadException(ResultType.FAIL, Level.SEVERE, "Unable resolve shortcut for file download", e);
        }
    }

    protected void downloadFile() throws DownloadException {
        BufferedInputStream input = null;
        OutputStream output = null;
        FileContent content = null;
        try {
            totalBytes = item.getSize();
            notifyProgress();
            // This local shadows the field, so it times only the content transfer, while the field
            // covers the whole task.
            final long startTime = System.currentTimeMillis();
            content =
                    syncClient.getItemsService().getFileContent(item.getResolvedId(), item.getRevisionId(),
                        null);
            etag = content.getETag();
            // The server-reported size replaces the item size only when it is positive.
            if (content.getSize() > 0) {
                totalBytes = content.getSize();
            }
            input = new BufferedInputStream(content.getInputStream());
            output = getFileOutputStream();
            final byte[] buffer = new byte[BUFFER_SIZE];
            // Interruption is checked before each read; the loop ends at end of stream (-1) or on
            // interrupt.
            while (!isInterrupted()) {
                final int size = input.read(buffer);
                if (size == -1) {
                    break;
                }
                bytesRead += size;
                // Progress is reported before the write, so bytesRead counts bytes received, which
                // may not yet have been written.
                notifyProgress();
                output.write(buffer, 0, size);
            }
            // Turns an interrupted loop into InterruptedException so that it maps to CANCELLED
            // below.
            if (isInterrupted()) {
                throw new InterruptedException();
            }
            final long ellapsedTime = System.currentTimeMillis() - startTime;
            // Bytes per millisecond, which is roughly KB per second: 2,048,000 bytes in 1000 ms
            // gives 2048. The max of 1 prevents division by zero for downloads faster than a
            // millisecond.
            final long downloadRate = bytesRead / Math.max(ellapsedTime, 1); // in kbs
            LOG.log(Level.INFO, "[Performance] Successfully downloaded {0} bytes for file {1}; total time: {2} ms; {3} kb/sec",
                new Object[] { bytesRead, item.getName(), ellapsedTime, downloadRate });
            // The download succeeded, so the server is reachable
            CloudDocumentsApplication.onDOCSConnectionStatusChanged(ConnectionState.CONNECTED);
        } catch (final InterruptedException e) {
            final String message = String.format("The download of %s was cancelled", item.getName());
            throw new DownloadException(ResultType.CANCELLED, Level.INFO, message, e);
        } catch (final AccessDeniedException e) {
            throw new DownloadException(ResultType.NO_PERMISSION, Level.WARNING,
                    "No permissions to download file", e);
        } catch (final ResourceIsInTrashException e) {
            throw new DownloadException(ResultType.ITEM_IN_TRASH, Level.WARNING, "File is in the trash",
                    e);
        } catch (final ResourceNotFoundException e) {
            throw new DownloadException(ResultType.ITEM_NOT_FOUND, Level.WARNING,
                    "File can not be found", e);
        } catch (final InfectedFileException e) {
            throw new DownloadException(ResultType.VIRUS, Level.INFO, "Infected file found", e);
        } catch (final SyncException e) {
            if (SyncAsyncTaskFailure.isBillingException(e)) {
                throw new DownloadException(ResultType.BILLING_LIMIT, Level.WARNING, "Billing limits reached", e);
            }
            throw new DownloadException(ResultType.FAIL, Level.WARNING, "Unable to download file", e);
        } catch (final InterruptedIOException e) {
            throw new DownloadException(ResultType.FAIL, Level.WARNING, "Network operation failed", e);
        } catch (final DownloadException e) {
            // Rethrown unchanged so that one thrown by a subclass's getFileOutputStream keeps its
            // result type instead of being wrapped as FAIL below.
            throw e;
        } catch (final Exception e) {
            if (SyncAsyncTaskFailure.handleNetworkConnectionOrServerIssue(e)) {
                throw new DownloadException(ResultType.FAIL, Level.SEVERE, "Unable to connect to server", e);
            } else {
                throw new DownloadException(ResultType.FAIL, Level.SEVERE, "Unable to download file", e);
            }
        } finally {
            // Runs on success and on every failure, closing the output, then the input, then the
            // content.
            IOUtils.closeQuietly(output);
            IOUtils.closeQuietly(input);
            FileContent.closeQuietly(content);
        }
    }

    /**
     * Gets the destination OutputStream for downloading the file
     */
    protected abstract OutputStream getFileOutputStream() throws Exception;

    protected abstract void deletePreviousDownloadFile();

    /**
     * Carries the result type and log level from the point of failure to doInBackground, which
     * logs at that level and reports that result.
     */
    protected static final class DownloadException extends Exception {
        private static final long serialVersionUID = 1L;

        final ResultType resultType;

        final Level logSeverity;

        DownloadException(final ResultType resultType, final Level logSeverity, final String message,
                final Throwable cause) {
            super(message, cause);
            this.resultType = resultType;
            this.logSeverity = logSeverity;
        }

    }
}
