/*
 * Drives SecurityManager's lifecycle hooks directly against a bare activity to check when the
 * passcode prompt starts and when the screen is told it is verified. setPasscode writes the lock
 * delay preference and a passcode, then replaces the manager so the next resume behaves as in a
 * fresh process. toBackground calls onPaused then onStopped and advances the main looper clock by
 * the given time. A prompt shows up as a started PasscodePromptActivity intent, and a verification
 * as a rise in ScreenActivity.verified.
 */
package com.oracle.ccs.documents.android.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.SpannableStringBuilder;

import com.oracle.ccs.documents.android.TestContentApplication;
import com.oracle.ccs.documents.android.application.PreferenceKeys;
import com.oracle.ccs.documents.android.util.Crypto;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = TestContentApplication.Bare.class)
public class SecurityManagerTest {

    /**
     * Counts onPasscodeVerified calls so tests can assert how many resumes got past the lock.
     */
    public static class ScreenActivity extends Activity implements SecurityManager.PasscodeVerifiedCallback {
        int verified;

        @Override
        public void onPasscodeVerified() {
            verified++;
        }
    }

    private SecurityManager securityManager;
    private ScreenActivity screen;

    @Before
    public void setUp() {
        securityManager = new SecurityManager();
        screen = Robolectric.buildActivity(ScreenActivity.class).create().get();
    }

    @Test
    public void withoutPasscodeEveryResumeIsVerified() {
        // With no passcode set, one resume gives one verification and starts no prompt.
        securityManager.onResumed(screen);

        assertEquals(1, screen.verified);
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void passcodeIsAskedAtStartAndAfterTheLockDelayOnly() {
        // The delay is in minutes, as the parameter says, so the checks below at 59 and 61 seconds
        // sit on either side of one minute.
        setPasscode("1234", "1");

        securityManager.onResumed(screen);
        assertPromptShown();
        // The prompt covering the screen is a background trip that takes no time, made before any
        // code is checked.
        toBackground(Duration.ZERO); // covered by the prompt
        // A wrong code returns false from the one-argument check and adds no verification.
        assertFalse(securityManager.verifyPasscode(new SpannableStringBuilder("4321")));
        // The right code goes through the callback form; the resume that follows then counts the
        // first verification.
        securityManager.verifyPasscode(screen, success -> assertTrue(success), new SpannableStringBuilder("1234"));
        securityManager.onResumed(screen);
        assertEquals(1, screen.verified);

        // 59 seconds is under the one-minute delay, so the resume passes without a prompt and the
        // count reaches 2.
        toBackground(Duration.ofSeconds(59));
        securityManager.onResumed(screen);
        assertEquals(2, screen.verified);

        // 61 seconds is over the delay, so the prompt starts again and the count stays at 2.
        toBackground(Duration.ofSeconds(61));
        securityManager.onResumed(screen);
        assertPromptShown();
        assertEquals(2, screen.verified);
    }

    @Test
    public void returnFromPickerIsNotLocked() {
        // Zero delay minutes, together with the five-minute trip below, shows that the
        // onExternalResult call alone keeps the next resume unlocked.
        setPasscode("1234", "0");
        securityManager.verifyPasscode(screen, success -> { }, new SpannableStringBuilder("1234"));

        securityManager.onExternalResult(screen);
        toBackground(Duration.ofMinutes(5));
        securityManager.onResumed(screen);

        assertEquals(1, screen.verified);
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    private void setPasscode(String passcode, String delayMinutes) {
        PreferenceKeys.getSessionPreferences(RuntimeEnvironment.getApplication()).edit()
                      .putString(SecurityManager.KEY_PASSCODE_DELAY, delayMinutes).commit();
        securityManager.setPasscode(Crypto.constructHolder(passcode));
        // a new process starts locked
        securityManager = new SecurityManager();
    }

    /**
     * Runs the main-looper tasks that fall due within the duration while advancing its clock.
     */
    private void toBackground(Duration duration) {
        securityManager.onPaused(screen);
        securityManager.onStopped(screen);
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private void assertPromptShown() {
        // getNextStartedActivity consumes the intent, so each call checks one newly started
        // prompt.
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(PasscodePromptActivity.class.getName(), started.getComponent().getClassName());
    }
}
