/*
 * Deletes an account in the background after the user confirms a dialog. doInBackground loads the
 * profile, tries to unregister its device with the server, then removes the offline files, the
 * provider record, the sync client and the file sync account. Errors during unregistration are
 * logged and do not stop the deletion. onPostExecute posts an AccountDeletedEvent on the bus from
 * the main thread. removeAccountSynchronously runs the same data cleanup on the calling thread and
 * skips the unregister step.
 */
package com.oracle.ccs.documents.android.account;

import android.content.Context;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import com.oracle.ccs.documents.android.ContentApplication;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.application.AccountDeletedEvent;
import com.oracle.ccs.documents.android.async.BusProvider;
import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.documents.android.offline.OfflineFileUtil;
import com.oracle.ccs.documents.android.sync.service.FileSyncService;
import com.oracle.ccs.documents.android.util.GenericTaskConfirmationListener;
import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.application.authentication.ConnectionProfile;
import com.oracle.webcenter.cloud.documents.android.R;
import com.oracle.webcenter.cloud.documents.android.contentprovider.accounts.AccountProvider;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.sync.client.SyncClient;

/**
 * Asynchronously delete an account from both the OS and the application cache.
 */
public class DeleteAccountTask extends AsyncTask<Void, Void, Void> {

    private final static Logger LOG = LogUtil.getLogger(DeleteAccountTask.class);

    private final String accountId;

    protected static void showDeleteConfirmDialog(Context context, DeleteAccountTask task) {
        // The OK button's listener receives this task and AsyncTask.THREAD_POOL_EXECUTOR. Cancel
        // has no listener and only closes the dialog.
        new AlertDialog.Builder(context)
                .setTitle(R.string.delete_confirmation_dialog_title)
                .setMessage(R.string.confirm_delete_account)
                .setPositiveButton(R.string.button_ok, new GenericTaskConfirmationListener(task, AsyncTask.THREAD_POOL_EXECUTOR))
                .setNegativeButton(R.string.button_cancel, null)
                .show();
    }

    /**
     * @param accountId account id
     */
    public DeleteAccountTask(String accountId) {
        this.accountId = accountId;
    }

    @Override
    protected Void doInBackground(Void... params) {
        ConnectionProfile account = AccountProvider.INSTANCE.getConnectionProfile(GlobalContext.getContext().getContentResolver(), accountId);
        // An unknown id deletes nothing, yet onPostExecute still posts the event for it.
        if (account != null) {
            unregisterDevice(account);
            deleteAccountData(accountId);
        }
        return null;
    }

    private void unregisterDevice(ConnectionProfile account) {
        try {
            // Without a device id there is nothing to unregister, so no server call is made.
            if (account.getDeviceId() != null) {
                SyncClient client;
                // An existing client for the account is reused; otherwise a temporary one is
                // created. If the task was cancelled meanwhile, the server call is skipped, but
                // doInBackground still deletes the data.
                if (!SyncClientManager.isInitialized(account.getDOCSAccountId())) {

                    // SyncClient is not initialized, create a temporary one
                    client = SyncClientManager.createClient(account);

                    if (isCancelled()) {
                        return;
                    }
                } else {
                    client = SyncClientManager.getClient(account.getDOCSAccountId());
                }

                // A null client skips unregistering without an error.
                if (client != null) {
                    client.getDeviceService().unregister(account.getDeviceId());
                }
            }
        } catch (Exception e) {
            // log exception but continue with account deletion
            LOG.log(Level.WARNING, "Error unregistering device.", e);
        }
    }

    /**
     * Removes offline files first, then the provider record, the in-memory sync client and finally
     * the file sync account.
     */
    private static void deleteAccountData(String accountId) {
        OfflineFileUtil.deleteOfflineFilesByAccount(ContentApplication.appCtx(), accountId);
        AccountProvider.INSTANCE.delete(GlobalContext.getContext().getContentResolver(), accountId);
        SyncClientManager.removeClient(accountId);
        FileSyncService.removeFileSyncAccount(ContentApplication.appCtx(), accountId);
    }

    @Override
    protected void onPostExecute(Void result) {
        // Runs on the main thread only when the task was not cancelled. Subscribers such as
        // AccountSettingsActivity close screens for this id.
        BusProvider.eventBus().post(new AccountDeletedEvent(accountId));
    }

    /**
     * Deletes the account's data synchronously on the calling thread, without unregistering the device.
     *
     * @param accountId account id
     */
    public static void removeAccountSynchronously(String accountId) {
        // Like doInBackground, this does nothing when no profile exists for the id.
        ConnectionProfile account = AccountProvider.INSTANCE.getConnectionProfile(GlobalContext.getContext().getContentResolver(), accountId);
        if (account != null) {

            deleteAccountData(accountId);
        }
    }
}
