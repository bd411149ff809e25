/*
 * Shows the preferences of one account: display name, login, server, device name, storage quota,
 * sync, notification and optional OAuth token details. newInstance stores the account id in the
 * arguments. onCreate loads the ConnectionProfile, seeds the editable name into a private
 * preferences file, sets up the sync and notification entries, and requests the user profile,
 * which arrives through the bus in onUserProfileRetrieved. onResume reloads the profile, refreshes
 * the summaries and listens for preference changes until onPause. While it listens, editing the
 * name calls renameAccount, which saves the name to the account provider, the session preferences,
 * the file sync service and the current profile.
 */
package com.oracle.ccs.documents.android.account;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.Toast;

import com.oracle.ccs.documents.android.BasePreferenceFragment;
import com.oracle.ccs.documents.android.ContentApplication;
import com.oracle.ccs.documents.android.SyncSettingsFragment;
import com.oracle.ccs.documents.android.api.OauthAuthenticationHandler;
import com.oracle.ccs.documents.android.api.SyncAsyncTaskFailure;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.application.ActionUri;
import com.oracle.ccs.documents.android.application.PreferenceKeys;
import com.oracle.ccs.documents.android.documentsprovider.FilesProvider;
import com.oracle.ccs.documents.android.session.ServerAccountManager;
import com.oracle.ccs.documents.android.sync.service.FileSyncService;
import com.oracle.ccs.documents.android.users.GetCurrentUserProfileTask;
import com.oracle.ccs.mobile.android.application.authentication.ConnectionProfile;
import com.oracle.ccs.mobile.android.application.cache.ApplicationPreferencesCache;
import com.oracle.ccs.mobile.android.application.cache.BasePreferencesCache;
import com.oracle.ccs.mobile.android.application.fcm.CloudMessaging;
import com.oracle.ccs.mobile.android.application.preferences.AppSettingsFragment;
import com.oracle.ccs.mobile.android.application.preferences.ApplicationPreference;
import com.oracle.ccs.mobile.util.FormatUtil;
import com.oracle.webcenter.cloud.documents.android.R;
import com.oracle.webcenter.cloud.documents.android.contentprovider.accounts.AccountProvider;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;

import oracle.webcenter.cloud.documents.android.CloudDocumentsApplication;
import oracle.webcenter.sync.data.UserInfo;
import oracle.webcenter.sync.exception.ServerNotInitializedException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;

/**
 * Account settings fragment.
 */
public class AccountSettingsFragment extends BasePreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Key of the sync settings entry; onCreate either gives its intent this account's URI or
     * disables it.
     */
    public static final String PREF_SYNC_SETTINGS = "sync_settings";

    // keys in shared preference
    public static final String KEY_PREF_ACCOUNT_NAME = "pref_account_name";
    /**
     * These keys name entries in docs_account_preferences. KEY_PREF_ACCOUNT_NAME is also the
     * stored key that onSharedPreferenceChanged watches.
     */
    public static final String KEY_PREF_ACCOUNT_USERNAME = "pref_account_username";
    public static final String KEY_PREF_ACCOUNT_SERVER = "pref_account_server";
    public static final String KEY_PREF_STORAGE = "pref_storage";
    public static final String KEY_PREF_DEVICE_NAME = "pref_device_name";
    public static final String KEY_PREF_NOTIFICATION = "pref_notification";

    /**
     * Re-read in onCreate and in each onResume. A null value in onResume means the account no
     * longer exists, and the activity is closed.
     */
    protected ConnectionProfile account;
    protected String accountId;

    /**
     * Assigned only in onResume, before the change listener is registered, so renameAccount always
     * finds it set.
     */
    private EditTextPreference accountNamePref;

    /**
     * Last profile received from the bus; when it is set, onCreate shows it directly instead of
     * starting a new request.
     */
    private UserInfo userInfo = null;

    public static AccountSettingsFragment newInstance(String accountId) {

        AccountSettingsFragment fragment = new AccountSettingsFragment();
        // setArgs throws NullPointerException for a null id, so every instance built here carries
        // an account id.
        fragment.setArgs(accountId);
        return fragment;
    }

    protected void setArgs(String accountId) {
        Validate.notNull(accountId);
        Bundle args = new Bundle();
        // onCreate reads this same extra key back to find the account.
        args.putString("oracle.wcc.intent.extra.ACCOUNT_ID", accountId);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);

        PreferenceManager manager = getPreferenceManager();
        // The framework reads and writes this named private file instead of the default
        // preferences file, so the seeded name, the EditTextPreference and the change listener all
        // share it.
        manager.setSharedPreferencesName("com.oracle.content.mobile.android");
        manager.setSharedPreferencesMode(Context.MODE_PRIVATE);
        accountId = getArguments().getString("oracle.wcc.intent.extra.ACCOUNT_ID");
        // The result is null for an unknown id; in that case no name is seeded.
        account = AccountProvider.INSTANCE.getConnectionProfile(this.getActivity().getContentResolver(), accountId);

        // The name is written before addPreferencesFromResource, so the name field can start with
        // the stored account name.
        if (this.account != null) {
            manager.getSharedPreferences()
                    .edit()
                    .putString(KEY_PREF_ACCOUNT_NAME, account.getName())
                    .apply();
        }
        addPreferencesFromResource(R.xml.docs_account_preferences);
        // The fragment instance, including userInfo, is kept across configuration changes of the
        // activity.
        setRetainInstance(true);

        // Registers this fragment's @Subscribe methods for user profile results and task failures.
        scopedBus.register(this);

        // True only when a sync client exists and its server account is this account. Viewing an
        // account other than the signed-in one gives false.
        final boolean clientInitialized = SyncClientManager.isInitialized() && (accountId.equals(SyncClientManager.getClient().getServerAccountId()));

        // Set the details of the "Sync Settings" action based on whether this account currently has an
        // initialized SyncClient or not.
        final Preference syncSettingsPreference = findPreference(PREF_SYNC_SETTINGS);
        if (clientInitialized) {
            // Sets this account's URI as the data of the intent declared for the sync entry in the
            // XML.
            final Uri syncSettingsAction = ActionUri.buildAccountUri(accountId);
            syncSettingsPreference.getIntent().setData(syncSettingsAction);
        } else {
            // Not-yet-initialized account, we can't use Sync Settings here
            syncSettingsPreference.setIntent(null);
            // Without a client for this account, both the intent and the entry are turned off, so
            // tapping does nothing.
            syncSettingsPreference.setEnabled(false);
        }

        if (userInfo == null) {
            //get user profile only for the current signed in account
            if (clientInitialized && SyncClientManager.isInitialized(accountId)) {
                // The profile is requested only for the signed-in account. The quota error string
                // id is passed so the same message can be used on failure.
                GetCurrentUserProfileTask.getUserProfile(R.string.error_failed_to_get_quota, accountId, false);
            } else {
                // No client means no quota can be fetched, so the storage row shows the failure
                // text right away.
                Preference deviceStoragePreference = findPreference(KEY_PREF_STORAGE);
                deviceStoragePreference.setSummary(R.string.error_failed_to_get_quota);
            }
        } else {
            onUserProfileRetrieved(userInfo);
        }

        //disable notification option if push notifications setting is not provided or push notification registration Failed
        Preference notificationPreference = findPreference(KEY_PREF_NOTIFICATION);
        // A value of 0 means there is no status message, so the entry is enabled and told which
        // account it is for. Any other value is a string id, shown as the reason the entry is
        // disabled.
        int messageId = CloudMessaging.getCurrentStateStatusMessage(clientInitialized);
        if (messageId == 0) {
            notificationPreference.setEnabled(true);
            notificationPreference.getIntent().putExtra("osn.intent.preference.account.id", accountId);
        } else {
            notificationPreference.setEnabled(false);
            notificationPreference.setSummary(messageId);
        }
    }

    @Subscribe
    public void onUserProfileRetrieved(UserInfo userInfo) {
        // Cached so onCreate can show it without asking the server again.
        this.userInfo = userInfo;
        Activity context = getActivity();
        Preference deviceStoragePreference = findPreference(KEY_PREF_STORAGE);
        long usedStorage = userInfo.getQuotaUsed();
        long totalStorage = userInfo.getQuota();
        // Both byte counts are formatted by FormatUtil and placed into the storage summary string
        // as used and total.
        deviceStoragePreference.setSummary(getString(R.string.settings_summary_storage, FormatUtil.formatBytes(context, usedStorage), FormatUtil.formatBytes(context, totalStorage)));
        // Shows the login name as the username summary. onResume later sets this row from the
        // profile's username, so whichever runs last decides the text.
        findPreference(KEY_PREF_ACCOUNT_USERNAME).setSummary(userInfo.getLoginName());
    }

    @Subscribe
    public void onSyncAsyncTaskFailure(SyncAsyncTaskFailure result) {
        // A server-not-initialized failure only means the quota is unavailable, so it is shown
        // inline. Any other failure becomes a toast.
        if (result.cause instanceof ServerNotInitializedException) {
            Preference deviceStoragePreference = findPreference(KEY_PREF_STORAGE);
            deviceStoragePreference.setSummary(R.string.error_failed_to_get_quota);
        } else {
            result.showToast(getActivity());
        }
    }

    /* [Start] PreferenceFragment overrides methods */

    @Override
    public void onResume() {
        super.onResume();

        // Re-read on every resume so the summaries match the stored profile. A missing profile
        // shows a toast and finishes the activity, and the return stops the code below from using
        // a null account.
        this.account = AccountProvider.INSTANCE.getConnectionProfile(this.getActivity().getContentResolver(), accountId);
        if (this.account == null) {
            Toast.makeText(this.getActivity(), R.string.error_account_not_found, Toast.LENGTH_LONG).show();
            getActivity().finish();
            return;
        }

        String name = AppSettingsFragment.getAccountName(this.account);
        accountNamePref = (EditTextPreference) findPreference(KEY_PREF_ACCOUNT_NAME);
        accountNamePref.setSummary(name);

        findPreference(KEY_PREF_ACCOUNT_USERNAME).setSummary(this.account.getUsername());
        findPreference(KEY_PREF_ACCOUNT_SERVER).setSummary(this.account.getDOCSConnectionUri());
        findPreference(KEY_PREF_DEVICE_NAME).setSummary(this.account.getDeviceName());
        // The sync summary is computed from the freshly loaded profile each time the fragment
        // resumes.
        findPreference(PREF_SYNC_SETTINGS).setSummary(SyncSettingsFragment.getSyncSettingsSummary(getActivity(), this.account));

        // Set up a listener whenever a key changes
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        // Called on every resume; the category lookup returns null once it has been removed, which
        // makes later calls do nothing.
        updateDebuggingOAuthSettings();
    }

    /**
     * The OAuth category stays only for non-basic accounts when the advanced show-token-expiry
     * preference is on. Otherwise it is removed from the device info screen.
     */
    private void updateDebuggingOAuthSettings() {
        boolean isBasic = account.isBasic();
        boolean showTokenExpiryInAccountDetails = ((BasePreferencesCache) ApplicationPreferencesCache.instanceOf()).getBoolean(ApplicationPreference.ADVANCED_PREFERENCE_SHOW_TOKEN_EXPIRY_IN_ACCOUNT_DETAILS);

        PreferenceCategory oauthSettingCategory = (PreferenceCategory) findPreference("oauth_settings");

        if (oauthSettingCategory != null) {
            if (isBasic || !showTokenExpiryInAccountDetails) {
                PreferenceScreen deviceInfoScreen = (PreferenceScreen) findPreference("deviceInfoPrefScreen");
                deviceInfoScreen.removePreference(oauthSettingCategory);
            } else {
                Preference accessTokenRefreshPreference = findPreference("access_token_refresh");
                Preference accessTokenInvalidPreference = findPreference("access_token_invalid");
                Preference refreshTokenInvalidPreference = findPreference("refresh_token_invalid");
                long accessTokenExpiryInSeconds = account.getAccessTokenRefreshTime();
                SimpleDateFormat formatter = new SimpleDateFormat("M/dd/yyyy, h:mm a");
                // The refresh time is stored in seconds, while SimpleDateFormat expects
                // milliseconds, so it is multiplied by 1000; for example 90 becomes 90000 ms.
                accessTokenRefreshPreference.setSummary(formatter.format(accessTokenExpiryInSeconds * 1000L));
                if (accessTokenInvalidPreference != null) {
                    // The invalid-access-token row stays only while the stored token equals the
                    // invalid marker. Otherwise it is removed, and later lookups return null, so
                    // the check is skipped.
                    if (StringUtils.equals(account.getDocsToken(), OauthAuthenticationHandler.INVALID_TOKEN_VALUE)) {
                        accessTokenInvalidPreference.setSummary(OauthAuthenticationHandler.INVALID_TOKEN_VALUE);
                    } else {
                        oauthSettingCategory.removePreference(accessTokenInvalidPreference);
                    }
                }
                if (refreshTokenInvalidPreference != null) {
                    // The same rule applies to the refresh token row, keyed on the refresh id.
                    if (StringUtils.equals(account.getAccessTokenRefreshId(), OauthAuthenticationHandler.INVALID_TOKEN_VALUE)) {
                        refreshTokenInvalidPreference.setSummary(OauthAuthenticationHandler.INVALID_TOKEN_VALUE);
                    } else {
                        oauthSettingCategory.removePreference(refreshTokenInvalidPreference);
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        // Unregistering here pairs with the registration in onResume, so changes made while paused
        // do not rename the account.
        super.onPause();
        // unregister the listener whenever a key changes
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.docs_account_settings_menu, menu);
        // We do not allow deleting the last accessed account.
        final boolean isLastAccessedAccount = ServerAccountManager.isLastAccessedAccountId(accountId);
        // The delete item is hidden for the last accessed account. AccountSettingsActivity handles
        // the click when the item is shown.
        menu.findItem(R.id.athena_id_action_delete).setVisible(!isLastAccessedAccount);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        final String pref_account_name = KEY_PREF_ACCOUNT_NAME;
        // Only changes to the name key matter. A null or blank name is ignored, so the account is
        // never renamed to nothing.
        if (key.equals(pref_account_name)) {
            final String name = sharedPreferences.getString(pref_account_name, null);

            if (StringUtils.isNotBlank(name)) {
                renameAccount(name);
            }
        }
    }

    protected void renameAccount(String accountName) {
        // update the 'last_accessed_account' reference so removing the ProfileName from the preferences won't clear the last_accessed_account
        this.account.setName(accountName);
        // The in-memory profile and the field's text and summary are updated before anything is
        // saved.
        this.accountNamePref.setText(this.account.getName());
        this.accountNamePref.setSummary(this.account.getName());
        // Read before the provider update, so the same value can be written back right after it.
        String lastAccessedAccount = ServerAccountManager.getLastAccessedAccountId();
        try {
            // Any failure is only printed and not rethrown, so the session, file sync and current
            // profile updates still run even if the provider kept the old name.
            AccountProvider.INSTANCE.insertOrUpdate(this.getActivity().getContentResolver(), this.account);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Context context = ContentApplication.appCtx();
        PreferenceKeys.getSessionPreferences(context).edit()
                .putString("pref_last_accessed_account", lastAccessedAccount)
                .apply();
        // The cached last-accessed name changes only when this account is the last accessed one.
        if (StringUtils.equals(accountId, lastAccessedAccount)) {
            PreferenceKeys.getSessionPreferences(context).edit()
                    .putString("pref_last_accessed_account_name", this.account.getName())
                    .apply();
        }

        // Passes the raw new name, which was already checked to be non-blank by the caller.
        FileSyncService.renameFileSyncAccount(this.getActivity(), accountId, accountName);

        ConnectionProfile currentAccount = CloudDocumentsApplication.getCurrentAccountProfile();
        // If this account is the one currently open, its in-memory profile gets the new name and
        // the files provider is notified of the change.
        if (account.equals(currentAccount)) {
            currentAccount.setName(accountName);
            FilesProvider.notifyChange(getActivity());
        }
    }


}
