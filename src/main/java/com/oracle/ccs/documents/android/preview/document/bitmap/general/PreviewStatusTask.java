/*
 * Fetches the preview status of one file revision from the sync server on a background thread and
 * reports it to a callback on the main thread. If no preview is ready, doInBackground asks the
 * server to generate one, then polls about once a second. Every server response passes through
 * checkPreviewError, which turns bad statuses into exceptions. doInBackground maps each exception
 * to a PreviewError kept in a field, which onPostExecute reads to choose between the two callback
 * methods. The request context is read on both the worker and main threads, so setRequestContext
 * should be called before the task is executed.
 */
package com.oracle.ccs.documents.android.preview.document.bitmap.general;

import android.os.AsyncTask;

import com.oracle.ccs.documents.android.ContentApplication;
import com.oracle.ccs.documents.android.api.SyncAsyncTaskFailure;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.item.VirusScanStatus;
import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.documents.android.preview.document.bitmap.BitmapPreviewUtils;
import com.oracle.ccs.documents.android.util.ConnectivityUtils;
import com.oracle.ccs.mobile.ConnectionState;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.cloud.documents.android.CloudDocumentsApplication;
import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.client.SyncClient;
import oracle.webcenter.sync.data.PreviewStatus;
import oracle.webcenter.sync.data.ResourceId;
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
 * Interim and final reports share one type, PreviewTaskState, so the callback's onStatusUpdate can
 * take both.
 */
final class PreviewStatusTask extends AsyncTask<Void, PreviewStatusTask.PreviewTaskState, PreviewStatusTask.PreviewTaskState> {
    private static final Logger LOG = LogUtil.getLogger(PreviewStatusTask.class);

    /**
     * The task publishes Progress for each interim poll and returns Finished from doInBackground,
     * whether or not it failed.
     */
    enum TaskState {
        Initialized,
        Progress,
        Finished
    }

    /**
     * Immutable pairing of a phase with the server status; previewStatus is null in the Finished
     * state when doInBackground caught an exception.
     */
    static final class PreviewTaskState {
        final TaskState taskState;
        final PreviewStatus previewStatus;

        PreviewTaskState(final TaskState state, final PreviewStatus previewStatus) {
            this.taskState = state;
            this.previewStatus = previewStatus;
        }
    }

    private final ResourceId fileResourceId;
    private final String revisionId;
    private final boolean isDocsItem;
    /**
     * Not final because cancel() sets it to null; both delivery methods check for null before
     * calling it.
     */
    private PreviewStatusCallback statusCallback;
    /**
     * Set by the catch blocks in doInBackground and cleared after a successful poll; non-null
     * means onPostExecute reports an error instead of the status.
     */
    private BitmapPreviewUtils.PreviewError previewError;
    /**
     * Assigned at the start of doInBackground; the private request helpers depend on it being set
     * first.
     */
    private SyncClient syncClient;
    private RequestContext requestContext;

    /**
     * Validate.notNull throws NullPointerException with the given message when the file id,
     * revision id or callback is null.
     */
    public PreviewStatusTask(ResourceId pFileId, String pRevisionId, boolean isDocs, PreviewStatusCallback pCallback) {
        Validate.notNull(pFileId, "fileId is null");
        Validate.notNull(pRevisionId, "revisionId is null");
        Validate.notNull(pCallback, "callback is null");
        this.isDocsItem = isDocs;
        fileResourceId = pFileId;
        revisionId = pRevisionId;
        statusCallback = pCallback;
    }

    public void setRequestContext(RequestContext context) {
        requestContext = context;
    }

    interface PreviewStatusCallback {
        void onRequestError(BitmapPreviewUtils.PreviewError err);

        void onStatusUpdate(PreviewTaskState state);
    }

    @Override
    protected PreviewTaskState doInBackground(Void... voids) {
        PreviewStatus tmpFilePreview = null;
        // The catches are tried top to bottom, so the first matching type decides the
        // PreviewError; after any of them the method still returns a Finished state with a null
        // status.
        try {
            // Installs the context for this worker thread; the finally block clears it so the
            // pooled thread does not carry it into later tasks.
            RequestContext.setCurrent(requestContext);
            // The client is chosen by the server account that owns the file.
            syncClient = SyncClientManager.getClient(fileResourceId.serverAccountId);

            tmpFilePreview = executePreviewTask();
            // Reached only when executePreviewTask returned without throwing.
            CloudDocumentsApplication.onDOCSConnectionStatusChanged(ConnectionState.CONNECTED);
        } catch (ServerNotInitializedException e) {
            LOG.log(Level.INFO, "Generating File Preview ERROR: User is not logged in.");
            previewError = BitmapPreviewUtils.PreviewError.UserNotLoggedIn;
        } catch (UnauthorizedException e) {
            LOG.log(Level.INFO, "Generating File Preview ERROR: Can't connect to the server, unauthorised, check your password..");
            previewError = BitmapPreviewUtils.PreviewError.Unauthorized;
        } catch (InfectedFileException e) {
            LOG.log(Level.INFO, "Generating File Preview ERROR: Infected file found; preview is not available.");
            previewError = BitmapPreviewUtils.PreviewError.FileInfected;
        } catch (FormatNotPreviewedException e) {
            // Thrown by checkPreviewError when the status says no preview is available for the
            // file.
            LOG.log(Level.INFO, "Generating File Preview ERROR: Preview is not supported (file too large or format doesn't have a preview)");
            previewError = BitmapPreviewUtils.PreviewError.PreviewNotSupported;
        } catch (PreviewGenerationTimedOutException e) {
            // Produced by executePreviewTask's poll loop once 30 polls pass without a ready
            // preview.
            LOG.log(Level.INFO, "Generating File Preview ERROR: Preview is not available for the particular file, the preview generation timed out");
            previewError = BitmapPreviewUtils.PreviewError.PreviewTimedOut;
        } catch (PreviewGenerationFailedException e) {
            LOG.log(Level.INFO, "Generating File Preview ERROR: Preview is not available for the particular file");
            previewError = BitmapPreviewUtils.PreviewError.PreviewNotAvailable;
        } catch (ResourceNotFoundException e) {
            LOG.log(Level.INFO, "Generating File Preview ERROR: File not found; preview is not available.");
            previewError = BitmapPreviewUtils.PreviewError.FileNotFound;
        } catch (PreviewErrorException e) {
            LOG.log(Level.INFO, "Generating File Preview ERROR: Preview has error; message " + e.getMessage());
            previewError = BitmapPreviewUtils.PreviewError.DocumentPreviewError;
        } catch (ConnectivityUtils.NetworkNotReadyException e) {
            LOG.log(Level.INFO, "Generating File Preview ERROR: Network is not available");
            previewError = BitmapPreviewUtils.PreviewError.NetworkDown;
        } catch (AccessDeniedException e) {
            LOG.log(Level.INFO, "Generating File Preview ERROR: Access denied to preview file");
            previewError = BitmapPreviewUtils.PreviewError.AccessDenied;
        } catch (SyncIOException e) {
            // An IO interruption is reported the same way as a thread interrupt, as Canceled.
            LOG.log(Level.INFO, "Generating File Preview ERROR: Task interrupted due to an IO Interruption");
            previewError = BitmapPreviewUtils.PreviewError.Canceled;
        } catch (SyncException e) {
            LOG.log(Level.WARNING, "Generating File Preview ERROR: Unspecified sync exception " + e.getMessage(), e);
            // Fallback for other sync failures: billing problems, then virus-scan blocks, are told
            // apart from a generic server error.
            if (SyncAsyncTaskFailure.isBillingException(e)) { // Cater for billing errors
                previewError = BitmapPreviewUtils.PreviewError.BillingLimit;
            } else  if (SyncAsyncTaskFailure.isVirusScanBlockedException(e)) {
                previewError = BitmapPreviewUtils.PreviewError.FileNotClean;
            } else {
                previewError = BitmapPreviewUtils.PreviewError.ServerError;
            }
        } catch (InterruptedException e) {
            // Thread.sleep in the poll loop throws this when cancel() interrupts the worker
            // thread.
            LOG.log(Level.INFO, "Generating File Preview ERROR: Task interrupted");
            previewError = BitmapPreviewUtils.PreviewError.Canceled;
        } catch (Exception e) {
            // Anything else is either a network or server reachability problem, shown as
            // ServerUnreachable, or an unexpected failure, logged at SEVERE.
            if (SyncAsyncTaskFailure.handleNetworkConnectionOrServerIssue(e)) {
                LOG.log(Level.INFO, "Generating File Preview ERROR: Network error");
                previewError = BitmapPreviewUtils.PreviewError.ServerUnreachable;
            } else {
                LOG.log(Level.SEVERE, "Generating File Preview ERROR: Unexpected exception: " + e.getMessage(), e);
                previewError = BitmapPreviewUtils.PreviewError.Unspecified;
            }
        } finally {
            RequestContext.clearCurrent();
        }
        return new PreviewTaskState(TaskState.Finished, tmpFilePreview);
    }

    /**
     * The first status call passes refresh=false; only polls after a generation request pass
     * refresh=true.
     */
    private PreviewStatus executePreviewTask() throws InfectedFileException, ConnectivityUtils.NetworkNotReadyException, PreviewErrorException, InterruptedException {
        // First check the status of the file.
        PreviewStatus filePreviewResult = requestFilePreviewStatus(false);

        // If we already have a preview, no need to request a new one.
        if (!filePreviewResult.isPreviewReady()) {
            // A generation request is sent only when the first status is not ready, so a cached
            // preview costs a single call.
            filePreviewResult = sendRequestFilePreview();
        }

        // Poll the server once a second until the preview is ready, timing out after 30 attempts.
        int i = 0;

        // If the preview never becomes ready, the loop makes 30 refreshes at i = 0..29, each after
        // a one-second sleep, then throws when i reaches 30, about 30 seconds plus request time.
        while (!filePreviewResult.isPreviewReady()) {
            PreviewFragmentBitmap.log("i = " + i);

            if (i == 30) {
                PreviewFragmentBitmap.log("Hit time out, returning the current status");

                PreviewGenerationTimedOutException ex = new PreviewGenerationTimedOutException();
                // The file id and revision id become the exception's message arguments.
                ex.setMessageArgs(new Object[]{fileResourceId.id, revisionId});
                throw ex;
            }

            // Call periodically to update the status bar
            publishProgress(new PreviewTaskState(TaskState.Progress, filePreviewResult));
            // Sleeping here lets cancel(true) end the loop through InterruptedException.
            Thread.sleep(1000);
            filePreviewResult = requestFilePreviewStatus(true);
            i++;
        }
        // Clears the field so onPostExecute takes the status branch after a successful run.
        previewError = null;
        LOG.log(Level.FINE, "Task finished");
        return filePreviewResult;
    }

    private PreviewStatus sendRequestFilePreview() throws ConnectivityUtils.NetworkNotReadyException, InfectedFileException, PreviewErrorException {
        LOG.log(Level.FINE, "Preview is not ready; sending request to start preview");

        // Throws NetworkNotReadyException before any server call when the device has no
        // connectivity.
        ConnectivityUtils.checkConnectivity(ContentApplication.appCtx());
        PreviewStatus filePreviewResult = syncClient.getPreviewService().requestDocumentPreview(fileResourceId.id, revisionId, isDocsItem);
        // The initial response is checked too, so an infected or unsupported file fails before any
        // polling.
        checkPreviewError(filePreviewResult);
        LOG.log(Level.FINE, "Initial response:" + filePreviewResult.toString());
        return filePreviewResult;
    }

    private PreviewStatus requestFilePreviewStatus(boolean pRefresh) throws ConnectivityUtils.NetworkNotReadyException, InfectedFileException, PreviewErrorException {
        // Checked before every poll, so losing the network in the middle of polling ends the task
        // with NetworkDown.
        ConnectivityUtils.checkConnectivity(ContentApplication.appCtx());
        PreviewStatus status = syncClient.getPreviewService().getDocumentPreviewStatus(fileResourceId.id, revisionId, pRefresh, isDocsItem);

        PreviewFragmentBitmap.log("Preview Status for the file, " + fileResourceId + ", and version, " + revisionId + ", is : \n" + status.toString());

        LOG.log(Level.FINE, "Status request for the file {0}, revision {1} returned: {2}", new Object[]{fileResourceId, revisionId, status.toString()});
        // Each polled status is validated, so an export error that shows up during generation
        // stops the loop at once.
        checkPreviewError(status);

        return status;
    }

    /**
     * The checks run in order: a status that is both infected and carries an export error is
     * reported as infected. FormatNotPreviewedException is thrown here without being declared.
     */
    private void checkPreviewError(PreviewStatus previewStatus) throws InfectedFileException, PreviewErrorException {
        if (VirusScanStatus.isInfectedOrBlockedStatus(previewStatus)) {
            throw new InfectedFileException();
        } else if (!previewStatus.isPreviewAvailable()) {
            throw new FormatNotPreviewedException();
        } else if (previewStatus.hasExportError()) {
            throw new PreviewErrorException(previewStatus.getExportErrorMessage());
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

    @Override
    protected void onProgressUpdate(final PreviewTaskState... progress) {
        // publishProgress is always called with one state, so only the first element is read.
        if (statusCallback != null) {
            statusCallback.onStatusUpdate(progress[0]);
        }
    }

    @Override
    protected void onPostExecute(final PreviewTaskState state) {
        // The same context is installed on the main thread for the duration of the callback and
        // cleared afterwards.
        RequestContext.setCurrent(requestContext);
        try {
            if (statusCallback != null) {
                if (previewError != null) {
                    statusCallback.onRequestError(previewError);
                } else {
                    statusCallback.onStatusUpdate(state);
                }
            }
        } finally {
            RequestContext.clearCurrent();
        }
    }

    /**
     * Drops the callback before interrupting, so any update still queued for the main thread
     * reaches no listener.
     */
    public void cancel() {
        statusCallback = null;
        super.cancel(true);
    }
}
