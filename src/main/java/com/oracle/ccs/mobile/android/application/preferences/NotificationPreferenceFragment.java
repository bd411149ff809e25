/*
 * Builds the notification settings screen from an XML preference resource and wires listeners onto
 * the preferences it finds there. The enabled, login, vibrate and LED preferences all share one
 * ApplicationPreferenceChangeListener. The quiet-hours TimeRangePreference is seeded from two int
 * entries in the default shared preferences. Its own listener writes the range back to those same
 * two keys, so the next onCreate shows the saved bounds. onCreate must run its resource load
 * before any lookup, because every field is looked up from that inflated hierarchy.
 */
package com.oracle.ccs.mobile.android.application.preferences;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;

import com.oracle.ccs.documents.android.BasePreferenceFragment;
import com.oracle.ccs.mobile.android.ui.widgets.TimeRangePreference;
import com.oracle.webcenter.cloud.documents.android.R;

/**
 * An implementation of a Settings Page Fragment that utilizes preferences
 */
public class NotificationPreferenceFragment extends BasePreferenceFragment
{
  /**
   * A single listener instance is shared by all four non-time-range preferences.
   */
  private final ApplicationPreferenceChangeListener m_defaultListener;
  private Preference m_notificationsEnabledPreference;
  private CheckBoxPreference m_notificationReceiveLoginPreference;
  private CheckBoxPreference m_notificationVibratePreference;
  private CheckBoxPreference m_notificationLEDPreference;
  private TimeRangePreference m_timeRangePreference;
  private PreferenceCategory m_accountsCategory;

  /**
   * Constructor
   */
  public NotificationPreferenceFragment()
  {
    super();

    // Created here, not in onCreate, so it is final and already exists when onCreate attaches it.
    m_defaultListener = new ApplicationPreferenceChangeListener();
    m_notificationsEnabledPreference = null;
    m_notificationReceiveLoginPreference = null;
    m_notificationVibratePreference = null;
    m_notificationLEDPreference = null;
    m_timeRangePreference = null;
    m_accountsCategory = null;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // Must come before the findPreference calls below; until the resource is added, those lookups
    // have nothing to find.
    addPreferencesFromResource(R.xml.osn_notification_preferences);

    m_notificationsEnabledPreference = findPreference(ApplicationPreference.OSN_PREFERENCE_NOTIFICATIONS_ENABLED.getId());
    m_notificationReceiveLoginPreference = (CheckBoxPreference) findPreference(ApplicationPreference.OSN_PREFERENCE_NOTIFICATIONS_RECEIVE_LOGIN.getId());
    m_notificationVibratePreference = (CheckBoxPreference) findPreference(ApplicationPreference.OSN_PREFERENCE_NOTIFICATIONS_VIBRATE.getId());
    m_notificationLEDPreference = (CheckBoxPreference) findPreference(ApplicationPreference.OSN_PREFERENCE_NOTIFICATIONS_LED.getId());
    // Unlike the others, this preference is found by a string-resource key rather than an
    // ApplicationPreference id.
    m_timeRangePreference = (TimeRangePreference) findPreference(getString(R.string.osn_preference_key_notifications_quiet_timerange));

    // Only the enabled preference may be absent. The three checkboxes are dereferenced directly,
    // so the XML resource must define them.
    if (m_notificationsEnabledPreference != null)
      m_notificationsEnabledPreference.setOnPreferenceChangeListener(m_defaultListener);
    m_notificationReceiveLoginPreference.setOnPreferenceChangeListener(m_defaultListener);
    m_notificationVibratePreference.setOnPreferenceChangeListener(m_defaultListener);
    m_notificationLEDPreference.setOnPreferenceChangeListener(m_defaultListener);

    // Requires the time range preference to exist; a null lookup would fail inside
    // initializeTimeRangePreference.
    initializeTimeRangePreference(m_timeRangePreference);
  }

  /**
   * Initializes the time range preference with saved quiet times
   * if available.
   *
   * @param timeRangePref the time range preference to initialize
   */
  private void initializeTimeRangePreference(TimeRangePreference timeRangePref)
  {
    // init the bounds from the saved preferences
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    // Missing keys fall back to 0 for both bounds, so a first run starts with start and end both
    // 0.
    timeRangePref.setTimeRange(
        preferences.getInt(ApplicationPreference.OSN_PREFERENCE_NOTIFICATIONS_QUIET_START.getId(), 0),
        preferences.getInt(ApplicationPreference.OSN_PREFERENCE_NOTIFICATIONS_QUIET_END.getId(), 0));

    // set the value change listener
    timeRangePref.setOnPreferenceChangeListener(new TimeRangeChangeListener());
  }

  /**
   * Time range change listener saves the range bounds to shared preferences.
   */
  private final class TimeRangeChangeListener implements Preference.OnPreferenceChangeListener
  {
    /* (non-Javadoc)
     * @see android.preference.Preference.OnPreferenceChangeListener#onPreferenceChange(android.preference.Preference, java.lang.Object)
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
      // The cast holds because this listener is attached only to the TimeRangePreference in
      // initializeTimeRangePreference.
      TimeRangePreference timerange = (TimeRangePreference) preference;

      // The bounds are read from the preference itself; newValue is not used.
      int start = timerange.getStartTime();
      int end = timerange.getEndTime();

      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
      SharedPreferences.Editor editor = preferences.edit();
      editor.putInt(ApplicationPreference.OSN_PREFERENCE_NOTIFICATIONS_QUIET_START.getId(), start);
      editor.putInt(ApplicationPreference.OSN_PREFERENCE_NOTIFICATIONS_QUIET_END.getId(), end);
      // apply() updates the in-memory preferences at once and writes to disk in the background.
      // These are the keys initializeTimeRangePreference reads.
      editor.apply();

      // Returning true lets the preference accept the new value.
      return true;
    }
  }
}
