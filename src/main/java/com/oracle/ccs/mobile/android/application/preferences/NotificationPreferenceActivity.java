package com.oracle.ccs.mobile.android.application.preferences;

import android.os.Bundle;

import com.oracle.ccs.documents.android.BasePreferenceFragment;
import com.oracle.ccs.documents.android.BaseSettingsActivity;

/**
 * The base settings activity hosts whatever fragment onCreateFragment returns; here that is a new
 * NotificationPreferenceFragment.
 */
public final class NotificationPreferenceActivity extends BaseSettingsActivity
{
    @Override
    protected BasePreferenceFragment onCreateFragment(Bundle bundle)
    {
        return new NotificationPreferenceFragment();
    }

}
