/*
 * Opens the sync settings screen for one account, reading the account id from the intent's data
 * URI and handing it to SyncSettingsFragment.
 */
package com.oracle.ccs.documents.android;

import android.net.Uri;
import android.os.Bundle;

import com.oracle.ccs.documents.android.application.ActionUri;

import org.apache.commons.lang3.Validate;

public final class SyncSettingsActivity extends BaseSettingsActivity
{
    protected String accountId;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Uri uri = getIntent().getData();
        // Validate.notNull throws NullPointerException when the intent has no data URI.
        Validate.notNull(uri);
        accountId = new ActionUri(uri).accountId;
        // accountId is set before super.onCreate so it is ready if the base class builds the
        // fragment during that call.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected BasePreferenceFragment onCreateFragment(Bundle savedInstanceState)
    {
        return SyncSettingsFragment.newInstance(accountId);
    }

}
