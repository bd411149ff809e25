/*
 * Checks the two preference caches under Robolectric. ApplicationPreferencesCache reads the
 * default SharedPreferences, giving defaults for unset keys, and put overrides a value in memory.
 * AccountPreferencesCache is obtained per account name and number, is backed by that account's own
 * file and holds an entry for every AccountPreference. setUp hands the application to
 * GlobalContext and empties the shared app cache, so values from one test don't reach the next.
 */
package com.oracle.ccs.mobile.android.application.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;

import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.application.preferences.AccountPreference;
import com.oracle.ccs.mobile.android.application.preferences.ApplicationPreference;

import java.util.EnumSet;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The settings the app reads through the preference caches: app-wide values from the default
 * SharedPreferences with their defaults, and each account's push settings from its own file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class PreferencesCacheTest {

    @Before
    public void setUp() {
        // Runs before every cache call; clearCache is needed because instanceOf returns the same
        // cache to every test.
        GlobalContext.setContext(RuntimeEnvironment.getApplication());
        ApplicationPreferencesCache.instanceOf().clearCache();
    }

    @Test
    public void applicationPreferencesReadStoredValuesElseDefaults() {
        final ApplicationPreferencesCache cache = ApplicationPreferencesCache.instanceOf();
        assertTrue(cache.getBoolean(ApplicationPreference.OSN_PREFERENCE_NOTIFICATIONS_ENABLED));
        assertFalse(cache.getBoolean(ApplicationPreference.ADVANCED_PREFERENCE_WEBVIEW_DEBUG));
        // The default timeout is in milliseconds: 30 * 60 * 1000 = 1,800,000, i.e. thirty minutes.
        assertEquals(30 * 60 * 1000L, cache.getLong(ApplicationPreference.OSN_PREFERENCE_LOGOUT_TIMEOUT));

        // The timeout is committed as a String; getLong must turn "3600000" into 3,600,000 ms, one
        // hour.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(ApplicationPreference.ADVANCED_PREFERENCE_WEBVIEW_DEBUG.getId(), true)
                .putString(ApplicationPreference.OSN_PREFERENCE_LOGOUT_TIMEOUT.getId(), "3600000")
                .commit();
        // rebuildCache reloads from the file after the commit, and the assertions below read the
        // reloaded values.
        cache.rebuildCache();
        assertTrue(cache.getBoolean(ApplicationPreference.ADVANCED_PREFERENCE_WEBVIEW_DEBUG));
        assertEquals(3600000L, cache.getLong(ApplicationPreference.OSN_PREFERENCE_LOGOUT_TIMEOUT));

        // a change made on a settings screen is put into the cache and read from there
        cache.put(ApplicationPreference.ADVANCED_PREFERENCE_WEBVIEW_DEBUG, Boolean.FALSE);
        assertFalse(cache.getBoolean(ApplicationPreference.ADVANCED_PREFERENCE_WEBVIEW_DEBUG));
        // findTypeById must return the very enum constant whose key it is given.
        assertSame(ApplicationPreference.OSN_PREFERENCE_VIDEO_SUBTITLES,
                ApplicationPreference.findTypeById(ApplicationPreference.OSN_PREFERENCE_VIDEO_SUBTITLES.getId()));
    }

    @Test
    public void accountPreferencesAreReadFromEachAccountsFile() {
        // Only the file of account "hive-a" gets the posts setting; both accounts use number 5, so
        // the name alone keeps their files apart.
        AccountPreference.getSharedPreferences("hive-a", 5).edit()
                .putBoolean(AccountPreference.OSN_PREFERENCE_NOTIFICATION_POSTS.getId(), true).commit();

        final AccountPreferencesCache accountA = AccountPreferencesCache.getPreferences("hive-a", 5);
        final AccountPreferencesCache accountB = AccountPreferencesCache.getPreferences("hive-b", 5);

        assertTrue(accountA.getBoolean(AccountPreference.OSN_PREFERENCE_NOTIFICATION_POSTS));
        // "hive-b" falls back to defaults: posts notifications off, FYI-flag notifications on.
        assertFalse(accountB.getBoolean(AccountPreference.OSN_PREFERENCE_NOTIFICATION_POSTS));
        assertTrue(accountB.getBoolean(AccountPreference.OSN_PREFERENCE_NOTIFICATION_FLAGS_FYI));
        // the device registration sends one notification group per preference in the cache
        assertEquals(EnumSet.allOf(AccountPreference.class), new HashSet<>(accountB.keySet()));
    }
}
