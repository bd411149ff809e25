/*
 * Empties an account's trash on the server after the user confirms. showEmptyTrashConfirm creates
 * the task up front and shows an OK/Cancel dialog. The dialog's OK listener hands the task and the
 * thread-pool executor to GenericTaskConfirmationListener, then calls an optional Callback.
 * performOperation starts an asynchronous server job, waits for its status, and returns a
 * TrashEmptiedEvent only when that status ends with "COMPLETE". Any other status throws
 * SyncException.
 */
package com.oracle.ccs.documents.android.trash;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import com.oracle.ccs.documents.android.api.SyncClientAsyncTask;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.util.GenericTaskConfirmationListener;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.concurrent.Executor;

import oracle.webcenter.sync.exception.SyncException;

import org.apache.commons.lang.StringUtils;

/**
 * Task for deleting the trash items
 */
public final class EmptyTrashTask extends SyncClientAsyncTask<TrashEmptiedEvent> {

    /**
     * Lets the caller react to the OK button. It is called after the base listener has handled the
     * click.
     */
    public interface Callback {
        void emptyTrashDialogOkButtonClicked();
    }

    /**
     * Cancel has a null listener, so the task created here is not run when the user cancels.
     */
    public static void showEmptyTrashConfirm(Context context, String accountId, int titleResId, int messageResId,
                                             Callback callback ) {
        EmptyTrashTask task = new EmptyTrashTask(accountId);
        new AlertDialog.Builder(context)
                .setTitle(titleResId)
                .setMessage(messageResId)
                .setPositiveButton(R.string.button_ok, new DeleteTrashTaskConfListener(task, THREAD_POOL_EXECUTOR, callback))
                .setNegativeButton(R.string.button_cancel, null)
                .show();
    }

    /**
     * Uses the default title and message and passes no callback.
     */
    public static void showEmptyTrashConfirm(Context context, String accountId) {
        showEmptyTrashConfirm(context, accountId, R.string.confirmation_empty_trash_dialog_title,
                R.string.confirmation_empty_trash, null);
    }

    private static class DeleteTrashTaskConfListener extends GenericTaskConfirmationListener {

        private Callback callback;


        public DeleteTrashTaskConfListener(AsyncTask<Void, ?, ?> asyncTask, Executor executor, Callback callback) {
            super(asyncTask, executor);
            this.callback = callback;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The base listener runs first, so the callback fires only after it has processed the
            // click.
            super.onClick(dialog, which);
            // Both a non-null callback and the positive button are required. A null callback
            // leaves only the base listener's handling.
            if (callback != null && which == DialogInterface.BUTTON_POSITIVE) {
                callback.emptyTrashDialogOkButtonClicked();
            }
        }
    }

    private final String accountId;

    public EmptyTrashTask(String accountId) {
        super(R.string.trash_empty_error_generic);
        this.accountId = accountId;
    }

    @Override
    protected TrashEmptiedEvent performOperation() throws SyncException {
        // The returned job id is what the status wait below polls.
        String jobId = SyncClientManager.getClient(accountId).getTrashService().emptyTrashAsync();
        // wait for the delete job status to change from the initial state
        String jobStatus = SyncClientManager.getClient(accountId).getFolderJobsService()
                .waitForCompleteBackgroundFolderJobStatus(jobId);

        // The suffix match ignores case, so "complete" or "JOB_COMPLETE" both count as success. A
        // null status does not match.
        if (StringUtils.endsWithIgnoreCase(jobStatus, "COMPLETE"))  {//Successfully completed
            return new TrashEmptiedEvent(accountId, jobId, jobStatus);
        }  else {
            // Any other status, including null, fails the task.
            throw new SyncException();
        }
    }
}
