/*
 * Hosts the app settings screen by returning an AppSettingsFragment from the base activity's
 * fragment hook. Menu selections go to the base class first, and only unhandled ones reach the
 * logout case here.
 */
package com.oracle.ccs.mobile.android.application.preferences;

import android.os.Bundle;
import android.view.MenuItem;

import com.oracle.ccs.documents.android.BasePreferenceFragment;
import com.oracle.ccs.documents.android.BaseSettingsActivity;
import com.oracle.ccs.documents.android.session.ServerAccountManager;
import com.oracle.webcenter.cloud.documents.android.R;

/**
 * The settings activity responsible for displaying the settings fragment.
 */
public final class SettingsActivity extends BaseSettingsActivity
{
  @Override
  protected BasePreferenceFragment onCreateFragment(final Bundle savedInstanceState)
  {
    return new AppSettingsFragment();
  }

  /* (non-Javadoc)
   * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
   */
  @Override
  public boolean onOptionsItemSelected(final MenuItem item)
  {
    // If the base class consumes the item, the logout check below is skipped.
    final boolean consumed = super.onOptionsItemSelected(item);
    if (consumed)
      return consumed;

    boolean value = false;
    switch (item.getItemId())
    {
    // sign out
    case R.id.athena_id_action_logout:
      // Sign-out marks the item consumed; any other unhandled id returns false.
      ServerAccountManager.signout(this);
      value = true;
      break;
    }
    return value;
  }
}
