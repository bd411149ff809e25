/*
 * Walks a signed-in user through three settings areas and checks that each change reaches the
 * state the app reads. In app settings, a click turns on video subtitles in
 * ApplicationPreferencesCache, and the notification preference is disabled. The first account row
 * leads through account settings to sync settings, where list values set automatic sync, Wi-Fi
 * only and frequency. From About, the login settings enable browser login; finally the Sign Out
 * row, once confirmed, goes through SignoutActivity to LoginActivity.
 */
package com.oracle.ccs.mobile.android.application.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;

import com.oracle.ccs.documents.android.AppHost;
import com.oracle.ccs.documents.android.SyncSettingsActivity;
import com.oracle.ccs.documents.android.account.AccountSettingsActivity;
import com.oracle.ccs.documents.android.application.ShellHost;
import com.oracle.ccs.documents.android.session.LoginActivity;
import com.oracle.ccs.documents.android.session.ServerAccountManager;
import com.oracle.ccs.documents.android.session.SignoutActivity;
import com.oracle.ccs.documents.android.session.oauth2.OAuthDevConfig;
import com.oracle.ccs.documents.android.sync.service.FileSyncService;
import com.oracle.ccs.mobile.android.application.cache.ApplicationPreferencesCache;
import com.oracle.webcenter.cloud.documents.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The app settings, the account's sync settings and the sign-in settings, as the user reaches them; its Sign Out row. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SettingsTest {

    /**
     * Kept in a field so stop can end the servers even when the test fails partway.
     */
    private AppHost.Session m_session;

    @After
    public void stop() {
        if (m_session != null) {
            m_session.servers.stop();
        }
    }

    @Test
    public void appSyncAndSignInSettingsTakeEffect() throws Exception {
        ShellHost.Foreground.watch();
        m_session = AppHost.startSignedIn("casey", "casey-pass-1");
        Activity settings = ShellHost.openFromDrawer(m_session.screen, R.id.nav_settings);
        ShellHost.click(settings, "pref_key_video_subtitles_enable");
        assertTrue(ApplicationPreferencesCache.instanceOf().getBoolean(ApplicationPreference.OSN_PREFERENCE_VIDEO_SUBTITLES));
        // push notifications need Google Play services, which the host lacks: their settings are offered disabled
        assertFalse(ShellHost.preferences(settings).findPreference("pref_notification").isEnabled());

        PreferenceCategory accounts = (PreferenceCategory) ShellHost.preferences(settings).findPreference("pref_account_category");
        Preference caseyRow = accounts.getPreference(0);
        assertEquals(m_session.servers.url().replace("http://", ""), String.valueOf(caseyRow.getSummary()).replace("http://", ""));
        caseyRow.performClick(ShellHost.preferences(settings).getPreferenceScreen());
        AccountSettingsActivity account = ShellHost.openNext(settings, AccountSettingsActivity.class);
        ShellHost.click(account, "sync_settings");
        SyncSettingsActivity sync = ShellHost.openNext(account, SyncSettingsActivity.class);
        // Read after the sync screen opens; the sync checks below look up settings by this id.
        String accountId = ServerAccountManager.getLastAccessedAccountId();
        ((ListPreference) ShellHost.preferences(sync).findPreference("key_pref_sync_auto")).setValue("WIFI");
        ((ListPreference) ShellHost.preferences(sync).findPreference("key_pref_sync_freq")).setValue("3600");
        // WIFI must count as automatic sync and mark the account Wi-Fi only, and the frequency is
        // kept as the string "3600".
        assertTrue(FileSyncService.getSyncAutomatically(sync, accountId));
        assertTrue(ServerAccountManager.getLastAccessedAccount().isSyncOnWifiOnly());
        assertEquals("3600", FileSyncService.getSyncFrequency(sync, accountId));
        ((ListPreference) ShellHost.preferences(sync).findPreference("key_pref_sync_auto")).setValue("NEVER");
        // NEVER turns automatic sync off again for the same account.
        assertFalse(FileSyncService.getSyncAutomatically(sync, accountId));

        Activity about = ShellHost.openFromDrawer(m_session.screen, R.id.nav_info);
        ShellHost.click(about, "pref_key_login_settings");
        AppCompatActivity login = ShellHost.openNext(about, LoginSettingsActivity.class);
        // The login settings are a support-library fragment in pref_container, so they are reached
        // through the support fragment manager rather than ShellHost.preferences.
        PreferenceFragmentCompat loginSettings = (PreferenceFragmentCompat) login.getSupportFragmentManager().findFragmentById(R.id.pref_container);
        loginSettings.findPreference(ApplicationPreference.ADVANCED_PREFERENCE_OAUTH2_LOGIN.getId()).performClick();
        assertTrue(OAuthDevConfig.isBrowserLoginEnabled());

        // the Sign Out row signs out as the menu item does, back to the sign-in
        ShellHost.Foreground.returnTo(settings);
        // The settings screen was brought back to the foreground just before, since About and
        // login settings were opened over it.
        ShellHost.click(settings, "pref_key_logout");
        ShellHost.confirm();
        // Sign-out first starts SignoutActivity, and that screen in turn starts LoginActivity.
        ShellHost.openNext(ShellHost.openNext(settings, SignoutActivity.class), LoginActivity.class);
    }
}
