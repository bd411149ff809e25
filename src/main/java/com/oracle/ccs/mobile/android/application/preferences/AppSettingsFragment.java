/*
 * Builds the main settings screen from the main_settings_preferences resource and wires up its
 * items: passcode enable, change and delay, video subtitles, logout, notifications, clear cache,
 * and a list of accounts rebuilt on each resume. onCreate looks up every item it uses and
 * registers both this fragment and a CacheEventsHandler on scopedBus. Cache sizing and clearing
 * run as Runnables through BusProvider.executeForEvent, and the handler copies each finished
 * runnable's summary into cachePref. While resumed, the fragment listens to session
 * SharedPreferences to keep the passcode rows current, and clicks on keyed items are dispatched by
 * key in onPreferenceClick.
 */
package com.oracle.ccs.mobile.android.application.preferences;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.Menu;
import android.view.MenuInflater;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.oracle.ccs.documents.android.BasePreferenceFragment;
import com.oracle.ccs.documents.android.ContentApplication;
import com.oracle.ccs.documents.android.application.AccountDeletedEvent;
import com.oracle.ccs.documents.android.application.ActionUri;
import com.oracle.ccs.documents.android.application.ChangePasscodeActivity;
import com.oracle.ccs.documents.android.application.PreferenceKeys;
import com.oracle.ccs.documents.android.async.AbstractThumbnailDownloader;
import com.oracle.ccs.documents.android.async.BusProvider;
import com.oracle.ccs.documents.android.download.TempDownloadCache;
import com.oracle.ccs.documents.android.image.ThumbnailDownloader;
import com.oracle.ccs.documents.android.item.ItemListManagersAdministrator;
import com.oracle.ccs.documents.android.offline.OfflineFileUtil;
import com.oracle.ccs.documents.android.preview.document.bitmap.general.PreviewRequestHandlerImpl;
import com.oracle.ccs.documents.android.session.SecurityManager;
import com.oracle.ccs.documents.android.session.ServerAccountManager;
import com.oracle.ccs.documents.android.session.oauth2.OAuthAuthenticationType;
import com.oracle.ccs.mobile.android.application.AddAccountActivity;
import com.oracle.ccs.mobile.android.application.GeneralIntentGenerator;
import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.application.OSNIntentGenerator;
import com.oracle.ccs.mobile.android.application.authentication.ConnectionProfile;
import com.oracle.ccs.mobile.android.application.cache.ApplicationPreferencesCache;
import com.oracle.ccs.mobile.android.application.cache.BasePreferencesCache;
import com.oracle.ccs.mobile.android.application.fcm.CloudMessaging;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.ccs.mobile.util.FormatUtil;
import com.oracle.webcenter.cloud.documents.android.R;
import com.oracle.webcenter.cloud.documents.android.contentprovider.accounts.AccountProvider;
import com.squareup.otto.Subscribe;

import java.util.List;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;

/**
 * Acts as its own listener for session preference changes and for clicks on the passcode,
 * subtitles and logout items; other items use intents or their own listeners.
 */
public final class AppSettingsFragment extends BasePreferenceFragment implements
                                                             SharedPreferences.OnSharedPreferenceChangeListener,
                                                                     Preference.OnPreferenceClickListener {

    /**
     * Kept as a field so displayAccounts can take it out of the account category and put it back
     * only while the account limit has not been reached.
     */
    private Preference addAccountPref;
    private ListPreference m_logoutTimeoutPreference = null;
    private Preference m_membersPreference = null;

    static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());
    private CheckBoxPreference passcodeEnablePref ;
    private Preference oAuthPreference ;
    private Preference passcodeChangePref ;
    private ListPreference passcodeDelayPref ;
    /**
     * Clear-cache item whose summary shows the total cached size; it is assigned in
     * configureClearCachePreferences before the first stats job is started, because
     * CacheEventsHandler writes into it.
     */
    private Preference cachePref ;
    private CheckBoxPreference videoSubtitlesPref;

    /**
     * These keys must match the keys in main_settings_preferences, since the findPreference
     * results for them are used without null checks.
     */
    private static final String KEY_PREF_ADD_ACCOUNT = "pref_add_account";

    private static final String KEY_PREF_PASSCODE_CHANGE =
            "pref_key_passcode_change" ;
    public static final String KEY_PREF_PASSCODE_ENABLE =
            "pref_key_passcode_enable" ;
    private static final String KEY_PREF_LOG_OUT =
            "pref_key_logout" ;

    private static final String KEY_PREF_NOTIFICATION = "pref_notification";
    private static final String KEY_PREF_ACCOUNT_CATEGORY = "pref_account_category";
    private static final String KEY_PREF_VIDEO_SUBTITLES =
            "pref_key_video_subtitles_enable" ;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        scopedBus.register(this);

        // The manager must point at this named private preferences file before the resource is
        // inflated, so the inflated items read and persist their values there rather than in the
        // default file.
        final PreferenceManager manager = getPreferenceManager();
        manager.setSharedPreferencesName("com.oracle.content.mobile.android");
        manager.setSharedPreferencesMode(Context.MODE_PRIVATE);

        addPreferencesFromResource(R.xml.main_settings_preferences);
        passcodeEnablePref =
                (CheckBoxPreference)findPreference(KEY_PREF_PASSCODE_ENABLE);
        passcodeChangePref =
                findPreference(KEY_PREF_PASSCODE_CHANGE);
        passcodeDelayPref =
                (ListPreference)findPreference(
                        "pref_key_passcode_delay_in_mins");
        // The summary shows the label of the selected delay entry, not its stored value.
        passcodeDelayPref.setSummary(passcodeDelayPref.getEntry());

        passcodeChangePref.setOnPreferenceClickListener(this);
        passcodeEnablePref.setOnPreferenceClickListener(this);

        videoSubtitlesPref = (CheckBoxPreference) findPreference(KEY_PREF_VIDEO_SUBTITLES);
        // The checkbox state comes from ApplicationPreferencesCache, not from its own persisted
        // value, and the click handler writes the new state back to that cache.
        videoSubtitlesPref.setChecked(ApplicationPreferencesCache.instanceOf().getBoolean(ApplicationPreference.OSN_PREFERENCE_VIDEO_SUBTITLES));
        videoSubtitlesPref.setOnPreferenceClickListener(this);
        findPreference(KEY_PREF_LOG_OUT).setOnPreferenceClickListener(this);

        Preference notifPreference = findPreference(KEY_PREF_NOTIFICATION);
        // When the device cannot receive cloud messages, the notification item is disabled and its
        // summary explains the current messaging state instead.
        if (!CloudMessaging.isDeviceReady()) {
            notifPreference.setEnabled(false);
            notifPreference.setSummary(CloudMessaging.getCurrentStateStatusMessage( true ));
        } else {
            notifPreference.setEnabled(true);
        }

        addAccountPref =  findPreference(KEY_PREF_ADD_ACCOUNT);
        // The add-account item has no click listener; it opens AddAccountActivity through this
        // intent.
        addAccountPref.setIntent(new Intent(getActivity(), AddAccountActivity.class));

        // Both calls depend on the fields assigned above, so they must come after the lookups.
        updateUIForPasscode() ;
        configureClearCachePreferences();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.docs_settings_menu, menu);
    }

    /**
     * Adds the byte sizes of offline downloads, the temp download cache, and the thumbnail and
     * preview disk caches, then formats the total into the usage string. It is static so the
     * background runnables can call it with only an application context.
     */
    private static String getOfflineSizeSummary(final Context context) {

        final long totalSize = OfflineFileUtil.getDownloadedFilesSize(context)
                + TempDownloadCache.getInstance().size()
                + ThumbnailDownloader.getDiskCacheSingleton().getSize()
                + PreviewRequestHandlerImpl.getDiskCache().getSize();

        return context.getString(R.string.using_size_of_data_storage, FormatUtil.formatBytes(context, totalSize));
    }

    /**
     * A non-static inner class so it can reach cachePref. The posted event is the finished
     * runnable itself, and each handler just reads that runnable's summary.
     */
    private class CacheEventsHandler {
        @Subscribe
        public void onCacheStats(final GetCacheStatsRunnable event) {
            cachePref.setSummary(event.getSummary());
        }

        @Subscribe
        public void onCacheCleared(final ClearCacheRunnable event) {
            cachePref.setSummary(event.getSummary());
        }

    }

    /**
     * Holds the application context, so the job keeps no reference to the activity. The summary
     * stays empty until run has finished.
     */
    private static class GetCacheStatsRunnable implements Runnable {

        private String cacheStatsSummary = "";
        private final Context context;

        private GetCacheStatsRunnable(final Context context) {
            this.context = context.getApplicationContext();
        }

        @Override
        public void run() {
            cacheStatsSummary = getOfflineSizeSummary(context);
        }

        private String getSummary() {
            return cacheStatsSummary;
        }
    }

    /**
     * Casts the application context to ContentApplication to reach its item cache.
     */
    private static class ClearCacheRunnable implements Runnable {

        private final ContentApplication context;
        private String cacheStatsSummary = "";

        private ClearCacheRunnable(final Context context) {
            this.context = (ContentApplication) context.getApplicationContext();
        }

        @Override
        public void run() {
            // Clears the temp, thumbnail and preview caches and the item data, but not offline
            // downloads. The recomputed summary therefore still counts the offline files: with 5
            // MB offline and 20 MB cached, it reports about 5 MB afterwards.
            TempDownloadCache.clearCache();
            ThumbnailDownloader.getDiskCacheSingleton().clearCache();
            PreviewRequestHandlerImpl.getDiskCache().clearCache();
            AbstractThumbnailDownloader.clearAllCaches();
            context.getItemCache().evictAll();
            ItemListManagersAdministrator.release();
            // The size is recomputed after clearing, so the event carries the post-clear usage.
            cacheStatsSummary = getOfflineSizeSummary(context);
        }

        private String getSummary() {
            return cacheStatsSummary;
        }
    }

    private void configureClearCachePreferences() {
        final Context context = getActivity();
        // The handler is registered before either job can post, so the first stats result has a
        // subscriber.
        scopedBus.register(new CacheEventsHandler());
        final Preference clearCachePreference = findPreference("pref_clear_cache");
        // The item only triggers an action, so nothing is stored under its key.
        clearCachePreference.setPersistent(false);
        clearCachePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                // Nothing is cleared until the user confirms. The positive button hands the
                // clearing to the bus executor and then invalidates every item list from the click
                // callback.
                new AlertDialog.Builder(context)
                .setTitle(R.string.settings_clear_cache_dialog_title)
                .setMessage(R.string.settings_clear_cache_dialog_message)
                .setPositiveButton(R.string.button_settings_clear_cache_confirmation_dialog_clear, (dialog, which) -> {
                    final Runnable clearDiskCacheJob = new ClearCacheRunnable(context);
                    BusProvider.executeForEvent(clearDiskCacheJob);
                    ItemListManagersAdministrator.invalidateAllItemLists();
                })
                .setNegativeButton(R.string.button_cancel, null)
                .show();
                return true;
            }

        });
        cachePref = clearCachePreference;
        // The first size estimate is computed off the click path when the screen is created; its
        // result arrives through CacheEventsHandler.
        final Runnable cacheStatsJob = new GetCacheStatsRunnable(context);
        BusProvider.executeForEvent(cacheStatsJob);
    }

    /**
     * SecurityManager decides the checkbox state. The change and delay rows are enabled only while
     * a passcode is set, which also resets a checkbox that the user toggled when the passcode flow
     * did not complete.
     */
    private void updateUIForPasscode() {
        SecurityManager securityManager = SecurityManager.instance() ;
        boolean enabled = securityManager.isPasscodeProtected() ;
        passcodeEnablePref.setChecked(enabled);
        passcodeChangePref.setEnabled(enabled);
        passcodeDelayPref.setEnabled(enabled);
        passcodeDelayPref.setSummary(passcodeDelayPref.getEntry());
    }

    /**
     * Rebuilds the account rows when an account is removed; this fragment gets the event because
     * onCreate registered it on scopedBus.
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void onAccountDeleted(AccountDeletedEvent event) {
        displayAccounts();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The listener is attached only while resumed, so the refresh calls below pick up any
        // changes made while the screen was paused.
        PreferenceKeys.getSessionPreferences(getActivity())
                      .registerOnSharedPreferenceChangeListener(this);

        updateUIForPasscode() ;
        displayAccounts();
    }

    @Override
    public void onPause() {
        super.onPause();
        PreferenceKeys.getSessionPreferences(getActivity())
                      .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        // Other keys are ignored. A change to the stored passcode hash re-reads the whole passcode
        // state.
        if (key.equals("pref_key_passcode_delay_in_mins")) {
            passcodeDelayPref.setSummary(passcodeDelayPref.getEntry());
        }
        else if (key.equals("pref_key_passcode_hash")) {
            updateUIForPasscode() ;
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Items without a key, such as the add-account item, fall through to default handling.
        if (!preference.hasKey())
            return false ;
        String key = preference.getKey() ;
        switch (key) {
            case KEY_PREF_PASSCODE_ENABLE:
                //
                // If we're currently passcode protected, we'll indicate
                // to the activity that we want to disable it, otherwise,
                // indicate that we want to set a passcode.
                //
                if (SecurityManager.instance().isPasscodeProtected())
                    invokeChangePasscodeDialog(ChangePasscodeActivity.Mode.DISABLE_PASSCODE) ;
                else
                    invokeChangePasscodeDialog(ChangePasscodeActivity.Mode.SET_PASSCODE);
                return true ;

            case KEY_PREF_PASSCODE_CHANGE:
                invokeChangePasscodeDialog(ChangePasscodeActivity.Mode.CHANGE_PASSCODE);
                return true ;

            // The checkbox has already toggled itself before the click listener runs, so isChecked
            // gives the new state to store.
            case KEY_PREF_VIDEO_SUBTITLES:
                ApplicationPreferencesCache.instanceOf().put(ApplicationPreference.OSN_PREFERENCE_VIDEO_SUBTITLES, videoSubtitlesPref.isChecked());
                return true ;

            case KEY_PREF_LOG_OUT:
                // Sign-out is handed to ServerAccountManager with the hosting activity.
                ServerAccountManager.signout(getActivity());
                return true ;

            default:
                return false;
        }
    }

    private void invokeChangePasscodeDialog
    (
        ChangePasscodeActivity.Mode mode
    )
    {
        // The mode tells ChangePasscodeActivity which flow to run. Its outcome reaches this screen
        // through the passcode hash change or the refresh in onResume.
        Intent intent =
                OSNIntentGenerator.buildIntentForChangePasscode(mode);
        ((FragmentActivity)getActivity()).startActivity(intent);
    }

    private void displayAccounts() {
        Activity activity = getActivity();

        PreferenceManager manager = getPreferenceManager();
        PreferenceCategory preferenceCategory = (PreferenceCategory)(findPreference(KEY_PREF_ACCOUNT_CATEGORY));
        // Remove all previously added account items from Settings Fragment.
        int i = 0;
        // i advances only when nothing was removed, because a removal shifts the next item into
        // index i. For [A screen, B, C screen], A is removed, B moves to 0 and is kept, then C is
        // removed. Only PreferenceScreen rows, which are the account rows, are removed.
        while (i < preferenceCategory.getPreferenceCount()) {
            Preference preference = preferenceCategory.getPreference(i);

            if (preference instanceof PreferenceScreen) {
                preferenceCategory.removePreference(preference);
            } else {
                i++;
            }
        }

        // The last accessed account marks the default row; if there is none, the first stored
        // account is used.
        ConnectionProfile defaultProfile = ServerAccountManager.getLastAccessedAccount();
        if (defaultProfile == null) {
            // Use the first account in case we don't have a last accessed one.
            s_logger.warning("[account]last accessed account is null, default to first account");
            defaultProfile = AccountProvider.INSTANCE.getFirstAccount(GlobalContext.getContext().getContentResolver());
        }
        List<ConnectionProfile> accounts = AccountProvider.INSTANCE.getAccounts(getActivity().getContentResolver());
        for (ConnectionProfile account : accounts) {
            PreferenceScreen screen = manager.createPreferenceScreen(activity);
            screen.setOrder(1);
            screen.setTitle(getAccountName(account));
            screen.setSummary(account.getPrettyConnectionUri());

            // Mark the default account with its own widget layout.
            if (account.getId() == defaultProfile.getId()) {
                screen.setWidgetLayoutResource(R.layout.account_preference_row_widget);
            }

            // setData as account intent.
            Uri uri = ActionUri.buildAccountUri(account.getDOCSAccountId());
            Intent accountIntent = GeneralIntentGenerator.buildIntentForAccountSettings(activity);
            accountIntent.setData(uri);
            screen.setIntent(accountIntent);

            preferenceCategory.addPreference(screen);
        }

        // The add-account item is removed and added back only while fewer accounts exist than the
        // max_accounts resource allows. With a limit of 3 and 3 accounts, it stays hidden.
        int maxAccounts = getResources().getInteger(R.integer.max_accounts);
        preferenceCategory.removePreference(addAccountPref);
        if (accounts.size() < maxAccounts) {
            preferenceCategory.addPreference(addAccountPref);
        }
    }

    /**
     * Returns the account name unchanged unless the advanced preference for showing server and
     * auth type is on. If it is on, it appends " (IC" for INTERNAL_COMPUTE servers, and otherwise
     * " (ECv1" for a blank refresh token URL or " (ECv2". It then adds " : " and the OAuth type
     * name, or "unknown" when the type is null.
     */
    public static String getAccountName(ConnectionProfile account) {
        String accountName;
        boolean showServerTypeAndAuthType;
        String authenticationType = "";

        BasePreferencesCache cache = ApplicationPreferencesCache.instanceOf();
        showServerTypeAndAuthType =
                cache.getBoolean(ApplicationPreference.ADVANCED_PREFERENCE_DISPLAY_SERVER_TYPE_AND_AUTH_TYPE);

        accountName = account.getName();
        OAuthAuthenticationType oAuthAuthenticationType = account.getOAuthAuthenticationType();
        if (showServerTypeAndAuthType) {

            if (account.getServerType() == ConnectionProfile.ServerType.INTERNAL_COMPUTE) {
                authenticationType = " (IC";
            } else {
                if (StringUtils.stripToNull(account.getRefreshTokenURL()) == null) {
                    authenticationType = " (ECv1";
                } else {
                    authenticationType = " (ECv2";
                }
            }
            authenticationType += " : " + (oAuthAuthenticationType == null ? "unknown" : oAuthAuthenticationType.name());
            accountName += authenticationType;
        }
        return accountName;
    }

    /**
     * Narrows ApplicationPreferenceChangeListener to the logout-timeout key. For any other key,
     * onPreferenceChange accepts the value without updating the summary or the cache.
     */
    private static final class LogoutTimoutChangeListener
        extends ApplicationPreferenceChangeListener
    {
        @Override
        protected boolean isPreferenceKeyValid
        (
            String strPreferenceKey
        )
        {
            boolean bIsValid = false ;
            if (ApplicationPreference.OSN_PREFERENCE_LOGOUT_TIMEOUT.getId().equals(strPreferenceKey))
            {
                bIsValid = true ;
            }

            return bIsValid ;
        }

        /**
         * Keeps the base behaviour, which sets a ListPreference summary to the label of the chosen
         * entry.
         */
        @Override
        public void changePreference
        (
            Preference preference,
            Object     newValue
        )
        {
            // Call back to our super to update the summary text.
            super.changePreference(preference, newValue);
        }
    }
}
