package com.oracle.ccs.documents.android.session;

import android.os.AsyncTask;
import android.os.RemoteException;

import com.oracle.ccs.documents.android.BaseFragmentActivity;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.application.authentication.ConnectionProfile;
import com.oracle.webcenter.cloud.documents.android.contentprovider.accounts.AccountProvider;

import java.util.logging.Logger;

import oracle.webcenter.sync.client.SyncClient;

/**
 * {@code CheckForRevokeTask} checks in the background whether the device registration
 * of an account has been revoked. If so, the account is marked as revoked and the
 * application is restarted.
 */
public class CheckForRevokeTask extends AsyncTask<Void, Void, LoginTask.LoginResult> {

    public static final Logger s_logger = Logger.getLogger(LoginLoggingUtils.LOGGING_CATEGORY);
    private final SyncClient syncClient;
    private static final String TAG = "CheckForRevokeTask";
    private final ConnectionProfile connectionProfile;

    /**
     * This is the entry-point into this task: starts the check for the given
     * account if a sync client is available for it.
     */
    public static void execute(final ConnectionProfile connectionProfile) {
        // A null profile or a missing sync client means no check runs and nothing is reported.
        if (connectionProfile != null) {
            try {
                SyncClient syncClient = SyncClientManager.getClient(connectionProfile.getDOCSAccountId());
                if (syncClient != null) {
                    final CheckForRevokeTask revokeCheckTask = new CheckForRevokeTask(connectionProfile, syncClient);
                    revokeCheckTask.execute();
                }
            } catch (Exception e) {
                BaseFragmentActivity.log(TAG, " ** sync exception:" + e);
            }
        }
    }

    private CheckForRevokeTask(final ConnectionProfile connectionProfile, SyncClient syncClient) {
        this.syncClient = syncClient;
        this.connectionProfile = connectionProfile;
    }

    @Override
    protected final LoginTask.LoginResult doInBackground(final Void... params) {
        BaseFragmentActivity.log(TAG, "check if device is revoked...");
        // Runs off the UI thread. The result is handed to onPostExecute on the UI thread.
        return LoginTask.checkIfDeviceHasBeenRevoked(syncClient, connectionProfile, TAG);
    }

    @Override
    protected final void onPostExecute(final LoginTask.LoginResult result) {
        BaseFragmentActivity.log(TAG, " ** result=" + result);
        if (result == LoginTask.LoginResult.REVOKED) {
            // the device (as registered with this account) has been revoked
            LoginLoggingUtils.log("CheckForRevokeTask" + "TOKEN REVOKED!");
            // The profile is marked before it is persisted, so the saved row records the
            // revocation before the restart.
            connectionProfile.setAuthenticationRevoked();
            try {
                AccountProvider.INSTANCE.insertOrUpdate(GlobalContext.getContext().getContentResolver(), connectionProfile);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            GlobalContext.restartApplication();
        } else {
            // Every other result, failures included, is only logged and leaves the account
            // unchanged.
            BaseFragmentActivity.log(TAG, "result=" + result);
        }
    }

}
