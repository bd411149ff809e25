package com.oracle.ccs.documents.android.api;

import android.os.AsyncTask;
import android.os.SystemClock;

import com.oracle.ccs.documents.android.async.BusProvider;
import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.mobile.ConnectionState;
import com.oracle.ccs.mobile.android.util.WelvatecExceptionUtil;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.cloud.documents.android.CloudDocumentsApplication;
import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.client.SyncClient;
import oracle.webcenter.sync.exception.SyncException;

/**
 * Base asynchronous task to run a {@link SyncClient} operation in the background thread and return the success/failure.
 *
 * In UI code, don't call {@link AsyncTask#execute(Object[])} directly but rather {@link SyncClientAsyncTask#executeConcurrent()} to
 *  allow concurrent tasks to be performed (default modus operandi).
 *
 *  Single tasks waiting for completion (the only cases that require sequential execution) should call {@link AsyncTask#execute(Object[])} directly.
 *
 * @param <Result> type of the data retrieved by the task.
 */
public abstract class SyncClientAsyncTask<Result> extends AsyncTask<Void,Void, Result> {

    /** Logger. */
    private static final Logger LOG = LogUtil.getLogger(SyncClientAsyncTask.class);

    /** Error upon failure. */
    private SyncAsyncTaskFailure failure;

    /**
     * Default error message id.
     * Never -1.
     */
    protected final int defaultErrorMsg;

    /** RequestContext to use while performing the operation. */
    private RequestContext requestContext;

    /** Unique task id to identify the task in a unique way.
     * <p>Init with an invalid task id as setting it is optional.
     **/
    private int taskId = -1;

    /**
     * Constructor.
     * <p/>The specific error message with be the generic version: {@link R.string#browse_error_generic}.
     */
    protected SyncClientAsyncTask() {
        this(R.string.browse_error_generic);
    }

    /**
     * Constructor.
     * @param defaultErrorMsg Default user-friendly error message.
     *                        Never -1.
     */
    protected SyncClientAsyncTask(int defaultErrorMsg) {
        this.defaultErrorMsg = defaultErrorMsg;
    }

    /**
     * Constructor.
     * @param defaultErrorMsg Default user-friendly error message.
     *                        Never -1.
     * @param taskId: Unique task id.
     */
    protected SyncClientAsyncTask(int defaultErrorMsg, int taskId) {
        this.defaultErrorMsg = defaultErrorMsg;
        this.taskId = taskId;
    }
    
    public void setRequestContext(RequestContext requestContext) {
        this.requestContext = requestContext;
    }

    public final RequestContext getRequestContext() {
        return requestContext;
    }

    /**
     * @return unique task id provided in the constructor.
     */
    public int getTaskId() {
        return this.taskId;
    }

    /**
     * Execute the task concurrently in background to other tasks.
     * <p>Call this rather than {@link AsyncTask#execute(Object[])} unless you need to
     * exclusively the AsyncTask in the background.
     */
    @SuppressWarnings("unchecked")
    public final void executeConcurrent() {
        // Uses the shared thread pool instead of AsyncTask's default serial executor, so this task
        // doesn't queue behind other tasks.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected final Result doInBackground(Void...v) {
        long start = SystemClock.elapsedRealtime();
        // Makes the context visible to code called from performOperation on this worker thread. It
        // is cleared in finally because pool threads are reused by other tasks.
        RequestContext.setCurrent(requestContext);
        Result result = null;
        try {
            try {
                result = performOperation();
            } catch (SyncException e) {
                LOG.log(Level.WARNING, "Sync exception in " + this.getClass().getName(), e);
                // Subclasses can override handle to map specific sync exceptions to their own
                // failure.
                failure = handle(e);

            } catch (RuntimeException e) {
                LOG.log(Level.SEVERE, "Runtime exception in " + this.getClass().getName(), e);

                // A runtime exception may still reflect a network change, so the connection state
                // is updated here. SyncExceptions get this treatment later, in onPostExecute.
                WelvatecExceptionUtil.setConnectionStateIfNetworkStatusChanged(e);

                // Runtime failures always use the default message; they are never mapped by
                // exception type.
                failure = new SyncAsyncTaskFailure(defaultErrorMsg, e);
            }
        }finally {
            RequestContext.clearCurrent();

            // Measured in finally so failed tasks are timed too. elapsedRealtime is not affected
            // by wall-clock changes.
            long duration = SystemClock.elapsedRealtime() - start;
            LOG.log(Level.INFO, "[Performance] task " + this.getClass().getName() + " took "+duration+"ms");
        }
        // Generic suppression of toasts relies on the following order
        if (failure != null && noToast()) {
            failure.noToast();
        }
        return result;
    }

    @Override
	protected final void onPostExecute(Result res) {
        // Runs on the UI thread after doInBackground has returned.
        SyncAsyncTaskFailure failureCopy = failure;
        if (failureCopy != null) {
            //Set the corresponding taskid, visible in all threads.
            failureCopy.setTaskId(taskId);
            // If there is a network related issue, notify the broadcaster
            if (!SyncAsyncTaskFailure.handleNetworkConnectionOrServerIssue(failure.cause)) {
                // Failures classified as connection issues or UnauthorizedException are handled by
                // the broadcast and never reach onPostExecuteFailure.
                onPostExecuteFailure(failure);
            }
        } else {
            // important so the "line disappears" when we get back online
            CloudDocumentsApplication.onDOCSConnectionStatusChanged(ConnectionState.CONNECTED);
            // The connection state is reset to CONNECTED before subclasses see the result.
            onPostExecuteSuccess(res);
        }
    }
    
    /**
     * Default implementation sends the failure to the {@link BusProvider#eventBus() global event bus}.
     * <p/>Subclasses can either do nothing (if they don't need to deal with errors) or invoke super or implement their own error handling logic.
     */
    protected void onPostExecuteFailure(SyncAsyncTaskFailure failure) {
        // Posts the failure object itself. Listeners can match it to their task through getTaskId.
        BusProvider.eventBus().post(failure);
    }

    /**
     * Method called in case of result success. By default posts a non-null result to the global event bus;
     * can be overridden by subclasses.
     *
     * @param result
     */
    protected void onPostExecuteSuccess(Result result) {
        // Post the result on the event bus
        if(result!=null)
            BusProvider.eventBus().post(result);
    }
    
    /**
     * Possible to delegate implementation of handling for possible generic exception cases potentially done by the operation.
     * @param e Exception.
     * @return exception to report to component queue caller or super's return to rely on generic error handling for most cases.
     */
    protected SyncAsyncTaskFailure handle(SyncException e) {
        // Uses the exception-specific message when one is known, otherwise defaultErrorMsg.
        return new SyncAsyncTaskFailure(e, defaultErrorMsg);
    }

    /**
     * @return sync client to use for the server account of the request context or current client if none defined. 
     */
    protected final SyncClient getClient() {
        RequestContext reqCtx = requestContext;
        if(reqCtx!=null){
            return SyncClientManager.getClient(reqCtx.serverAccountId);
        }else{
            return SyncClientManager.getClient();
        }
    }

    /**
     * Return true so this task's failures are marked as shown and never toast.
     */
    protected boolean noToast() {
        return false;
    }

    /**
     * This is the only method that occurs on a background thread.
     * This is where all the long running blocking work happens. Call getClient().
     *
     * @return result of the operation or null if a failure occurred.
     */
    protected abstract Result performOperation() throws SyncException;
}
