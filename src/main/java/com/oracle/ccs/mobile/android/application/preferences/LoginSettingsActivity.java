/*
 * Shows the login settings inside a layout without navigation: it inflates the settings container
 * into the content frame and places a new LoginSettingsFragment in it.
 */
package com.oracle.ccs.mobile.android.application.preferences;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.oracle.webcenter.cloud.documents.android.R;

public class LoginSettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_no_nav);
        final RelativeLayout mainLayout =
                (RelativeLayout)findViewById(R.id.content_frame);
        LayoutInflater inflater = getLayoutInflater();
        // This inflation must come before the transaction, because pref_container comes from this
        // layout.
        inflater.inflate(R.layout.docs_settings_activity, mainLayout);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.pref_container, new LoginSettingsFragment())
                .commit();

    }

}
