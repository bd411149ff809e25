package com.oracle.ccs.documents.android.session;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;

import com.oracle.ccs.documents.android.BaseFragmentActivity;
import com.oracle.ccs.documents.android.ContentApplication;
import com.oracle.ccs.documents.android.EMMAccountManager;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.application.AccountDeletedEvent;
import com.oracle.ccs.documents.android.application.PreferenceKeys;
import com.oracle.ccs.documents.android.async.BusProvider;
import com.oracle.ccs.documents.android.help.WhatsNewActivity;
import com.oracle.ccs.documents.android.session.oauth2.LogoutCallback;
import com.oracle.ccs.documents.android.session.oauth2.OAuth2Exception;
import com.oracle.ccs.documents.android.session.oauth2.OAuthDevConfig;
import com.oracle.ccs.documents.android.session.oauth2.OAuthLogger;
import com.oracle.ccs.documents.android.session.oauth2.OAuthLogin;
import com.oracle.ccs.documents.android.session.oauth2.OAuthLoginManager;
import com.oracle.ccs.documents.android.util.IntentUtil;
import com.oracle.ccs.mobile.android.BaseApplication;
import com.oracle.ccs.mobile.android.application.GeneralIntentGenerator;
import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.application.authentication.ConnectionProfile;
import com.oracle.ccs.mobile.android.application.fcm.CloudMessaging;
import com.oracle.webcenter.cloud.documents.android.contentprovider.accounts.AccountProvider;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * The Login activity performs the authentication process. It analyzes the UI extras, and whether or not an account
 * exists to determine the proper action to take. Users are then prompted for an action.
 * <p>
 * Some of the reasons the Login Activity is displayed is
 * <ul>
 * <li/>There is no selected account.
 * <li/>The selected account was denied authentication.
 * <li/>The selected account has been deleted.
 * <li/>Once this activity is displayed, the correct authentication process is determined by state. If there are not
 * credentials stored, the user is prompted for information. If there are credentials, they will perform the necessary
 * authentication processes.
 * </ul>
 */
public final class LoginActivity extends BaseFragmentActivity implements SecurityManager.PasscodeVerifiedCallback,
        ServerAccountManager.ConnectionProfileNotRequired, LogoutCallback,
        LoginAccountFragment.AccountSettingsCallback {

    /**
     * Extras of the starting intent. May be null, so every getter below checks before reading.
     */
    private Bundle loginExtras;

    /**
     * True only between onPasscodeVerified and onPause. While false, failed login results are held
     * back instead of acted on.
     */
    private boolean active = false;

    /**
     * Holds only the most recent failed result received while inactive. A later one overwrites it.
     * It is replayed once, on the next passcode verification.
     */
    private LoginEvent pausedEvent = null;


    /**
     * Records the start time before any other setup. Registers with the event bus here, which
     * pairs with the unregister in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ((BaseApplication) getApplication()).m_startTime = System.currentTimeMillis();
        super.onCreate(savedInstanceState);

        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        loginExtras = getIntent().getExtras();

        BusProvider.eventBus().register(this);

        // Initialize Welvatec here in the background rather than from the Application class so that we don't hinder the
        // startup time of the application
        new Thread(() -> {
            if (!Welvatec.isInitialized()) {
                Welvatec.initialize();
            }
        }).start();
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        OAuthLogger.log("onActivityResult, requestCode = " + requestCode + " : resultCode = " + resultCode);

        // Stays null if getActiveLogin or getConnectionProfile throws. In that case the failure is
        // only logged, and no login result is handled.
        ConnectionProfile profile = null;

        try {
            OAuthLogin activeLogin = OAuthLoginManager.getInstance().getActiveLogin();
            profile = activeLogin.getConnectionProfile();

            // RC_SIGN_OUT_AFTER_LOGIN is the request code used when launching the OAuth sign out
            if (requestCode == OAuthLogin.RC_SIGN_OUT_AFTER_LOGIN) {
                OAuthLogger.log("OAuth sign out successful - close LoginActivity!");
                // Reached when the sign-out launched from the SUCCESS branch of handleLoginResult
                // returns. Only then does the host start, in online mode.
                invokeActivity(false);
            } else {
                activeLogin.handleActivityResult(requestCode, resultCode, data);
            }

        } catch (OAuth2Exception e) {
            OAuthLogger.logError("onActivityResult exception:", e);
            if (profile !=null) {
                handleLoginResult(LoginTask.LoginResult.FAILED, profile);
            }
        }
        
        // Called on every path, after the login has handled the result.
        super.onActivityResult(requestCode, resultCode, data);
    } // onActivityResult



    @Override
    protected void onDestroy() {
        super.onDestroy();
        BusProvider.eventBus().unregister(this);
    }


    /**
     * Gets any extras associated with the starting intent.
     *
     * @return the extras of the starting intent
     */
    public Bundle getLoginExtras() {
        return loginExtras;
    }


    /**
     * Get the passed-in username, if one was passed.
     *
     * @return the username if one was passed; {@code null} otherwise
     */
    private String getUsernameParam() {
        if (loginExtras != null) {
            return loginExtras.getString("login.username");
        }
        return null;
    }


    /**
     * Returns the server url param passed in the intent to start login
     * Returns null if one was not present
     */
    private String getConnectionUriParam() {
        if (loginExtras != null) {
            return loginExtras.getString("login.serverUrl");
        }
        return null;
    }


    /**
     * Return what to do with the active account when starting a new login.
     *
     * @return {@code true} if the active account should be changed; {@code false} otherwise
     */
    private boolean isSwitchAccounts() {
        boolean switchAccounts = true;
        if (loginExtras != null) {
            // Defaults to true both without extras and when the key is absent.
            switchAccounts = loginExtras.getBoolean("oracle.wcc.intent.extra.SWITCH_ACCOUNT", true);
        }
        return switchAccounts;
    }


    /**
     * Indicates whether this activity is being used from an intent other than the launcher intent.
     */
    private boolean isInternalInvoke() {
        // Any other action, including the launcher one, counts as an external start. External
        // starts launch the host directly instead of returning a result.
        return "oracle.wcc.intent.action.EXECUTE_LOGIN".equals(getIntent().getAction());
    }


    @Override
    public void onPasscodeVerified() {
        active = true;
        // The field is cleared before the replay, so the saved event is handled exactly once.
        // Because active is already true, onLoginResult handles it instead of storing it again.
        if (pausedEvent != null) {
            LoginEvent savedEvent = pausedEvent;
            pausedEvent = null;
            onLoginResult(savedEvent);
        } else if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {

            // Only do this if needed
            doLogin(null, false);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        active = false;
    }


    /**
     * The {@link TaskManager#executeLoginTask(ConnectionProfile, boolean, boolean, Bundle, Activity)} posts a response
     * back when the login attempt completes. This listener handles the message.
     *
     * @param event the login result event
     */
    @Subscribe
    public void onLoginResult(LoginEvent event) {

        // Success is always handled immediately. Any other result waits in pausedEvent until the
        // passcode is verified.
        if (!active && event.result != LoginTask.LoginResult.SUCCESS) {
            pausedEvent = event;
        } else {
            handleLoginResult(event.result, event.task.getProfile());
        }

    } // onLoginResult



    /**
     * Receives a notification of the deletion of the active account. The login is restarted with the first
     * remaining account, if there is one.
     *
     * @param event the associated event
     */
    @Subscribe
    public void onAccountDeletedEvent(final AccountDeletedEvent event) {
        // Only the first remaining account is passed on. With no accounts the bundle stays null,
        // and login restarts without an account.
        List<ConnectionProfile> profiles = AccountProvider.INSTANCE.getAccounts(getContentResolver());
        Bundle bundle = null;
        // Pass an account along only if there are accounts
        if (profiles.size() > 0) {
            // Take the first available
            ConnectionProfile connectionProfile = profiles.get(0);
            bundle = new Bundle();
            bundle.putSerializable("oracle.wcc.intent.extra.ACCOUNT", connectionProfile);
        }
            GeneralIntentGenerator.invokeLogin(this, false, bundle);

    }


    /**
     * Handles the result from the login task.
     *
     * @param result  the outcome of the login task
     * @param profile the connection profile which attempted authentication
     */
    private void handleLoginResult(LoginTask.LoginResult result, ConnectionProfile profile) {

        // The profile may be null, e.g. for NO_CONNECTION_PROFILE. A null profile counts as not
        // new.
        final boolean isNewAccount = (profile != null && profile.isNewAccount());

        OAuthLogger.log("--handleLoginResult=" + result.name());

        switch (result) {
            case SUCCESS:

                try {
                    OAuthLogin activeLogin = OAuthLoginManager.getInstance().getActiveLogin();
                    // When the sign-out launches, return without starting the host.
                    // onActivityResult with request code RC_SIGN_OUT_AFTER_LOGIN starts it later.
                    if (OAuthDevConfig.SIGN_OUT_METHOD == OAuthDevConfig.SignOutMethod.AfterLogin &&
                            activeLogin.signOut(this, OAuthLogin.RC_SIGN_OUT_AFTER_LOGIN)) {

                        // Logout request correctly launched
                        return;
                    }

                } catch (OAuth2Exception e) {
                    // not active login - carry on
                    OAuthLogger.log("not active login" + e);
                }

                invokeActivity(false);
                break;

            case REVOKED:
            case DEVICE_REGISTRATION_FAILED:
                // These results need a non-null profile. The revoked flag is persisted before the
                // settings screen is shown.
                profile.setAuthenticationRevoked();

                //update into the database
                try {
                    AccountProvider.INSTANCE.insertOrUpdate(GlobalContext.getContext().getContentResolver(), profile);
                } catch (RemoteException e) {
                    // A failed save is only printed. The settings screen is still shown.
                    e.printStackTrace();
                }
                invokeAccountSettings(profile, result);
                break;
            case INVALID_CREDENTIALS:
            case OAUTH_REQUIRED:
            case INVALID_USER:
            case TOKEN_REFRESH_FAILED:
            case OAUTH2_TOKEN_REFRESH_FAILED:
                // requestUserPassword dereferences the profile, so these results need one.
                requestUserPassword(profile, result);
                break;

            case NO_CONNECTION_PROFILE:
                // This profile is filled in by checkForEMMConfiguration when that returns true.
                // Otherwise it is seeded from the intent extras, and either value may be null.
                ConnectionProfile emmProfile = new ConnectionProfile();
                // Check if an EMM configuration is present on the device
                if (EMMAccountManager.checkForEMMConfiguration(this, emmProfile)) {
                    doLogin(emmProfile, true);
                } else {
                    emmProfile.setUsername(getUsernameParam());
                    emmProfile.setDOCSServerUri(getConnectionUriParam());
                    invokeAccountSettings(emmProfile, null);
                }
                break;

            case CANCELLED:
                // For an internal invocation, report the cancellation to the caller.
                if (isInternalInvoke()) {
                    // Only an internal caller receives the cancellation. A launcher start just
                    // closes.
                    setResult(RESULT_CANCELED, null);
                }
                finish();
                break;

            case INVALID_SERVER:
                invokeAccountSettings(profile, result);
                break;

            case OAUTH_SUCCEEDED:
                 // The login is restarted with the same profile, without marking the password as
                 // new.
                 doLogin(profile, false);
                break;

            default:
                // Any other failure sends a new account back to settings. An existing account
                // opens the host in offline mode.
                if (isNewAccount) {
                    invokeAccountSettings(profile, result);
                } else {
                    invokeActivity(true);
                }

        }
    }


    @Override
    public void onLogoutComplete() {

        // Restart the host without the offline bit set
        invokeActivity(false);
    }


    /**
     * Invoke the host of the login activities.
     *
     * @param isOfflineMode {@code true} if the host should be placed into offline mode; {@code false} otherwise
     */
    private void invokeActivity(boolean isOfflineMode) {

        // Invoke the appropriate activity
        Intent intent = GeneralIntentGenerator.buildDefaultStartupIntent(ContentApplication.from(this));
        intent.putExtra("oracle.wcc.intent.extra.OFFLINE_MODE", isOfflineMode);
        if (isInternalInvoke()) {
            // An internal caller receives the startup intent as its result and decides what to
            // launch. The what's new screen is not shown in that case.
            setResult(RESULT_OK, intent);
        } else {
            startActivity(intent);

            // Display what's new items
            if (WhatsNewActivity.displayWhatsNewItems(this)) {
                startActivity(new Intent("oracle.wcc.intent.action.WHATS_NEW").setPackage(GlobalContext.getContext().getPackageName()).addCategory("oracle.wcc.intent.category.HELP"));
            }
        }
        // Finishes on both paths, so this activity never stays behind the host.
        finish();
    }


    /**
     * Replace the current fragment with one which displays the account settings.
     *
     * @param newProfile the connection profile to display
     */
    private void invokeAccountSettings(ConnectionProfile newProfile, LoginTask.LoginResult result) {

        final LoginAccountFragment fragment = LoginAccountFragment.newInstance(newProfile, result, true);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }


    /**
     * Perform the login attempt.
     *
     * @param profile       the connection profile which most likely changed
     * @param isNewPassword {@code true} if the password was reset; {@code false} otherwise
     */
    private void doLogin(ConnectionProfile profile, boolean isNewPassword) {
        // Until the EULA is accepted, the given profile and flag are dropped. onEulaCompleted
        // restarts with doLogin(null, false).
        if (!PreferenceKeys.isEulaAccepted(this)) {
            showEULA();
        } else {
            // EULA accepted - initialize notifications
            CloudMessaging.initialize();

            final LoginProgressFragment fragment =
                    LoginProgressFragment.newInstance(profile, isNewPassword, isSwitchAccounts());
            // The tag lets onBackPressed find and cancel a login in progress.
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment, LoginProgressFragment.TAG).commit();

            // Kicks off Product Tour if it has not been done yet.
            Intent intent = new Intent("oracle.wcc.intent.action.PRODUCT_TOUR").setPackage(GlobalContext.getContext().getPackageName()).addCategory("oracle.wcc.intent.category.HELP");
            // The tour is only started when something in this package handles the intent and the
            // tour has not yet been completed.
            if (IntentUtil.isIntentAvailable(this, intent) && !PreferenceKeys.isProductTourDone(this)) {
                startActivity(intent);
            }
        }

    } // doLogin



    private void showEULA() {
        final EULAFragment fragment = new EULAFragment();
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment, "eula-fragment").commit();
    }


    /**
     * Replace the current fragment with one which prompts for a new username and password.
     *
     * @param profile the connection profile which most likely changed
     * @param result  indicates which information changed
     */
    private void requestUserPassword(ConnectionProfile profile, LoginTask.LoginResult result) {
        BaseProfileEditFragment fragment = null;
        switch (profile.getOAuthAuthenticationType()) {
            case Browser:
            case Bearer:
                fragment = LoginAccountFragment.newInstance(profile, result, true);
                break;
            case Basic:
                final boolean isInitialized = profile.isNewAccount() || SyncClientManager.isInitialized(profile.getDOCSAccountId());

                // A new account or an initialized client goes through the account settings fragment; otherwise
                // only the password is prompted for
                if (isInitialized) {
                    fragment = LoginAccountFragment.newInstance(profile, result, true);
                } else {
                    fragment = PasswordPromptFragment.newInstance(profile, result);
                }
                break;
            default:
                break;
        }

        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();

    } // requestUserPassword



    @Override
    public void onBackPressed() {

        // Cancel a login in progress, if any
        LoginProgressFragment progressFragment = (LoginProgressFragment)
                getSupportFragmentManager().findFragmentByTag(LoginProgressFragment.TAG);
        if (progressFragment != null) {
            // The fragment is removed first, so its onDestroy cancels the task. The synthetic
            // CANCELLED result then closes the activity or returns RESULT_CANCELED.
            getSupportFragmentManager().beginTransaction().remove(progressFragment).commit();
            onLoginResult(new LoginEvent(progressFragment.getTask(), LoginTask.LoginResult.CANCELLED));
        } else {
            super.onBackPressed();
        }

    }



    ///////////////////
    //
    // AccountSettingsCallback interface
    //
    ///////////////////


    @Override
    public void setDoneButtonEnabled(boolean enabled) {

    }


    /**
     * Attempts to perform the login with the entered attributes.
     *
     * @param profile the connection profile to use for authenticating
     */
    @Override
    public void onEditDone(ConnectionProfile profile) {

        // Edited details are treated as a new password for the next attempt.
        doLogin(profile, true);
    }


    @Override
    public void onConnectionDetailsValidationFailed() {

        // Nothing to do here ...
    }

    void onEulaCompleted(boolean accepted) {
        if (accepted) {
            // Starts with no explicit profile and without the new password flag.
            doLogin(null, false);
        } else {
            finish();
        }
    }
}
