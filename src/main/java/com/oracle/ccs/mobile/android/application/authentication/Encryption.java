/*
 * Encrypts and decrypts strings with a key stored Base64-encoded in the default shared preferences
 * under an internal preference id. Encryption goes UTF-8 bytes, Crypto.encrypt, Base64 text;
 * decryption reverses each step. generateKey only returns a new Base64 key; it must be stored
 * under that preference before either method works, or they throw. Null input returns null without
 * reading the key.
 */
package com.oracle.ccs.mobile.android.application.authentication;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.application.preferences.InternalPreference;
import com.oracle.ccs.mobile.util.Crypto;

import welvatec.core.utils.XCharset;

/**
 * Encrypt and decrypt encryption methods
 */
public final class Encryption {

    private Encryption() {

    }

    public static String encrypt(String source) throws Exception {
        if (source == null) {
            return null;
        }

        Context context = GlobalContext.getContext();

        byte[] sourceValue = source.getBytes(XCharset.UTF_8);
        String encodedKeyString = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(InternalPreference.OSN_INTERNAL_PREFERENCE_PRIVATE_KEY_ENCRYPTION.getId(), null);

        if (encodedKeyString == null) {
            throw new Exception("The secret key was not generated or stored.");
        }

        byte[] encodedKey = Base64.decode(encodedKeyString, Base64.DEFAULT);
        byte[] encodedData = Crypto.encrypt(encodedKey, sourceValue);
        return Base64.encodeToString(encodedData, Base64.DEFAULT);
    }

    public static String decrypt(String source) throws Exception {
        if (source == null) {
            return null;
        }

        Context context = GlobalContext.getContext();

        // The input must be Base64 produced by encrypt; the key is read afresh on every call, so
        // replacing the stored key makes older values undecryptable.
        byte[] sourceValue = Base64.decode(source.getBytes(XCharset.UTF_8), Base64.DEFAULT);
        String encodedKeyString = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(InternalPreference.OSN_INTERNAL_PREFERENCE_PRIVATE_KEY_ENCRYPTION.getId(), null);

        if (encodedKeyString == null) {
            throw new Exception("The secret key was not generated or stored.");
        }

        byte[] encodedKey = Base64.decode(encodedKeyString, Base64.DEFAULT);
        byte[] decodedData = Crypto.decrypt(encodedKey, sourceValue);

        return new String(decodedData, XCharset.UTF_8);
    }

    public static String generateKey() {
        // Returns the encoded key without storing it; the caller must save it in the preference
        // read by encrypt and decrypt.
        return Base64.encodeToString(Crypto.generateKey().getEncoded(), Base64.DEFAULT);
    }
}
