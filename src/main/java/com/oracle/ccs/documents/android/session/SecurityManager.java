package com.oracle.ccs.documents.android.session;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.Editable;

import com.oracle.ccs.documents.android.ContentApplication;
import com.oracle.ccs.documents.android.application.PreferenceKeys;
import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.documents.android.util.Crypto;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The application passcode lock and the offline file encryption key.
 * <p>
 * Every {@link com.oracle.ccs.documents.android.BaseFragmentActivity} reports its pause, resume and stop.
 * When the last of them stops, the app is in the background. When an activity resumes after the app
 * was in the background for at least the lock delay (or at the first resume of the process), and a
 * passcode is set, {@link PasscodePromptActivity} is shown. Otherwise, and after the passcode was
 * verified, the resumed activity is told through {@link PasscodeVerifiedCallback#onPasscodeVerified()}.
 * <p>
 * The passcode hash, the lock delay and the private key live in the session preferences, which the
 * sign-out clears.
 */
public final class SecurityManager {

    /** Called on an activity each time it resumes while the app is unlocked. */
    public interface PasscodeVerifiedCallback {
        void onPasscodeVerified();
    }

    public interface VerifyCallback {
        void onVerificationResult(boolean success);
    }

    static final String KEY_PASSCODE_HASH = "pref_key_passcode_hash";
    static final String KEY_PASSCODE_DELAY = "pref_key_passcode_delay_in_mins";
    static final String KEY_PRIVATE_KEY = "pref_key_offline_private_key";

    private static final Logger LOG = LogUtil.getLogger(SecurityManager.class);
    private static final long MILLIS_PER_MINUTE = 60 * 1000L;
    private static final int SALT_LENGTH = 16;
    private static final int PRIVATE_KEY_LENGTH = 32;

    private static final SecurityManager INSTANCE = new SecurityManager();

    private final SecureRandom random = new SecureRandom();

    /** True until the passcode is entered; a new process starts locked. */
    private boolean m_locked = true;
    /** Time the app went to the background, or -1 while in the foreground. */
    private long m_backgroundSince = -1;
    private int m_resumedActivities;
    /** Set before a picker or camera is started, so the return from it is not locked. */
    private boolean m_externalPending;
    private Crypto.CredentialsHolder m_privateKey;

    SecurityManager() {
    }

    public static SecurityManager instance() {
        return INSTANCE;
    }

    // ------------------------------------------------------------------------
    // activity lifecycle
    // ------------------------------------------------------------------------

    public synchronized void onPaused(Activity activity) {
        if (m_resumedActivities > 0) {
            m_resumedActivities--;
        }
    }

    /**
     * A stop while none of the app's activities is resumed puts the app in the background. A stop for
     * a configuration change does not.
     */
    public synchronized void onStopped(Activity activity) {
        if (m_resumedActivities == 0 && m_backgroundSince < 0 && !activity.isChangingConfigurations()) {
            m_backgroundSince = SystemClock.elapsedRealtime();
        }
    }

    public void onResumed(Activity activity) {
        final boolean prompt;
        synchronized (this) {
            m_resumedActivities++;
            if (m_externalPending) {
                m_externalPending = false;
                m_backgroundSince = -1;
            }
            if (m_backgroundSince >= 0 && SystemClock.elapsedRealtime() - m_backgroundSince >= getLockDelayMillis()) {
                m_locked = true;
            }
            m_backgroundSince = -1;
            if (!isPasscodeProtected()) {
                m_locked = false;
            }
            prompt = m_locked;
        }

        if (prompt) {
            activity.startActivity(new Intent(activity, PasscodePromptActivity.class));
        } else if (activity instanceof PasscodeVerifiedCallback) {
            ((PasscodeVerifiedCallback) activity).onPasscodeVerified();
        }
    }

    /**
     * Called just before an activity is started for a result (picker, camera): coming back from it
     * does not ask for the passcode.
     */
    public synchronized void onExternalResult(Activity activity) {
        m_externalPending = true;
    }

    // ------------------------------------------------------------------------
    // passcode
    // ------------------------------------------------------------------------

    public boolean isPasscodeProtected() {
        return getPreferences().getString(KEY_PASSCODE_HASH, null) != null;
    }

    /**
     * Stores the passcode (as a salted hash), or removes it when null. The caller keeps and wipes the
     * holder.
     */
    public synchronized void setPasscode(Crypto.CredentialsHolder passcode) {
        final SharedPreferences.Editor editor = getPreferences().edit();
        if (passcode == null) {
            editor.remove(KEY_PASSCODE_HASH);
        } else {
            final byte[] salt = new byte[SALT_LENGTH];
            random.nextBytes(salt);
            try {
                editor.putString(KEY_PASSCODE_HASH,
                                 Hex.encodeHexString(salt) + ':' + Hex.encodeHexString(Crypto.digest(passcode, salt)));
            } catch (GeneralSecurityException e) {
                LOG.log(Level.SEVERE, "Unable to store the passcode", e);
                return;
            }
        }
        editor.apply();
        m_locked = false;
        m_backgroundSince = -1;
    }

    public boolean verifyPasscode(Editable passcode) {
        final String stored = getPreferences().getString(KEY_PASSCODE_HASH, null);
        if (stored == null || stored.indexOf(':') < 0) {
            return false;
        }
        final Crypto.CredentialsHolder holder = Crypto.constructHolder(passcode);
        try {
            final String[] parts = stored.split(":", 2);
            return MessageDigest.isEqual(Hex.decodeHex(parts[1]), Crypto.digest(holder, Hex.decodeHex(parts[0])));
        } catch (GeneralSecurityException | DecoderException e) {
            LOG.log(Level.SEVERE, "Unable to verify the passcode", e);
            return false;
        } finally {
            holder.obfuscate();
        }
    }

    /**
     * Verifies the passcode; on success the app is unlocked before the callback runs.
     */
    public void verifyPasscode(Activity activity, VerifyCallback callback, Editable passcode) {
        final boolean success = verifyPasscode(passcode);
        if (success) {
            synchronized (this) {
                m_locked = false;
                m_backgroundSince = -1;
            }
        }
        callback.onVerificationResult(success);
    }

    private long getLockDelayMillis() {
        final String minutes = getPreferences().getString(KEY_PASSCODE_DELAY, "0");
        try {
            return Long.parseLong(minutes) * MILLIS_PER_MINUTE;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ------------------------------------------------------------------------
    // offline file key
    // ------------------------------------------------------------------------

    /**
     * Makes the random private key for offline files, once per sign-in.
     */
    public synchronized void createPrivateKey() {
        final SharedPreferences prefs = getPreferences();
        String key = prefs.getString(KEY_PRIVATE_KEY, null);
        if (key == null) {
            final byte[] bytes = new byte[PRIVATE_KEY_LENGTH];
            random.nextBytes(bytes);
            key = Hex.encodeHexString(bytes);
            prefs.edit().putString(KEY_PRIVATE_KEY, key).apply();
        }
        m_privateKey = Crypto.constructHolder(key);
    }

    /**
     * @return the private key, or the application's default key while there is none
     */
    public synchronized Crypto.CredentialsHolder getOfflineEncryptionKey() {
        if (m_privateKey == null) {
            final String key = getPreferences().getString(KEY_PRIVATE_KEY, null);
            if (key == null) {
                return ContentApplication.appCtx().getDefaultCryptoKey();
            }
            m_privateKey = Crypto.constructHolder(key);
        }
        return m_privateKey;
    }

    /**
     * The sign-out has cleared the session preferences: forget what was read from them.
     */
    public synchronized void onSignOut() {
        m_privateKey = null;
        m_locked = false;
        m_backgroundSince = -1;
    }

    private static SharedPreferences getPreferences() {
        return PreferenceKeys.getSessionPreferences(ContentApplication.appCtx());
    }
}
