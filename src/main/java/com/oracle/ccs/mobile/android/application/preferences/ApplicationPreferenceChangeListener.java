package com.oracle.ccs.mobile.android.application.preferences;

import android.preference.ListPreference;
import android.preference.Preference;

import com.oracle.ccs.mobile.android.application.cache.ApplicationPreferencesCache;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.ccs.mobile.util.StringUtil;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Always accepts the change. It updates the summary and caches the value only for keys that map to
 * an ApplicationPreference and pass isPreferenceKeyValid.
 */
public class ApplicationPreferenceChangeListener
    implements Preference.OnPreferenceChangeListener
{
    private static final Logger s_logger =
        Logger.getLogger(LogCategory.OSN.getCategory()) ;

    /**
     * This method will only get called if we deem the preference
     * change request to be valid. The specialized subclass can
     * optionally override this to change the preference or update
     * UI.
     * 
     * @param preference The preference being changed.
     * @param newValue   The new value.
     */
    protected void changePreference
    (
        Preference preference, 
        Object     newValue
    )
    {
        // The default implementation here is to give ListPreference instances
        // special care and feeding.
        if (preference instanceof ListPreference)
        {
            ListPreference listPreference = (ListPreference) preference ;
            // A value that matches none of the entry values gives -1, and the summary is then left
            // unchanged.
            int index = listPreference.findIndexOfValue(newValue.toString()) ;
            if (index >= 0)
                listPreference.setSummary(listPreference.getEntries()[index]);
        }
    }

    @Override
    final public boolean onPreferenceChange
    (
        Preference   preference, 
        Object       newValue
    )
    {
        String strPreferenceKey = preference.getKey() ;
        if (StringUtil.isBlank(strPreferenceKey))
            return true ;
        
        ApplicationPreference applicationPreference =
            ApplicationPreference.findTypeById(strPreferenceKey) ;
        if (applicationPreference == null)
            return true ;
        
        try
        {
            if (!isPreferenceKeyValid(strPreferenceKey))
                return true ;

            // The summary is updated before the value is cached. If either step throws, the error
            // is logged, the cache may be left stale, and the change is still applied.
            changePreference(preference, newValue);
            // If the object changes, we will cache the new value. This way the
            // UI is never out of sync with the config.
            //
            ApplicationPreferencesCache.instanceOf().put(
                applicationPreference, newValue);
        }
        catch (Exception e)
        {
            // The doubled quotes produce literal single quotes around the preference and the
            // value.
            String strMsg = MessageFormat.format
            (
                "[Cache] Unable to change preference ''{0}'' to value ''{1}''",
                preference,
                newValue
            ) ;
            s_logger.log(Level.SEVERE, strMsg, e) ;
        }
        
        // Return true to have the caller apply it (although it may have been
        // vetoed).
        //
        return true ;
    }
    
    /**
     * The default accepts every key. Subclasses narrow the set.
     */
    protected boolean isPreferenceKeyValid(String strPreferenceKey)
    {
        return true ;
    }
}
