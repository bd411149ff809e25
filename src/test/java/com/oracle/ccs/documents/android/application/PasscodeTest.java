/*
 * Signs in as casey, then turns the passcode on, changes it and turns it off through the settings.
 * The keypad screens are driven with ShellHost.typeOnKeypad. Between those steps
 * ShellHost.Foreground pauses and stops every screen as if the user left, and the main looper's
 * clock moves on. On each return the test checks whether a passcode prompt was started, which
 * depends on the delay set in the settings. It also starts the app from its launcher intent to see
 * the prompt come before the dashboard.
 */
package com.oracle.ccs.documents.android.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.widget.TextView;

import com.oracle.ccs.documents.android.AppHost;
import com.oracle.ccs.documents.android.dashboard.DashboardActivity;
import com.oracle.ccs.documents.android.session.PasscodePromptActivity;
import com.oracle.ccs.mobile.android.application.preferences.AppSettingsFragment;
import com.oracle.webcenter.cloud.documents.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Setting and changing the passcode in the settings, and the passcode asked for when the user comes back. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PasscodeTest {

    private AppHost.Session m_session;

    @After
    public void stop() {
        if (m_session != null) {
            m_session.servers.stop();
        }
    }

    @Test
    public void setChangeAndAskOnReturn() throws Exception {
        // Must come before the app starts, so that leave and returnTo know which screens are
        // resumed and started.
        ShellHost.Foreground.watch();
        m_session = AppHost.startSignedIn("casey", "casey-pass-1");
        Activity settings = ShellHost.openFromDrawer(m_session.screen, R.id.nav_settings);

        ShellHost.click(settings, AppSettingsFragment.KEY_PREF_PASSCODE_ENABLE);
        Activity set = ShellHost.openNext(settings);
        ShellHost.typeOnKeypad(set, "1234");
        // A second entry that differs shows the mismatch error.
        ShellHost.typeOnKeypad(set, "1243");
        assertEquals(set.getString(R.string.change_passcode_error_does_not_match), text(set, R.id.dialog_message));
        // After the mismatch, a single entry matching the first one completes the setup and closes
        // the screen.
        ShellHost.typeOnKeypad(set, "1234");
        assertTrue(set.isFinishing());
        // Resumes settings, restarting it first if it was stopped, so its checkbox shows the saved
        // state.
        ShellHost.Foreground.returnTo(settings);
        assertTrue(((CheckBoxPreference) ShellHost.preferences(settings).findPreference(AppSettingsFragment.KEY_PREF_PASSCODE_ENABLE)).isChecked());

        ShellHost.click(settings, "pref_key_passcode_change");
        Activity change = ShellHost.openNext(settings);
        // A wrong current code, 4321, is refused with the entry error. Then the old code 1234 is
        // given, followed by the new code 5678 twice.
        ShellHost.typeOnKeypad(change, "4321");
        assertEquals(change.getString(R.string.enter_passcode_error), text(change, R.id.dialog_message));
        ShellHost.typeOnKeypad(change, "1234");
        ShellHost.typeOnKeypad(change, "5678");
        ShellHost.typeOnKeypad(change, "5678");
        assertTrue(change.isFinishing());

        // asked for only once the app was away for the time the settings give
        ((ListPreference) ShellHost.preferences(settings).findPreference("pref_key_passcode_delay_in_mins")).setValue("1");
        // The delay is now "1", which the key reads as minutes, so 60 seconds. Away for 59 seconds
        // gives no prompt, and away for 61 seconds gives one.
        ShellHost.Foreground.leave();
        // Moves the main looper's clock on while every screen is stopped.
        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
        ShellHost.Foreground.returnTo(settings);
        // Null means the return started no screen, so no prompt.
        assertNull(Shadows.shadowOf(settings).getNextStartedActivity());
        ShellHost.Foreground.leave();
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        ShellHost.Foreground.returnTo(settings);
        Activity prompt = ShellHost.openNext(settings);
        assertTrue(prompt instanceof PasscodePromptActivity);
        // The old code 1234 is refused after the change, and the prompt stays open.
        ShellHost.typeOnKeypad(prompt, "1234");
        assertEquals(prompt.getString(R.string.enter_passcode_error), text(prompt, R.id.passcode_error_prompt_text));
        assertFalse(prompt.isFinishing());
        ShellHost.typeOnKeypad(prompt, "5678");
        assertTrue(prompt.isFinishing());

        // the app started again from the launcher asks for it first, then goes on with the account it has
        ShellHost.Foreground.returnTo(settings);
        ShellHost.Foreground.leave();
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        // Starts the app from its launcher intent, after 61 seconds away, as the launcher does.
        Activity login = ShellHost.open(settings.getPackageManager().getLaunchIntentForPackage(settings.getPackageName()));
        ShellHost.typeOnKeypad(ShellHost.openNext(login, PasscodePromptActivity.class), "5678");
        ShellHost.Foreground.returnTo(login);
        // Only after the passcode does the login screen go on to the dashboard with the stored
        // account.
        ShellHost.openNext(login, DashboardActivity.class);

        // turned off, it is asked for no more
        ShellHost.Foreground.returnTo(settings);
        // Unchecking asks for the current passcode before it turns the passcode off.
        ShellHost.click(settings, AppSettingsFragment.KEY_PREF_PASSCODE_ENABLE);
        ShellHost.typeOnKeypad(ShellHost.openNext(settings), "5678");
        ShellHost.Foreground.returnTo(settings);
        assertFalse(((CheckBoxPreference) ShellHost.preferences(settings).findPreference(AppSettingsFragment.KEY_PREF_PASSCODE_ENABLE)).isChecked());
        // Throws away the starts made while turning it off, so the later null check sees only what
        // the return starts.
        ShellHost.drain(settings);
        ShellHost.Foreground.leave();
        // Away longer than the one-minute delay; with the passcode off, nothing may be started.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        ShellHost.Foreground.returnTo(settings);
        assertNull(Shadows.shadowOf(settings).getNextStartedActivity());
    }

    /**
     * Reads a TextView's text by id. It throws if the screen has no view with that id.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
