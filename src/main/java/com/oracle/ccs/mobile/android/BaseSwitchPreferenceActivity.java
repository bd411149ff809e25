package com.oracle.ccs.mobile.android;

import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.appcompat.app.ActionBar;

import com.oracle.webcenter.cloud.documents.android.R;

/**
 * Base class that could be used for a preference screen that would like a global
 * on/off switch.  The switch appears in the action bar.  Settings in the preference
 * screen are enabled/disabled depending on the state of the switch.
 *
 */
public abstract class BaseSwitchPreferenceActivity extends BasePreferenceActivity
                                                   implements CompoundButton.OnCheckedChangeListener,
                                                              SharedPreferences.OnSharedPreferenceChangeListener
{

    /**
     * SharedPreferences for maintaining the state of the switch.
     */
    private SharedPreferences m_sharedPreferences = null;

    /**
     * Instance of the switch.
     */
    protected Switch m_actionBarSwitch = null;

    /**
     * Add the switch to the action bar.  Subclasses will want to call this function
     * upon entry to their onCreate().
     *
     * @param switchTitleResId The resource id of the switch label text.
     * @param switchHintResId The resource id of the switch hint text (if any).
     */
    protected void addMasterPreference(int switchTitleResId, int switchHintResId)
    {
        // Call only after BasePreferenceActivity.onCreate has set m_actionBar. The preferences
        // must be assigned here, before isSwitchOn runs at the end of this method.
        m_sharedPreferences = getSharedPreferences();

        m_actionBarSwitch = new Switch(this);

        m_actionBarSwitch.setThumbResource(R.drawable.switch_inner_holo_dark);
        m_actionBarSwitch.setTrackResource(R.drawable.switch_track_holo_dark);

        m_actionBarSwitch.setSwitchTextAppearance(this,
                                                  R.style.actionbar_switch_textappearance);

        // Add some padding for the switch.
        m_actionBarSwitch.setPadding(20, 0, 20, 0);

        // Add to the action bar.
        m_actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
        // Gravity END places the switch at the trailing edge of the action bar.
        m_actionBar.setCustomView(m_actionBarSwitch, new ActionBar.LayoutParams(
                                     ActionBar.LayoutParams.WRAP_CONTENT,
                                     ActionBar.LayoutParams.WRAP_CONTENT,
                                     Gravity.CENTER_VERTICAL | Gravity.END));

        m_actionBarSwitch.setShowText(true);

        // The listener is attached before setChecked. A new Switch starts unchecked, so when the
        // stored state is on, setChecked fires onCheckedChanged and writes true back to the
        // preferences.
        m_actionBarSwitch.setOnCheckedChangeListener(this);

        // Initially set the switch state.
        m_actionBarSwitch.setChecked(isSwitchOn());
    }

    /**
     * Subclasses should override as necessary to define the shared preferences for
     * storing values.
     *
     * @return The instance of SharedPreferences
     */
    public abstract SharedPreferences getSharedPreferences();

    /**
     * Update the state for each setting that is dependent upon the on/off switch.
     */
    public void updateDependentSettings()
    {
        // Defaults to true when unset, matching isSwitchOn.
        boolean bIsOn = m_sharedPreferences.getBoolean(getSwitchPreferenceKey(), true);

        // Scan through all settings.
        int numPrefs = getPreferenceScreen().getPreferenceCount();

        // Only one level of nesting is walked. Children of a top-level group are checked, but a
        // group nested inside a group is passed whole and its children are not visited. A
        // top-level group itself is never passed to updateDependentPreference.
        for (int j = 0; j < numPrefs; ++j) {
            Preference pref = getPreferenceScreen().getPreference(j);

            if (pref instanceof PreferenceGroup) {
                PreferenceGroup prefGroup = (PreferenceGroup) pref;
                int numPrefsInCategory = prefGroup.getPreferenceCount();

                for (int i = 0; i < numPrefsInCategory; ++i) {
                    Preference categoryPref = prefGroup.getPreference(i);

                    updateDependentPreference(bIsOn, categoryPref);
                }
            }
            else {
                updateDependentPreference(bIsOn, pref);
            }
        }
    }

    /**
     * Update the state of the specified preference.
     *
     * @param switchState The state of the switch. Should be true for on, false for off.
     * @param preference The preference to potentially update.
     */
    public void updateDependentPreference(boolean switchState, Preference preference)
    {
        // Don't update based upon the master connection switch itself.
        if (getSwitchPreferenceKey().equals(preference.getKey())) {
            // The switch key must be non-null. A preference without a key compares unequal and
            // falls through to the dependency check.
            return;
        }

        if (isPreferenceDependentOnSwitch(preference)) {
            preference.setEnabled(switchState);
        }
    }

    /**
     * Implemented by subclasses to determine whether a specific preference can be
     * interrupted by the switch.
     *
     * @param preference The preference to check for dependency.
     * @return True if the preference can be controlled by the switch, false otherwise.
     */
    protected abstract boolean isPreferenceDependentOnSwitch(Preference preference);

    /**
     * Gets that shared preference ID of the master list item.
     *
     * @return The ID of the shared preference that describes
     * the runtime state of the preference switch.
     */
    public abstract String getSwitchPreferenceKey();

    /**
     * Respond to changes in the switch.
     *
     * @param sharedPreferences The instance of the shared preferences.
     * @param key The key of the changed shared preference.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // Only the switch's own key triggers a rescan. Changes to other settings are ignored here.
        if (key.equals(getSwitchPreferenceKey())) {
            updateDependentSettings();
        }
    }

    /**
     * Respond to the switch state change.
     *
     * @param autoLogin The view that changed states.
     * @param isChecked The new state of autoLogin.
     */
    @Override
    public void onCheckedChanged(CompoundButton autoLogin, boolean isChecked)
    {
        // Update the state of the preference.
        SharedPreferences.Editor editor = m_sharedPreferences.edit();

        // apply() updates the in-memory value immediately and writes to disk asynchronously.
        editor.putBoolean(getSwitchPreferenceKey(), isChecked);
        editor.apply();

        // onSharedPreferenceChanged() is then called through the registered listener
        // to update the dependent settings.
    }

    /**
     * Gets the state of the switch.
     *
     * @return True if the switch is on, false if the switch is off.
     */
    public boolean isSwitchOn()
    {
        // The switch is ON by default.
        return m_sharedPreferences.getBoolean(getSwitchPreferenceKey(), true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Register to be notified about changes to shared preferences.
        PreferenceScreen prefs = getPreferenceScreen();
        // The listener is registered on the preference screen's store. Dependent settings update
        // only if this is the same store that getSharedPreferences() returns.
        SharedPreferences sharedPrefs = prefs.getSharedPreferences();

        sharedPrefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        // Changes made while paused are not delivered to this listener.
        super.onPause();

        PreferenceScreen prefs = getPreferenceScreen();
        SharedPreferences sharedPrefs = prefs.getSharedPreferences();

        // Now that the activity is no longer visible, we should stop listening for changes.
        sharedPrefs.unregisterOnSharedPreferenceChangeListener(this);
    }
}
