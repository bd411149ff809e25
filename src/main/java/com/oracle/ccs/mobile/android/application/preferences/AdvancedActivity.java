/*
 * A settings screen whose content is the AdvancedFragment returned from the BaseSettingsActivity
 * onCreateFragment hook.
 */
package com.oracle.ccs.mobile.android.application.preferences;

import android.os.Bundle;

import com.oracle.ccs.documents.android.BasePreferenceFragment;
import com.oracle.ccs.documents.android.BaseSettingsActivity;

public final class AdvancedActivity extends BaseSettingsActivity
{
  @Override
  protected BasePreferenceFragment onCreateFragment(final Bundle savedInstanceState)
  {
    return new AdvancedFragment();
  }
}
