/*
 * Asks the sync server for the preview status of one file revision on an AsyncTask background
 * thread, and reports the outcome to a callback on the main thread. The caller builds the task,
 * may set a request context, then executes it. doInBackground picks the SyncClient for the file's
 * account and runs the polling loop in executePreviewTask. Every server response passes through
 * checkPreviewError, and every failure becomes a PreviewError stored in a field that onPostExecute
 * reads to choose between the error and status callbacks. cancel() drops the callback so no
 * further updates reach it.
 */
package com.oracle.ccs.documents.android.preview.document.bitmap;

import android.os.AsyncTask;

import com.oracle.ccs.documents.android.ContentApplication;
import com.oracle.ccs.documents.android.api.SyncAsyncTaskFailure;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.documents.android.util.ConnectivityUtils;
import com.oracle.ccs.mobile.ConnectionState;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.cloud.documents.android.CloudDocumentsApplication;
import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.client.SyncClient;
import oracle.webcenter.sync.data.PreviewStatus;
import oracle.webcenter.sync.data.ResourceId;
import oracle.webcenter.sync.data.VirusScanEnum;
import oracle.webcenter.sync.exception.AccessDeniedException;
import oracle.webcenter.sync.exception.FormatNotPreviewedException;
import oracle.webcenter.sync.exception.InfectedFileException;
import oracle.webcenter.sync.exception.PreviewGenerationFailedException;
import oracle.webcenter.sync.exception.PreviewGenerationTimedOutException;
import oracle.webcenter.sync.exception.ResourceNotFoundException;
import oracle.webcenter.sync.exception.ServerNotInitializedException;
import oracle.webcenter.sync.exception.SyncException;
import oracle.webcenter.sync.exception.SyncIOException;
import oracle.webcenter.sync.exception.UnauthorizedException;

import org.apache.commons.lang3.Validate;

/**
 * Use AsyncTask to talk to the sync client to poll preview status of a version of a file
 */
final class PreviewStatusTask extends AsyncTask<Void, PreviewStatusTask.PreviewTaskState, PreviewStatusTask.PreviewTaskState> {

    private final static Logger LOG = LogUtil.getLogger(PreviewStatusTask.class);
    private final ResourceId fileResourceId;
    private final String revisionId;
    private PreviewStatusCallback statusCallback;
    /**
     * Written on the background thread and read in onPostExecute after the task finishes; a
     * non-null value sends the callback down the error path instead of the status path.
     */
    private PreviewRequestHandler.PreviewError previewError;
    /**
     * Resolved inside doInBackground, before any preview request uses it.
     */
    private SyncClient syncClient;
    private RequestContext requestContext;
    private final boolean isDocsItem;

    /**
     * Create a new task to poll preview status of a file
     *
     * @param fileResourceId
     * @param revisionId
     * @param isDocsItem
     * @param callback
     */
    public PreviewStatusTask(ResourceId fileResourceId, String revisionId, boolean isDocsItem, PreviewStatusCallback callback) {
        // Validate.notNull throws NullPointerException with the given message, so a task can never
        // start without an id, revision or callback.
        Validate.notNull(fileResourceId, "fileId is null");
        Validate.notNull(revisionId, "revisionId is null");
        Validate.notNull(callback, "callback is null");
        this.isDocsItem = isDocsItem;
        this.fileResourceId = fileResourceId;
        this.revisionId = revisionId;
        this.statusCallback = callback;
    }

    /**
     * Must be used before {@link #execute(Object[])} otherwise the default server context will be used.
     * @param requestContext the request context to be used by the thread.
     */
    public void setRequestContext(RequestContext requestContext)
    {
        this.requestContext = requestContext;
    }

    @Override
    protected PreviewTaskState doInBackground(Void... params) {
        // Stays null whenever an exception is caught, so an error result carries a Finished state
        // with a null status.
        PreviewStatus previewStatus = null;
        try {
            //Ensure that the given requestContext is set as the current request context.
            RequestContext.setCurrent(requestContext);
            //get account id from fileResourceId and use it to get the right SyncClient to poll preview status
            syncClient = SyncClientManager.getClient(fileResourceId.serverAccountId);
            previewStatus = executePreviewTask();
            // Reached only when polling ends with a ready preview; any exception skips the
            // CONNECTED notification.
            CloudDocumentsApplication.onDOCSConnectionStatusChanged(ConnectionState.CONNECTED);
        }
        catch(ServerNotInitializedException e) {
            LOG.log(Level.INFO, "Generating File Preview ERROR: User is not logged in.");
            previewError = PreviewRequestHandler.PreviewError.UserNotLoggedIn;
        }
        catch (UnauthorizedException e) {
            LOG.log(Level.INFO, "Generating File Preview ERROR: Can't connect to the server, unauthorised, check your password..");
            previewError = PreviewRequestHandler.PreviewError.Unauthorized;
        }
        catch (InfectedFileException e) {
            LOG.log(Level.INFO, "Generating File Preview ERROR: Infected file found; preview is not available.");
            previewError = PreviewRequestHandler.PreviewError.FileInfected;
        }
        catch (FormatNotPreviewedException e) {
            LOG.log(Level.INFO, "Generating File Preview ERROR: Preview is not supported (file too large or format doesn't have a preview)");
            previewError = PreviewRequestHandler.PreviewError.PreviewNotSupported;
        }
       catch(PreviewGenerationTimedOutException e) {
           LOG.log(Level.INFO, "Generating File Preview ERROR: Preview is not available for the particular file, the preview generation timed out");
           previewError = PreviewRequestHandler.PreviewError.PreviewTimedOut;
        }
        catch(PreviewGenerationFailedException e) {
            LOG.log(Level.INFO, "Generating File Preview ERROR: Preview is not available for the particular file");
            previewError = PreviewRequestHandler.PreviewError.PreviewNotAvailable;
        }
       catch(ResourceNotFoundException e) {
           LOG.log(Level.INFO, "Generating File Preview ERROR: File not found; preview is not available.");
           previewError = PreviewRequestHandler.PreviewError.FileNotFound;
        }
        catch (PreviewErrorException e) {
            LOG.log(Level.INFO, "Generating File Preview ERROR: Preview has error; message " + e.getMessage());
            previewError = PreviewRequestHandler.PreviewError.DocumentPreviewError;
        }
        catch(ConnectivityUtils.NetworkNotReadyException e) {
            LOG.log(Level.INFO, "Generating File Preview ERROR: Network is not available");
            previewError = PreviewRequestHandler.PreviewError.NetworkDown;
        }
        catch (AccessDeniedException e) {
            LOG.log(Level.INFO, "Generating File Preview ERROR: Access denied to preview file");
            previewError = PreviewRequestHandler.PreviewError.AccessDenied;
        }
        catch (SyncIOException e) {
            LOG.log(Level.INFO, "Generating File Preview ERROR: Task interrupted due to an IO Interruption");
            previewError = PreviewRequestHandler.PreviewError.Canceled;
        }
        catch (SyncException e) {
            LOG.log(Level.WARNING, "Generating File Preview ERROR: Unspecified sync exception " + e.getMessage(), e);
            // Separates billing failures from other sync errors so the caller can report a
            // BillingLimit error rather than a generic ServerError.
            if (SyncAsyncTaskFailure.isBillingException(e))
            {
                previewError = PreviewRequestHandler.PreviewError.BillingLimit;
            }
            else
            {
                previewError = PreviewRequestHandler.PreviewError.ServerError;
            }
        }
       catch(InterruptedException e) {
           LOG.log(Level.INFO, "Generating File Preview ERROR: Task interrupted");
           previewError = PreviewRequestHandler.PreviewError.Canceled;
        }
       catch(Exception e) {
           //check if this is a network issue
           if (SyncAsyncTaskFailure.handleNetworkConnectionOrServerIssue(e)) {
               LOG.log(Level.INFO, "Generating File Preview ERROR: Network error");
               previewError = PreviewRequestHandler.PreviewError.ServerUnreachable;
           }
           else {
               LOG.log(Level.SEVERE, "Generating File Preview ERROR: Unexpected exception: " + e.getMessage(), e );
               previewError = PreviewRequestHandler.PreviewError.Unspecified;
           }
        }
        finally {
            // AsyncTask reuses pooled threads, so the context is cleared even on failure to keep
            // it from leaking into the next task on this thread.
            RequestContext.clearCurrent();
        }
        // Always Finished; whether the task succeeded is carried by previewError, not by this
        // object.
        return new PreviewTaskState(TaskState.Finished, previewStatus);
    }

    /**
     * Queries the status once without refresh and asks the server to generate the preview only if
     * it is not ready yet. It then polls with refresh once per second. For example, the check at
     * the top of the loop sees i = 0 before the first sleep and i = 30 after the thirtieth
     * refreshed poll, so the task gives up after about 30 seconds of sleeping.
     */
    private PreviewStatus executePreviewTask() throws InfectedFileException, ConnectivityUtils.NetworkNotReadyException,PreviewErrorException, InterruptedException {
        //get preview status
        PreviewStatus previewStatus = requestFilePreviewStatus(false);
        //send Request File Preview if the previous preview status call tells us that the
        // preview is not ready yet
        if (!previewStatus.isPreviewReady()) {
            //send Request File Preview
            previewStatus = sendRequestFilePreview();
        }

        //start polling result of sending Request File Preview
        int i = 0;
        while(!previewStatus.isPreviewReady()) {
            PreviewFragmentBitmap.log("i = " + i);
            if (i == 30) {
                PreviewFragmentBitmap.log("Hit time out, returning the current status");
                PreviewGenerationTimedOutException e = new PreviewGenerationTimedOutException();
                String fileid = fileResourceId.id;
                // The file id and revision become the exception's message arguments.
                e.setMessageArgs(new Object[] {fileid, revisionId});
                throw e;
            }
            //preview not ready yet, publish progress
            publishProgress(new PreviewTaskState(TaskState.Progress, previewStatus));
            //sleep for 1 second
            Thread.sleep(1000);
            //poll preview status again
            previewStatus = requestFilePreviewStatus(true);
            i++;
        }
        // Clearing the error here guarantees that onPostExecute takes the status path once a ready
        // preview is returned.
        previewError = null;
        LOG.log(Level.FINE, "Task finished");
        return previewStatus;
    }

    /**
     * The connectivity check throws NetworkNotReadyException before the service is called when the
     * network is down.
     */
    private PreviewStatus sendRequestFilePreview() throws ConnectivityUtils.NetworkNotReadyException, InfectedFileException, PreviewErrorException {
        LOG.log(Level.FINE, "Preview is not ready; sending request to start preview");
        //check Internet connectivity
        ConnectivityUtils.checkConnectivity(ContentApplication.appCtx());
        PreviewStatus status = syncClient.getPreviewService().requestDocumentPreview(fileResourceId.id, revisionId, isDocsItem);
        // Generation-request responses get the same infection, availability and export-error
        // checks as status polls.
        checkPreviewError(status);
        LOG.log(Level.FINE, "Initial response:" + status.toString());
        return status;
    }

    /**
     * Called with refresh false for the first query and true for each poll inside the loop.
     */
    private PreviewStatus requestFilePreviewStatus(boolean refresh) throws
            ConnectivityUtils.NetworkNotReadyException, InfectedFileException, PreviewErrorException {
        //check Internet connectivity
        ConnectivityUtils.checkConnectivity(ContentApplication.appCtx());
        final PreviewStatus previewStatus = syncClient.getPreviewService().getDocumentPreviewStatus(fileResourceId.id, revisionId, refresh, isDocsItem);
        PreviewFragmentBitmap.log("Preview Status for the file, " + fileResourceId + ", and version, " + revisionId + ", is : \n" + previewStatus.toString());
        LOG.log(Level.FINE, "Status request for the file {0}, revision {1} returned: {2}", new Object[] {fileResourceId, revisionId, previewStatus.toString()});
        checkPreviewError(previewStatus);
        return previewStatus;
    }

    /**
     * Infection is checked first, so an infected file reports FileInfected even if its preview is
     * also unavailable. An export error is raised only when the preview is available.
     */
    private void checkPreviewError(PreviewStatus status) throws InfectedFileException, PreviewErrorException {
        if (status.getVirusScanStatus() == VirusScanEnum.INFECTED) {
            throw new InfectedFileException();
        } else if (!status.isPreviewAvailable()) {
            throw new FormatNotPreviewedException();
        } else if (status.hasExportError()) {
            throw new PreviewErrorException(status.getExportErrorMessage());
        }
    }

    /**
     * Runs on the main thread; the null check drops updates that were already queued when cancel()
     * cleared the callback.
     */
    @Override
    protected void onProgressUpdate(PreviewTaskState... values) {
        //update PreviewFragmentBitmap with values[0]
        if (statusCallback != null)
            statusCallback.onStatusUpdate(values[0]);
    }

    @Override
    protected void onPostExecute(PreviewTaskState result) {
        //the task is finished, notify preview fragment
        RequestContext.setCurrent(requestContext);
        try
        {
            if (statusCallback != null) {
                if (previewError != null)
                    statusCallback.onRequestError(previewError);
                else
                    statusCallback.onStatusUpdate(result);
            }
        }
        finally
        {
            // Cleared in finally so the main thread keeps no context even if the callback throws.
            RequestContext.clearCurrent();
        }
    }

    /**
     * Clears the callback before cancelling, so no progress or result reaches the caller
     * afterwards. The interrupt usually ends the loop through InterruptedException.
     */
    public void cancel()
    {
        statusCallback = null;
        super.cancel(true);
    }

    /**
     * onRequestError receives failures, and onStatusUpdate receives both progress snapshots and
     * the final ready status.
     */
    interface PreviewStatusCallback {
        void onRequestError(PreviewRequestHandler.PreviewError error);
        void onStatusUpdate(PreviewTaskState state);
    }

    /**
     * Progress tags updates published during polling, and Finished tags the value returned by
     * doInBackground.
     */
    enum TaskState {
        Initialized,
        Progress,
        Finished;
    }

    /**
     * Immutable pair of task stage and server status handed to the callback; previewStatus may be
     * null for a Finished state after an error.
     */
    static final class PreviewTaskState {
        final TaskState taskState;
        final PreviewStatus previewStatus;
        PreviewTaskState(TaskState taskState, PreviewStatus previewStatus) {
            this.taskState = taskState;
            this.previewStatus = previewStatus;
        }
    }

    /**
     * Carries the server's export error message, which doInBackground logs and maps to
     * DocumentPreviewError.
     */
    static class PreviewErrorException extends Exception {
        PreviewErrorException(String message) {
            super(message);
        }
    }

}
