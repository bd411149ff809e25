/*
 * Stores each changed account notification setting in AccountPreferencesCache. It maps the
 * preference key back to its AccountPreference and logs the change at FINE level.
 */
package com.oracle.ccs.mobile.android.application.preferences;

import android.preference.Preference;

import com.oracle.ccs.mobile.android.application.cache.AccountPreferencesCache;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.ccs.mobile.util.StringUtil;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class AccountPreferenceChangeListener implements Preference.OnPreferenceChangeListener
{
  private static final String PREFERENCE_CHANGED_MSG = "[Preference] {0} changed to {1}";

  private final static Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

  @Override
  public final boolean onPreferenceChange(final Preference preference,
                                          final Object newValue)
  {
    final String sPreferenceId = preference.getKey();
    // A blank key, or a key that has no matching AccountPreference, is ignored without logging.
    if ( ! StringUtil.isBlank(sPreferenceId))
    {
      final AccountPreference type = AccountPreference.findTypeById(sPreferenceId);
      if (type != null)
      {
        try
        {
          AccountPreferencesCache.instanceOf().put(type,
                                                   newValue);
          if (s_logger.isLoggable(Level.FINE))
            s_logger.log(Level.FINE,
                         PREFERENCE_CHANGED_MSG,
                         new Object[] { type.getId(), newValue });
        }
        catch (final Exception e)
        {
          // The Preference is formatted through its toString; the doubled quotes make
          // MessageFormat print single quotes.
          final String sErrorMsg = MessageFormat.format("[Cache] Unable to change preference ''{0}'' to value ''{1}''", preference, newValue);
          s_logger.log(Level.SEVERE,
                       sErrorMsg,
                       e);
        }
      }
    }
    // Always accepts the change, so the framework stores the value even when the cache write
    // failed.
    return true;
  }

}
