package com.oracle.ccs.documents.android.session;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.RemoteException;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.oracle.ccs.documents.android.ContentApplication;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.application.PreferenceKeys;
import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.application.authentication.ConnectionProfile;
import com.oracle.webcenter.cloud.documents.android.R;
import com.oracle.webcenter.cloud.documents.android.contentprovider.accounts.AccountProvider;

import oracle.webcenter.cloud.documents.android.CloudDocumentsApplication;
import oracle.webcenter.sync.client.SyncClient;

import org.apache.commons.lang3.StringUtils;

/**
 * Manages server account. Currently
 * only manages one server account which is also set to the last accessed account.
 *
 */
public final class ServerAccountManager {

    public static final String KEY_PREF_LAST_ACCESSED_ACCOUNT = "pref_last_accessed_account";

    public static final String KEY_PREF_LAST_ACCESSED_ACCOUNT_NAME = "pref_last_accessed_account_name";

    /**
     * Marker interface to be used to identify classes that operate without a valid server account.
     *
     */
    public static interface ConnectionProfileNotRequired {
    }

    /**
     * Return account information of the server to which the user is currently logged in or was logged in to, if any.
     */
    public static ConnectionProfile getLastAccessedAccount() {
        // The id can be null when no account was ever stored or connected. It is passed on
        // unchecked.
        return AccountProvider.INSTANCE.getConnectionProfile(GlobalContext.getContext().getContentResolver(),
            getLastAccessedAccountId());
    }

    /**
     * This method only returns a connection profile if there's a session available.
     */
    public static ConnectionProfile getCurrentConnectionProfile() {
        // Returns null while the sync client manager is uninitialized, even if an account id is
        // still stored.
        return SyncClientManager.isInitialized() ? getLastAccessedAccount() : null;
    }

    /**
     * Set last accessed account
     */
    public static void setLastAccessedAccount(ConnectionProfile connectionProfile) {
        // The id and the name go in two separate edits, each applied asynchronously. A null
        // profile throws here before anything is written.
        PreferenceKeys.getSessionPreferences(ContentApplication.appCtx())
            .edit()
            .putString(KEY_PREF_LAST_ACCESSED_ACCOUNT, connectionProfile.getDOCSAccountId())
            .apply();
        PreferenceKeys.getSessionPreferences(ContentApplication.appCtx())
            .edit()
            .putString(KEY_PREF_LAST_ACCESSED_ACCOUNT_NAME, connectionProfile.getName())
            .apply();
    }

    public static String getLastAccessedAccountId() {
        String accountId =
            PreferenceKeys.getSessionPreferences(ContentApplication.appCtx()).getString(KEY_PREF_LAST_ACCESSED_ACCOUNT, null);
        // If no id was stored, fall back to the account provider's last connected profile. The
        // result is not written back, so every call repeats the lookup. Returns null when both are
        // missing.
        if (accountId == null) {
            ConnectionProfile lastConnectedProfile = AccountProvider.INSTANCE.getLastConnectedProfile(GlobalContext.getContext()
                .getContentResolver());
            accountId = lastConnectedProfile != null ? lastConnectedProfile.getDOCSAccountId() : null;
        }
        return accountId;
    }

    public static String getLastAccessedAccountName() {
        // There is no fallback here, so this can be null even when getLastAccessedAccountId
        // returns an id from the provider.
        return PreferenceKeys.getSessionPreferences(ContentApplication.appCtx()).getString(KEY_PREF_LAST_ACCESSED_ACCOUNT_NAME, null);
    }

    public static boolean isLastAccessedAccountId(String accountId) {
        // StringUtils.equals is null-safe, so a null argument matches when there is no last
        // accessed account.
        return StringUtils.equals(accountId, getLastAccessedAccountId());
    }

    public static void executeExit() {
        SyncClientManager.shutdown();
    }

    /**
     * Displays a popup to the user about signing out and continue with signout. Upon signout, redirects the user to the login screen.
     */
    public static void signout(final Activity activity) {
        signout(activity, R.string.signout_title, R.string.confirmation_signout);
    }

    /**
     * Displays a popup to the user about issue with passcode and continue with signout. Upon signout, redirects the user to the login screen.
     */
    public static void signoutForForgotPasscode(final Activity activity) {
        signout(activity, R.string.forgot_passcode_signout_title, R.string.confirmation_forgot_passcode_signout);
    }

    private static void signout(final Activity activity, int titleId, int messageId) {
        // Cancel has a null listener, so it only dismisses the dialog and no signout happens.
        new AlertDialog.Builder(activity).setTitle(titleId)
            .setMessage(messageId)
            .setPositiveButton(R.string.action_sign_out, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    signoutImmediately(activity);
                }
            })
            .setNegativeButton(R.string.button_cancel, null)
            .show();
    }

    public static void signoutImmediately(Activity activity) {
        // The calling activity is finished right after starting the signout screen, so back cannot
        // return to it.
        Intent intent = new Intent(activity, SignoutActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Handles device revocation on the server. Basic accounts re-register the device with sync;
     * other accounts are marked as revoked and shown the login screen.
     */
    public static void handleDeviceRevoked(AppCompatActivity activity) {
        // Requires a last accessed account; the profile is dereferenced without a null check.
        ConnectionProfile profile = ServerAccountManager.getLastAccessedAccount();
        SyncClient syncClient = SyncClientManager.getClient(profile.getDOCSAccountId());
        if (profile.isBasic()) {
            ReRegisterDeviceForBasicAuthTask.createAndExecute(profile, syncClient);
        } else {
            // This branch updates the current account profile from CloudDocumentsApplication, not
            // the profile read above.
            ConnectionProfile currentAccount = CloudDocumentsApplication.getCurrentAccountProfile();
            currentAccount.setAuthenticationRevoked();
            try {
                // A failure to persist the revoked state is only printed. The login screen is
                // still shown.
                AccountProvider.INSTANCE.insertOrUpdate(GlobalContext.getContext().getContentResolver(), currentAccount);
            } catch (RemoteException e) {
                // TODO handle this better.
                e.printStackTrace();
            }
            LoginAccountFragment loginAccountFragment = LoginAccountFragment.newInstance(currentAccount,
                    LoginTask.LoginResult.REVOKED, true);
            // Replaces the whole activity content with the login fragment.
            activity.getSupportFragmentManager()
                    .beginTransaction()
                    .replace(android.R.id.content, loginAccountFragment)
                    .commit();
        }
    }
}
