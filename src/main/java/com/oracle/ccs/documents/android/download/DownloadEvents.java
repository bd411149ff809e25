/*
 * Relays DownloadTask callbacks onto the application event bus through BusProvider's main-thread
 * poster, wrapping each one as a DownloadCompleteEvent or DownloadProgressEvent. Every event
 * carries the task itself, so subscribers such as the progress dialog read live byte counts from
 * it and ignore events whose task id is not theirs. Event constructors are not public, so only
 * this package creates events.
 */
package com.oracle.ccs.documents.android.download;

import com.oracle.ccs.documents.android.async.BusProvider;
import com.oracle.ccs.documents.android.async.ResultType;

public final class DownloadEvents implements DownloadTask.Callback {

    @Override
    public void onDownloadComplete(DownloadTask task, ResultType result)
    {
        BusProvider.mainThreadPoster().post(new DownloadCompleteEvent(task, result));
    }

    @Override
    public void onDownloadProgress(DownloadTask task)
    {
        BusProvider.mainThreadPoster().post(new DownloadProgressEvent(task));
    }

    public static abstract class DownloadEvent
    {
        /**
         * The live task, not a snapshot, so a reader sees its current counts.
         */
        public final DownloadTask task;

        DownloadEvent(DownloadTask task)
        {
            this.task = task;
        }
    }

    public static final class DownloadCompleteEvent extends DownloadEvent
    {
        public final ResultType result;

        private DownloadCompleteEvent(DownloadTask task, ResultType result)
        {
            super(task);
            this.result = result;
        }
    }

    public static final class DownloadProgressEvent extends DownloadEvent
    {
        private DownloadProgressEvent(DownloadTask task)
        {
            super(task);
        }
    }
}
