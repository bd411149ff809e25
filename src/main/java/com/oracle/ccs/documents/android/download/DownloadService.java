/*
 * An Android service, both started and bound, that owns every active DownloadTask in a SparseArray
 * keyed by task id and guarded by synchronizing on that array. Clients use static helpers that
 * build intents to start a download, move one to the background, cancel one or cancel all, and
 * onStartCommand dispatches them. Immediate downloads run on a cached thread pool and report
 * through DownloadEvents on the event bus. Other downloads run one at a time on a single-thread
 * executor and report through notifications. A task leaves the map when cancelled or unregistered,
 * and the service stops itself once the map is empty.
 */
package com.oracle.ccs.documents.android.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.SparseArray;

import com.oracle.ccs.documents.android.async.ResultType;
import com.oracle.ccs.documents.android.log.LogUtil;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.File;

public final class DownloadService extends Service {

    public static final String ACTION_DOWNLOAD = "athena.intent.action.download";
    public static final String ACTION_BACKGROUND = "athena.intent.action.download.background";
    public static final String ACTION_CANCEL = "athena.intent.action.download.cancel";
    public static final String ACTION_CANCEL_ALL = "athena.intent.action.download.cancel_all";
    public static final String EXTRA_DOWNLOAD_TASK_ID = "athena.intent.file.download.task.id";
    public static final String EXTRA_FILE_DOWNLOAD_ITEM = "athena.intent.file.download.item";
    public static final String EXTRA_DOWNLOAD_IMMEDIATE = "athena.intent.file.download.immediate";
    public static final String EXTRA_DOWNLOAD_TEMPORARY = "athena.intent.file.download.temporary";
    /**
     * Process-wide counter starting at 0, shared by the static starter and the bound download
     * method. The ids it hands out also serve as notification ids and PendingIntent request codes.
     */
    private static final AtomicInteger nextTaskId = new AtomicInteger(0);
    /**
     * Every read and write happens while synchronized on this array, because executor threads and
     * callbacks reach it too.
     */
    private final SparseArray<DownloadTask> activeDownloads = new SparseArray<>(2);
    private final LocalBinder binder = new LocalBinder();
    /**
     * stopSelf(int) stops the service only if this is still the most recent start id, so a newer
     * start request keeps it alive.
     */
    private int lastStartId = -1;
    private final ExecutorService backgroundExecutor = Executors.newSingleThreadScheduledExecutor();
    private final ExecutorService foregroudExecutor = Executors.newCachedThreadPool();
    private final DownloadTask.Callback backgroundHandler = new BackgroundDownloadNotifications(this);
    private final DownloadTask.Callback foregroundHandler = new DownloadEvents();

    /**
     * Because the id is placed in the intent here, the caller gets the same id the service will
     * use, before the service has handled the request.
     */
    public static int startDownload(final Context context,
                                    final File file,
                                    final boolean immediate, final boolean temporary,
                                    final RequestContext requestContext) {

        final Intent intent = createDownloadIntent(context, file, immediate, temporary, requestContext);
        context.startService(intent);

        return intent.getIntExtra(EXTRA_DOWNLOAD_TASK_ID, -1);
    }

    private static Intent createDownloadIntent(final Context context,
                                               final File file,
                                               final boolean immediate, final boolean temporary,
                                               final RequestContext requestContext) {

        final Intent intent = new Intent(context, DownloadService.class);
        intent.setAction(ACTION_DOWNLOAD);
        intent.putExtra(EXTRA_FILE_DOWNLOAD_ITEM, file);
        intent.putExtra(EXTRA_DOWNLOAD_TASK_ID, nextTaskId.getAndIncrement());
        intent.putExtra(EXTRA_DOWNLOAD_IMMEDIATE, immediate);
        intent.putExtra(EXTRA_DOWNLOAD_TEMPORARY, temporary);
        intent.putExtra("oracle.wcc.intent.extra.REQUEST_CONTEXT", requestContext);

        return intent;
    }

    public static void moveToBackground(Context context, int taskId) {
        final Intent intent = new Intent(context, DownloadService.class);
        intent.setAction(ACTION_BACKGROUND);
        intent.putExtra(EXTRA_DOWNLOAD_TASK_ID, taskId);
        context.startService(intent);
    }

    public static void cancel(Context context, int taskId) {
        final Intent intent = getCancelDownloadIntent(context, taskId);
        context.startService(intent);
    }

    public static void cancelAll(Context context) {
        final Intent intent = getCancelAllDownloadsIntent(context);
        context.startService(intent);
    }

    static Intent getCancelDownloadIntent(Context context, int taskId) {
        final Intent intent = new Intent(context, DownloadService.class);
        intent.setAction(ACTION_CANCEL);
        intent.putExtra(EXTRA_DOWNLOAD_TASK_ID, taskId);
        return intent;
    }

    static Intent getCancelAllDownloadsIntent(Context context) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction(ACTION_CANCEL_ALL);
        return intent;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        backgroundExecutor.shutdown();
        foregroudExecutor.shutdown();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Recorded on every command, so stopIfDone always passes the newest start id.
        lastStartId = startId;

        String action = intent.getAction();
        Bundle extras = intent.getExtras();
        int taskId = intent.getIntExtra(EXTRA_DOWNLOAD_TASK_ID, -1);

        switch (action) {
            case ACTION_DOWNLOAD: {

                File file = (File) extras.getSerializable(EXTRA_FILE_DOWNLOAD_ITEM);
                boolean immediate = intent.getBooleanExtra(EXTRA_DOWNLOAD_IMMEDIATE, false);
                boolean temporary = intent.getBooleanExtra(EXTRA_DOWNLOAD_TEMPORARY, false);
                download(taskId, file, (Intent) extras.getParcelable(Intent.EXTRA_INTENT), immediate,
                        temporary,
                        (RequestContext) intent.getSerializableExtra("oracle.wcc.intent.extra.REQUEST_CONTEXT"));
                break;
            }
            case ACTION_BACKGROUND: {
                moveToBackground(taskId);
                break;
            }
            case ACTION_CANCEL: {
                cancelDownload(taskId);
                break;
            }
            case ACTION_CANCEL_ALL: {
                cancelAllDownloads();
                break;
            }
        }

        // Runs after every command, so a cancel of the last task, or of an unknown id while
        // nothing is running, stops the service.
        stopIfDone();
        return START_NOT_STICKY;
    }


    private void cancelAllDownloads() {
        synchronized (activeDownloads) {
            // Each cancelDownload removes its task through unregisterTask, so index 0 moves to the
            // next task on every pass and the loop ends when the map is empty. Re-entering the
            // same lock inside these calls is allowed because Java monitors are reentrant.
            while (activeDownloads.size() > 0) {
                DownloadTask task = activeDownloads.get(activeDownloads.keyAt(0));
                cancelDownload(task.getId());
            }
        }
    }

    private DownloadTask getTask(int taskId) {
        synchronized (activeDownloads) {
            return activeDownloads.get(taskId);
        }
    }

    /**
     * Entry point for bound clients. It takes an id from the same counter as startDownload and
     * passes no RequestContext.
     */
    public int download(File file, Intent fileIntent, boolean immediate, boolean temporary) {
        int taskId = nextTaskId.getAndIncrement();
        download(taskId, file, fileIntent, immediate, temporary, null);
        return taskId;
    }

    private void download(final int taskId, final File file, final Intent fileIntent,
                          final boolean immediate, final boolean temporary,
                          final RequestContext requestContext) {
        DownloadTask task;

        // The immediate flag selects both the executor and the callback, so a task's thread pool
        // and its reporting channel always match.
        final ExecutorService executor = immediate ? foregroudExecutor : backgroundExecutor;
        final DownloadTask.Callback callback = immediate ? foregroundHandler : backgroundHandler;

        if (temporary) {
            task = new TempDownloadFileTask(taskId, this, callback, file, fileIntent);
        } else {
            task = new ExplicitDownloadTask(taskId, this, callback, file, fileIntent);
        }
        task.setRequestContext(requestContext);

        // The task is registered before it is submitted, so a task that finishes quickly and
        // unregisters itself finds its own entry to remove.
        synchronized (activeDownloads) {
            activeDownloads.put(taskId, task);
        }

        task.submit(executor);
    }

    private void moveToBackground(int taskId) {
        DownloadTask task = getTask(taskId);

        if (task != null) {
            LOG.log(Level.FINE, "Moving download {0} to the background", taskId);
            task.setCallbackAndNotify(backgroundHandler);
        } else {
            LOG.log(Level.WARNING, "There is no download task for id {0}", taskId);
        }
    }

    private void cancelDownload(int taskId) {
        DownloadTask task = getTask(taskId);

        if (task != null) {
            LOG.log(Level.FINE, "Interrupting download {0}", taskId);
            // The task is cancelled first and then unregistered, and unregistering may stop the
            // service if no tasks remain.
            task.cancel();
            unregisterTask(task);
        } else {
            LOG.log(Level.WARNING, "There was no pending download to cancel for id {0}", taskId);
        }
    }

    /**
     * An unknown id yields UNKNOWN instead of an exception.
     */
    public ResultType getResult(int taskId) throws ExecutionException, InterruptedException {
        DownloadTask task = getTask(taskId);
        if (task == null) {
            LOG.log(Level.FINE, "Task id {0} doesn't exist", taskId);
            return ResultType.UNKNOWN;
        } else {
            return task.getResult();
        }
    }

    void unregisterTask(DownloadTask task) {
        synchronized (activeDownloads) {
            activeDownloads.remove(task.getId());
            // Runs while still holding the lock, so no task can be added between the removal and
            // the emptiness check.
            stopIfDone();
        }
    }

    private void stopIfDone() {
        synchronized (activeDownloads) {
            if (activeDownloads.size() == 0) {
                stopSelf(lastStartId);
            }
        }
    }

    /**
     * Replays the task's state to whichever callback it currently has. Nothing happens for an
     * unknown id.
     */
    public void requestProgressUpdate(int taskId) {
        DownloadTask task = getTask(taskId);
        if (task != null) {
            task.notifyCallback();
        }
    }

    /**
     * Gives clients in the same process a direct reference to the service instance, as the
     * progress dialog uses it.
     */
    public class LocalBinder extends Binder {

        public DownloadService getService() {
            return DownloadService.this;
        }
    }

    private static final Logger LOG = LogUtil.getLogger(DownloadService.class);
}
