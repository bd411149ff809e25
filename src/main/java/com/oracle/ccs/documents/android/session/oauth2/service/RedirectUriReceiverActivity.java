package com.oracle.ccs.documents.android.session.oauth2.service;

import android.app.Activity;
import android.os.Bundle;

/**
 * Receives the browser's redirect to the OAuth redirect URI (its intent filter names the redirect
 * scheme) and passes it to the waiting {@link AuthManagementActivity}.
 */
public final class RedirectUriReceiverActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(AuthManagementActivity.createResponseHandlingIntent(this, getIntent().getData()));
        finish();
    }
}
