/*
 * Shows and edits one account's automatic sync settings: the network mode, the sync frequency, the
 * last sync status and the offline storage used. onCreate loads the preference XML and finds the
 * preferences. onResume loads the account's ConnectionProfile, fills the screen from
 * FileSyncService and the profile, and starts listening for shared-preference changes; onPause
 * stops listening. onSharedPreferenceChanged writes the network choice to the profile and
 * FileSyncService, and writes a frequency choice to FileSyncService. The static
 * getSyncSettingsSummary turns the same state into one line of text.
 */
package com.oracle.ccs.documents.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.oracle.ccs.documents.android.offline.OfflineFileUtil;
import com.oracle.ccs.documents.android.sync.service.FileSyncService;
import com.oracle.ccs.mobile.android.application.authentication.ConnectionProfile;
import com.oracle.ccs.mobile.android.util.DateUtil;
import com.oracle.ccs.mobile.util.FormatUtil;
import com.oracle.webcenter.cloud.documents.android.R;
import com.oracle.webcenter.cloud.documents.android.contentprovider.accounts.AccountProvider;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public final class SyncSettingsFragment extends BasePreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener
{
    /**
     * This ListPreference holds one of the three SYNC_AUTO_* values below.
     */
    public static final String KEY_PREF_SYNC_AUTO_UI_SELECTION = "key_pref_sync_auto";

    public static final String SYNC_AUTO_ALL_NETWORKS = "ALL_NETWORKS";
    public static final String SYNC_AUTO_NEVER = "NEVER";
    public static final String SYNC_AUTO_WIFI = "WIFI";

    /**
     * Its values are strings of seconds; "86400", one day, is the default used below.
     */
    public static final String SYNC_FREQ_PREF = "key_pref_sync_freq";

    private static final String SYNC_STATUS_PREF = "key_pref_sync_status";
    private static final String SYNC_STORAGE_SIZE_USED_PREF = "key_pref_sync_sized_used";

    private static final String CATEGORY_SYNC = "key_category_sync";

    private String accountId;

    private ConnectionProfile serverAccount;

    private ListPreference autoSyncPref;

    private ListPreference syncFreqPref;

    private Preference syncStatusPref;

    /**
     * The account id goes in the arguments bundle, which Android keeps when it recreates the
     * fragment.
     */
    public static SyncSettingsFragment newInstance(String accountId)
    {
        SyncSettingsFragment frag = new SyncSettingsFragment();
        Bundle args = new Bundle(1);
        args.putString("oracle.wcc.intent.extra.ACCOUNT_ID", accountId);

        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.docs_sync_preferences);

        Bundle args = getArguments();
        accountId = args.getString("oracle.wcc.intent.extra.ACCOUNT_ID");
        autoSyncPref = (ListPreference) findPreference(KEY_PREF_SYNC_AUTO_UI_SELECTION);
        syncFreqPref = (ListPreference) findPreference(SYNC_FREQ_PREF);
        syncStatusPref = findPreference(SYNC_STATUS_PREF);

        Preference storageUsed = findPreference(SYNC_STORAGE_SIZE_USED_PREF);
        // The size is computed once here, so it changes only when the fragment is created again.
        long size = OfflineFileUtil.sizeOfflineFilesByAccount(getActivity(), accountId);
        storageUsed.setSummary(getString(R.string.settings_sync_size_used, FormatUtil.formatBytes(getActivity(), size)));
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The profile is reloaded on each resume, so status and the Wi-Fi flag reflect changes
        // made while the screen was hidden.
        serverAccount = AccountProvider.INSTANCE.getConnectionProfile(getActivity().getContentResolver(),
                accountId);

        // An unknown account closes the screen before updatePrefValues, which dereferences
        // serverAccount.
        if (serverAccount == null)
        {
            Toast.makeText(getActivity(), R.string.error_account_not_found, Toast.LENGTH_LONG).show();
            getActivity().finish();
            return;
        }

        // ListPreference.setValue persists its value, so filling values before registering the
        // listener keeps these writes out of onSharedPreferenceChanged.
        updatePrefValues();

        PreferenceScreen settingScreen = getPreferenceScreen();
        settingScreen.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        PreferenceScreen settingScreen = getPreferenceScreen();
        // Matches the registration in onResume, so edits are handled only while the screen is in
        // front.
        settingScreen.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    private void updatePrefValues()
    {
        boolean autoSync = FileSyncService.getSyncAutomatically(getActivity(), accountId);
        boolean autoSyncOnWifiOnly = serverAccount.isSyncOnWifiOnly();

        String autoSyncVal = SYNC_AUTO_NEVER;
        // Auto sync off gives NEVER whatever the Wi-Fi flag says; on with the Wi-Fi flag gives
        // WIFI; on without it gives ALL_NETWORKS.
        if (autoSync)
        {
            autoSyncVal = autoSyncOnWifiOnly ? SYNC_AUTO_WIFI : SYNC_AUTO_ALL_NETWORKS;
        }

        autoSyncPref.setValue(autoSyncVal);
        // getEntry returns the display title of the value just set.
        autoSyncPref.setSummary(autoSyncPref.getEntry());

        // Frequency can be changed only while auto sync is on.
        syncFreqPref.setEnabled(autoSync);
        String syncFreqValue = FileSyncService.getSyncFrequency(getActivity(), accountId);
        syncFreqPref.setValue(syncFreqValue);

        syncStatusPref.setSummary(getSyncStatusSummary());

    }

    private void updateAutoSync(String autoSyncVal)
    {
        boolean autoSync = true;
        // NEVER only switches auto sync off and leaves the profile's Wi-Fi flag as it was.
        if (autoSyncVal.equals(SYNC_AUTO_NEVER))
        {
            autoSync = false;
        }
        else
        {
            // Any value other than WIFI means all networks.
            boolean autoSyncOnWifiOnly = autoSyncVal.equals(SYNC_AUTO_WIFI);
            serverAccount.setSyncOnWifiOnly(autoSyncOnWifiOnly);

            try
            {
                AccountProvider.INSTANCE.insertOrUpdate(getActivity().getContentResolver(), serverAccount);
            }
            catch (RemoteException e)
            {
                // A failed save is only printed; auto sync is still switched on below.
                e.printStackTrace();
            }
        }

        FileSyncService.setSyncAutomatically(getActivity(), accountId, autoSync);
        syncFreqPref.setEnabled(autoSync);
    }

    private String getSyncStatusSummary()
    {
        long lastSyncTime = serverAccount.getLastSyncTime();
        long lastSuccessSyncTime = serverAccount.getLastSuccessFullSyncTime();
        String lastSyncErrMsg = serverAccount.getSyncMessage();

        // -1 marks a missing time: the "no last sync" text appears when no attempt was ever made,
        // or when there is neither an error message nor a success time.
        if (lastSyncTime == -1 || (StringUtils.isEmpty(lastSyncErrMsg) && lastSuccessSyncTime == -1))
        {
            return getString(R.string.settings_no_last_sync);
        }

        StringBuilder sb = new StringBuilder();

        // For example, a success time with an error message gives two lines, success then failure;
        // a success time alone gives one line; an error alone gives the failure line with
        // lastSyncTime.
        if (lastSuccessSyncTime != -1)
        {
            sb.append(getString(R.string.settings_last_sync_succ,
                    DateUtil.getShortDateTime(getActivity(), lastSuccessSyncTime)));
            if (!StringUtils.isEmpty(lastSyncErrMsg))
            {
                sb.append("\n");
            }
        }

        if (!StringUtils.isEmpty(lastSyncErrMsg))
        {
            sb.append(getString(R.string.settings_last_sync_fail,
                    DateUtil.getShortDateTime(getActivity(), lastSyncTime), lastSyncErrMsg));
        }

        return sb.toString();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
    {
        Preference p = findPreference(key);
        // Only list preferences are handled; changes to other keys are ignored.
        if (p instanceof ListPreference)
        {
            ListPreference listPref = (ListPreference) p;
            // The summary shows the selected entry's title.
            p.setSummary(listPref.getEntry());

            if (key.equals(KEY_PREF_SYNC_AUTO_UI_SELECTION))
            {
                updateAutoSync(prefs.getString(key, null));
            }
            else if (key.equals(SYNC_FREQ_PREF))
            {
                // "86400" is the fallback when the key has no stored value.
                String freq = prefs.getString(key, "86400");
                FileSyncService.setSyncFrequency(getActivity(), accountId, freq);
            }
        }
    }

    public static String getSyncSettingsSummary(final Context ctx, final ConnectionProfile serverAccount)
    {
        String accountId = serverAccount.getDOCSAccountId();
        boolean autoSync = FileSyncService.getSyncAutomatically(ctx, accountId);

        if (!autoSync)
        {
            return ctx.getString(R.string.settings_summary_sync_auto_disabled);
        }
        else
        {
            String prop = ctx.getString(serverAccount.isSyncOnWifiOnly() ? R.string.settings_summary_sync_auto_wifi
                    : R.string.settings_summary_sync_auto_all);

            String autoSyncEnabledProp = ctx.getString(R.string.settings_summary_sync_auto_enabled);

            String freq = FileSyncService.getSyncFrequency(ctx, accountId);

            // A missing frequency falls back to the daily value so the title lookup below has
            // something to match.
            if(freq == null)
            {
                FileSyncService.log(">>> Sync frequnecy setting is null, use default value of daily");
                freq = "86400";
            }

            List<String> syncFreqVals = Arrays.asList(ctx.getResources().getStringArray(
                    R.array.sync_freq_values));
            List<String> syncFreqTitles = Arrays.asList(ctx.getResources().getStringArray(
                    R.array.sync_freq_titles));

            // The two arrays are matched by position, so freq must be one of sync_freq_values;
            // otherwise indexOf returns -1 and get throws.
            String freqStr = syncFreqTitles.get(syncFreqVals.indexOf(freq));

            return ctx.getString(R.string.sync_settings_summary, autoSyncEnabledProp, prop, freqStr);
        }
    }

}
