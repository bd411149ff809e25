/*
 * Supplies the about screen to the base settings activity, which calls onCreateFragment and here
 * always gets a new AboutFragment; the implemented interface adds no members.
 */
package com.oracle.ccs.documents.android.application;

import android.os.Bundle;

import com.oracle.ccs.documents.android.BasePreferenceFragment;
import com.oracle.ccs.documents.android.BaseSettingsActivity;
import com.oracle.ccs.documents.android.session.ServerAccountManager;

public final class AboutActivity extends BaseSettingsActivity implements ServerAccountManager.ConnectionProfileNotRequired {

    @Override
    protected BasePreferenceFragment onCreateFragment(Bundle savedInstanceState) {
        return new AboutFragment();
    }

}
