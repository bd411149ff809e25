/*
 * Shows login_preferences. If that resource defines the simulate-expired-token item, its summary
 * shows the current profile's OAuth type and token expiry information, and a click expires that
 * profile's access token through AdvancedAccountUtil.
 */
package com.oracle.ccs.mobile.android.application.preferences;

import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.oracle.ccs.documents.android.session.ServerAccountManager;
import com.oracle.ccs.documents.android.session.oauth2.OAuthTokenExpirationUtil;
import com.oracle.ccs.mobile.android.application.authentication.ConnectionProfile;
import com.oracle.webcenter.cloud.documents.android.R;

public class LoginSettingsFragment extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.login_preferences, rootKey);

        final Preference simulateExpiredTokenPref = findPreference("simulate_expired_token_pref");

        // The item may be absent from the resource, so it is only set up when found.
        if (simulateExpiredTokenPref != null) {

            String summary;
            ConnectionProfile cp = ServerAccountManager.getCurrentConnectionProfile();
            if (cp != null) {
                String prefix =  "("+ cp.getOAuthAuthenticationType().name() + ") ";
                summary = prefix + OAuthTokenExpirationUtil.expirationInfo(cp.getAccessTokenRefreshTime());
                simulateExpiredTokenPref.setOnPreferenceClickListener(listener -> {
                    AdvancedAccountUtil.expireAT(cp);
                    // Returning false leaves the click unhandled, so the preference's default
                    // click handling still runs.
                    return false;
                });
            } else {
                // Without a current profile, no click listener is attached and the summary says
                // so.
                summary = "*** No active connection profile ***";
            }
            simulateExpiredTokenPref.setSummary(summary);
        }

    }

}
