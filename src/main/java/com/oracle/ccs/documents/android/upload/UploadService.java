/*
 * Runs file and asset uploads as an Android started service. Static helpers build intents, and
 * onStartCommand turns them into UploadTask instances, each submitted to a single-thread executor
 * so uploads run one at a time in submission order. Each task's Future sits in activeUploads under
 * the task id, which is also its notification id. Each task reports progress and then calls
 * onRunCompletion, which posts the result notification and events, updates any UploadBatch,
 * removes the entry and stops the service once none remain. Cancel intents carry a task id, or -1
 * for all, and cancel the matching Future; every access to activeUploads and uploadBatches is
 * synchronized on activeUploads.
 */
package com.oracle.ccs.documents.android.upload;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.SparseArray;

import androidx.core.app.NotificationCompat;

import com.oracle.ccs.documents.android.ContentApplication;
import com.oracle.ccs.documents.android.IIndexingStatusMonitor;
import com.oracle.ccs.documents.android.api.progress.ProgressReport;
import com.oracle.ccs.documents.android.application.DocsIntentGenerator;
import com.oracle.ccs.documents.android.async.BusPoster;
import com.oracle.ccs.documents.android.async.BusProvider;
import com.oracle.ccs.documents.android.async.ResultType;
import com.oracle.ccs.documents.android.dam.AddItemsToCollectionTask;
import com.oracle.ccs.documents.android.item.TagsModifyTask;
import com.oracle.ccs.documents.android.item.async.ItemCreatedEvent;
import com.oracle.ccs.documents.android.item.async.ItemNewVersionCreatedEvent;
import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.documents.android.util.PendingIntentFlag;
import com.oracle.ccs.mobile.android.application.fcm.CloudMessaging;
import com.oracle.ccs.mobile.util.FormatUtil;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.File;

import org.apache.commons.lang3.StringUtils;

public class UploadService extends Service {

    private static final Logger LOG = LogUtil.getLogger(UploadService.class);


    // use either athena.intent.upload.file or athena.intent.upload.multiple

    // The file attributes used for uploading a single file
    public static final String INTENT_EXTRA_UPLOAD_FILE = "athena.intent.upload.file";

    // Used to upload multiple files within the same startService event
    public static final String INTENT_EXTRA_UPLOAD_MULTIPLE = "athena.intent.upload.multiple";


    /**
     * Carries the id of the task to cancel; a negative value, as sent by cancelAll with -1,
     * cancels every active upload.
     */
    public static final String INTENT_EXTRA_UPLOAD_CANCEL_ID = "athena.intent.upload.cancel.id";


    public static void startUpload(Context context, ArrayList<UploadFileData> files, RequestContext requestContext)
    {
        startUpload( context, files, requestContext, null);

    }

    /**
     * Packs all files into one intent, so onStartCommand groups them under a single UploadBatch
     * when a monitor is given; the request context and monitor are added only when non-null and
     * are read back by onStartCommand under the same extra keys.
     */
    public static void startUpload(Context context, ArrayList<UploadFileData> files, RequestContext requestContext, IIndexingStatusMonitor monitor) {
        Intent i = new Intent(context, UploadService.class);
        i.putParcelableArrayListExtra(INTENT_EXTRA_UPLOAD_MULTIPLE, files);
        if(requestContext != null)
        {
            i.putExtra("oracle.wcc.intent.extra.REQUEST_CONTEXT", requestContext);
        }
        if(monitor != null)
        {
           i.putExtra("oracle.wcc.intent.extra.INTENT_EXTRA_INDEXING_MONITOR", monitor);
        }
        context.startService(i);
    }

    /**
     * Builds an intent addressed back to this service; on delivery onStartCommand sees the cancel
     * extra and cancels the task with that id.
     */
    public static Intent getCancelUploadIntent(Context context, UploadTask task)
    {
        Intent cancelIntent = new Intent(context, UploadService.class);
        cancelIntent.putExtra(INTENT_EXTRA_UPLOAD_CANCEL_ID, task.getId());
        return cancelIntent;
    }

    /**
     * Uses the task id as the request code, so each task gets its own PendingIntent rather than
     * sharing one; FLAG_UPDATE_CURRENT makes a reused code carry the newest extras.
     */
    private PendingIntent getCancelPendingIntent(Intent cancelIntent)
    {
        return PendingIntent.getService(this,cancelIntent.getIntExtra(INTENT_EXTRA_UPLOAD_CANCEL_ID, 0),cancelIntent, PendingIntentFlag.get(PendingIntent.FLAG_UPDATE_CURRENT));
    }

    public static void cancelAll(Context context)
    {
        Intent cancelIntent = new Intent(context, UploadService.class);
        cancelIntent.putExtra(INTENT_EXTRA_UPLOAD_CANCEL_ID, -1);
        context.startService(cancelIntent);
    }

    NotificationManager getNotificationManager() {
        return (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
    }

    /**
     * Tracks one multi-file request that carries an indexing monitor: taskIds holds the tasks
     * still running, and when the last one reports, the monitor is started with the successfully
     * uploaded files. Its methods are called only while the activeUploads lock is held.
     */
    private class UploadBatch {
        private Set<Integer> taskIds = new HashSet<>();
        private List<File> filesUploaded = new ArrayList<>();
        private List<UploadFileData> filesFailed = new ArrayList<>();
        private UUID id;
        private IIndexingStatusMonitor monitor;

        UploadBatch ( IIndexingStatusMonitor monitor)
        {
           this.monitor = monitor;
           this.id = UUID.randomUUID();
        }

        public UUID getId() {
            return id;
        }

        void addTask( UploadTask task)
        {
            taskIds.add(task.getId());
        }

        public int getNumberTasks()
        {
           return taskIds.size();
        }

        /**
         * Records the outcome, drops the task id, and on the last id hands only the successful
         * files to the monitor, while failures are kept in filesFailed. For example, a three-file
         * batch with one failure starts monitoring with two files when the third result arrives.
         */
        public void handleUploadResult(UploadResult result, UploadFileData fileData, File fileUploaded)
        {
            if (result.getResultType()== ResultType.SUCCESS)
            {
                filesUploaded.add(fileUploaded);
            }
            else
            {
                filesFailed.add(fileData);
            }
            taskIds.remove(result.getTask().getId());
            if (taskIds.size() == 0)
            {
               //TODO: error handling
              monitor.startMonitoring(filesUploaded);
            }
        }
    }

    /**
     * Maps task id to the Future of its upload; an entry lives from submission until
     * onRunCompletion removes it, so its size is the count of unfinished uploads that stopIfDone
     * checks. It also serves as the lock for all shared state in this service.
     */
    private final SparseArray<Future<?>> activeUploads = new SparseArray<>(2);
    private Map<UUID, UploadBatch> uploadBatches = new HashMap<>();


    /**
     * A single worker thread, so uploads run one after another in the order submitted; only
     * execute is used on it.
     */
    private final ExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    /**
     * Lets clients bound in the same process call the service directly, for example to read
     * activeUploadsCount or set an OnStopListener.
     */
    public class LocalBinder extends Binder {
        public UploadService getService() {
            return UploadService.this;
        }
    }

    private final LocalBinder binder = new LocalBinder();


    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }

    /**
     * Start id of the newest command; stopSelf with it stops the service only if no later command
     * has arrived since.
     */
    private int lastStartId = -1;


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Recorded before handling so any stopIfDone call refers to this command.
        lastStartId = startId;
        Bundle extras = intent.getExtras();

        if( extras.containsKey(INTENT_EXTRA_UPLOAD_CANCEL_ID))
        {
            int taskHash = extras.getInt(INTENT_EXTRA_UPLOAD_CANCEL_ID, 0);
            cancelUpload(taskHash);
        }
        else
        {
            RequestContext requestContext = (RequestContext) extras.getSerializable("oracle.wcc.intent.extra.REQUEST_CONTEXT");
            UploadBatch batch = null;
            // A batch is created only when a monitor extra is present; without one the uploads are
            // tracked individually.
            if (extras.containsKey("oracle.wcc.intent.extra.INTENT_EXTRA_INDEXING_MONITOR")) {
                IIndexingStatusMonitor monitor = (IIndexingStatusMonitor) extras.getSerializable("oracle.wcc.intent.extra.INTENT_EXTRA_INDEXING_MONITOR");
                batch = new UploadBatch(monitor);
            }
            // Holding the lock while submitting and registering means a task that finishes at once
            // blocks in onRunCompletion until its id is in the batch and the batch is in
            // uploadBatches.
            synchronized (activeUploads) {
            if (extras.containsKey(INTENT_EXTRA_UPLOAD_FILE)) {
                UploadFileData fileData = extras.getParcelable(INTENT_EXTRA_UPLOAD_FILE);
                LOG.log(Level.INFO, "Uploading 1 file");
                UploadTask task = upload(fileData, requestContext);
                if (batch != null) {
                    task.setBatchId(batch.getId());
                    batch.addTask(task);
                }
            }
            else if (extras.containsKey(INTENT_EXTRA_UPLOAD_MULTIPLE)) {
                ArrayList<UploadFileData> list = extras.getParcelableArrayList(INTENT_EXTRA_UPLOAD_MULTIPLE);
                LOG.log(Level.INFO, "Uploading " + list.size() + " files");
                for (UploadFileData fileData : list) {
                    UploadTask task = upload(fileData, requestContext);
                    if (batch != null) {
                        task.setBatchId(batch.getId());
                        batch.addTask(task);
                    }
                }
            }
            if (batch != null) {
                uploadBatches.put(batch.getId(), batch);
            }
            }
        }
        // Stops the service when nothing is active, such as after a cancel intent that matched no
        // running upload.
        stopIfDone();
        // The system does not recreate the service after killing it, so uploads running at that
        // moment are not resumed.
        return START_NOT_STICKY;
    }

    /**
     * Posts the pending notification before submitting, so it exists before the first progress
     * update replaces it under the same id. The Future is stored under the task id while the lock
     * is held, and onRunCompletion removes it under the same lock, so a fast task cannot be
     * removed before it is added.
     */
    public  UploadTask upload(UploadFileData data, RequestContext reqContext) {
        UploadTask task = new UploadTask(this, data);
        task.setRequestContext(reqContext);
        notifyUploadPending(task.getId(), data.getFileName(), getCancelUploadIntent(this, task));
        synchronized(activeUploads){
            Future<UploadResult> future = task.submit(executor);
            activeUploads.put(task.getId(), future);
            return task;
        }
    }

    public UploadTask upload(UploadFileData data) {
       return upload(data, null);
    }

    private void cancelUpload(int taskHash)
    {
        LOG.log(Level.FINE,"Interrupting upload with hash {0}", taskHash);
        // Negative ids mean cancel all; each key goes through the single-id branch, re-entering
        // the same lock on the same thread. Entries stay in the map until their task completes, so
        // the loop indexes stay valid.
        if (taskHash < 0)
        {
            synchronized(activeUploads){
                for (int i = 0; i < activeUploads.size(); i++) {
                    cancelUpload(activeUploads.keyAt(i));
                }
            }
        } else {
            synchronized(activeUploads){
                Future<?> pendingUpload = activeUploads.get(taskHash);
                if (pendingUpload == null) {
                    LOG.log(Level.WARNING, "There was no pending upload to cancel for hash {0}", taskHash);
                } else {
                    // Interrupts the upload if it is running; a task still queued never starts,
                    // and completes as cancelled when its turn comes.
                    pendingUpload.cancel(true);
                }
            }
        }
    }

    /**
     * Builds and posts one notification on the documents channel, replacing any earlier one with
     * the same id. A when of -1 keeps the builder's default time. A non-positive RawTotal shows an
     * indeterminate bar; otherwise, for example, RawProgress 512 of RawTotal 2048 fills a quarter
     * of the bar.
     */
    private void notify(int id, int smallIcon, String title, String content, PendingIntent intent, long when, boolean ongoing, boolean autoCancel, ProgressReport progress, NotificationCompat.Style style)
    {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(UploadService.this, CloudMessaging.getChannelID(CloudMessaging.ChannelType.DOCUMENTS));
        builder.setSmallIcon(smallIcon);
        builder.setTicker(title);
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setContentIntent(intent);
        if (when > -1)
        {
            builder.setWhen(when);
        }
        builder.setOngoing(ongoing);
        builder.setAutoCancel(autoCancel);
        if (progress != null)
        {
            builder.setProgress((int) progress.RawTotal, (int) progress.RawProgress, progress.RawTotal <= 0);
        }
        if (style != null)
        {
            builder.setStyle(style);
        }
        getNotificationManager().notify(id, builder.build());
    }


    private void notifyUploadPending(int id, String fileName, Intent cancelIntent)
    {

         // Ongoing and not auto-cancelled, so it stays until the progress or result notification
         // replaces it; tapping it sends the cancel intent.
         notify(id, R.drawable.notification_upload, getString(R.string.notification_uploading_title, fileName),
                 getString(R.string.notification_upload_pending_text),getCancelPendingIntent(cancelIntent), -1, true, false, null,null);
    }

    /**
     * Called by the task from the executor thread. Text with transferred and total sizes appears
     * only when the total is known; otherwise the bar is indeterminate with no text. The content
     * intent is the cancel PendingIntent, so tapping the notification cancels this upload.
     */
    public void notifyUploadProgress(int id, long when, ProgressReport pr, String fileName, Intent cancelIntent)
    {
        String content = null;
        if ( ! (pr.RawTotal<=0)){
            content = getString(R.string.notification_uploading_text, FormatUtil.formatBytes(this, pr.RawProgress), FormatUtil.formatBytes(this, pr.RawTotal));
        }
        notify(id, R.drawable.notification_upload, getString(R.string.notification_uploading_title, fileName),
                content, getCancelPendingIntent(cancelIntent), when, true, false, pr, null);

    }

    private void notifyUploadResult(UploadResult result, String filename, File file)
    {
        // Removes the ongoing progress notification first, then posts the result under the same id
        // as a dismissible notification.
        getNotificationManager().cancel(result.getTask().getId());
        String content;
        PendingIntent intent;
        int notificationTitle;
        int notificationIcon;

        // Success opens the uploaded file's details; cancellation and failure show the error
        // message and open the documents home, differing only in title.
        if (ResultType.SUCCESS.equals(result.getResultType()))
        {
            content = getString(R.string.notification_upload_done_text);
            intent = ContentApplication.appCtx().getIntentGenerator().buildPendingUploadFileDetailIntent(this, file);
            notificationIcon = R.drawable.notification_upload;
            notificationTitle = R.string.notification_upload_done_title;
        }
        else
        {
            content = result.getErrorMessage();
            if (ResultType.CANCELLED.equals(result.getResultType()))
            {
                notificationTitle = R.string.notification_upload_cancel_title;
            }
            else
            {
                notificationTitle = R.string.notification_upload_fail_title;
            }
            intent = PendingIntent.getActivity(this,0,DocsIntentGenerator.buildDocumentsHomeIntent(this), PendingIntentFlag.get(PendingIntent.FLAG_UPDATE_CURRENT));
            notificationIcon = R.drawable.notification_error_docs;
        }
        String notificationTitleStr = getString(notificationTitle, filename);
        // Auto-cancelled and not ongoing, so a tap or swipe removes it; the big text style shows
        // the whole message, which for failures can be long.
        notify(result.getTask().getId(), notificationIcon, notificationTitleStr,
                 content, intent, -1, false, true,null, new NotificationCompat.BigTextStyle().bigText(content) );
    }



    /**
     * Called on the executor thread, either from UploadTask.call or, for a task cancelled while
     * still queued, from its FutureTask wrapper. fileUploaded may be null when the upload did not
     * succeed.
     */
    public void onRunCompletion(UploadResult result, UploadFileData fileData, File fileUploaded)
    {
        try {
            notifyUploadResult(result, fileData.getFileName(), fileUploaded);
            if (result.getResultType() == ResultType.SUCCESS) {
                BusPoster eb = BusProvider.mainThreadPoster();
                // A revision number of 1 or less marks a newly created item; higher numbers mark a
                // new version of an existing one.
                if (fileUploaded.getRevisionNumber() <= 1) {
                    eb.post(new ItemCreatedEvent(fileUploaded));
                } else {
                    eb.post(new ItemNewVersionCreatedEvent(fileUploaded));
                }
            }

            // Collection and tag updates run as separate tasks only for non-asset uploads; asset
            // uploads send their tags and selected collections in the checkin request itself.
            if (result.getResultType() == ResultType.SUCCESS && fileData.getUploadArtifactType() != UploadFileData.UploadArtifactType.ASSET) {
                String collectionToAdd = StringUtils.stripToNull(fileData.getCollectionId());
                if (collectionToAdd != null) {
                    AddItemsToCollectionTask.createAndExecute(fileData.getCollectionId(), Collections.singletonList(fileUploaded));
                }

                String tagList = StringUtils.stripToNull(fileData.getTags());
                if (tagList != null) {
                    TagsModifyTask.createAndExecute(fileUploaded, null, fileData.getTags());
                }
            }
        }
        finally {
            // The bookkeeping runs in finally so a failure while notifying or posting events still
            // removes the task; without it activeUploads would never empty and the service would
            // not stop.
            synchronized(activeUploads) {
                // after upload handling
                UploadTask task = result.getTask();
                if (task.getBatchId() != null) {
                    UploadBatch batch = uploadBatches.get(task.getBatchId());
                    batch.handleUploadResult(result, fileData, fileUploaded);
                    // The batch is dropped once its last task reports, after handleUploadResult
                    // has started the monitor.
                    if ( batch.getNumberTasks() == 0)
                    {
                        uploadBatches.remove(task.getBatchId());
                    }
                }
                activeUploads.remove(result.getTask().getId());
                stopIfDone();
            }
        }
    }


    private OnStopListener onStopListener;

    public interface OnStopListener {
        void onStop();
    }

    /**
     * The listener is called whenever the map is empty, whether or not stopSelf actually stops the
     * service for an older start id.
     */
    private void stopIfDone() {
        synchronized (activeUploads) {
            if (activeUploads.size() == 0) {
                stopSelf(lastStartId);
                OnStopListener listener = onStopListener;
                if (listener != null) {
                    listener.onStop();
                }
            }
        }
    }

    /**
     * Number of uploads submitted and not yet completed, read while holding the lock.
     */
    public int activeUploadsCount() {
        synchronized(activeUploads){
            return activeUploads.size();
        }
    }

    public void setOnStopListener(OnStopListener onStopListener) {
        this.onStopListener = onStopListener;
    }

}
