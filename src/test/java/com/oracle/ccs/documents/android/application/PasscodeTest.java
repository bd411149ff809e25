package com.oracle.ccs.documents.android.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.CheckBoxPreference;
import android.widget.TextView;

import com.oracle.ccs.documents.android.AppHost;
import com.oracle.ccs.documents.android.session.PasscodePromptActivity;
import com.oracle.ccs.mobile.android.application.preferences.AppSettingsFragment;
import com.oracle.webcenter.cloud.documents.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** S4: setting and changing the passcode in the settings, and the passcode asked for when the user comes back. */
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
        ShellHost.Foreground.watch();
        m_session = AppHost.startSignedIn("casey", "casey-pass-1");
        Activity settings = ShellHost.openFromDrawer(m_session.screen, R.id.nav_settings);

        ShellHost.click(settings, AppSettingsFragment.KEY_PREF_PASSCODE_ENABLE);
        Activity set = ShellHost.openNext(settings);
        ShellHost.typeOnKeypad(set, "1234");
        ShellHost.typeOnKeypad(set, "1243");
        assertEquals(set.getString(R.string.change_passcode_error_does_not_match), text(set, R.id.dialog_message));
        ShellHost.typeOnKeypad(set, "1234");
        assertTrue(set.isFinishing());
        ShellHost.Foreground.returnTo(settings);
        assertTrue(((CheckBoxPreference) ShellHost.preferences(settings).findPreference(AppSettingsFragment.KEY_PREF_PASSCODE_ENABLE)).isChecked());

        ShellHost.click(settings, "pref_key_passcode_change");
        Activity change = ShellHost.openNext(settings);
        ShellHost.typeOnKeypad(change, "4321");
        assertEquals(change.getString(R.string.enter_passcode_error), text(change, R.id.dialog_message));
        ShellHost.typeOnKeypad(change, "1234");
        ShellHost.typeOnKeypad(change, "5678");
        ShellHost.typeOnKeypad(change, "5678");
        assertTrue(change.isFinishing());

        ShellHost.Foreground.leave();
        ShellHost.Foreground.returnTo(settings);
        Activity prompt = ShellHost.openNext(settings);
        assertTrue(prompt instanceof PasscodePromptActivity);
        ShellHost.typeOnKeypad(prompt, "1234");
        assertEquals(prompt.getString(R.string.enter_passcode_error), text(prompt, R.id.passcode_error_prompt_text));
        assertFalse(prompt.isFinishing());
        ShellHost.typeOnKeypad(prompt, "5678");
        assertTrue(prompt.isFinishing());
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
