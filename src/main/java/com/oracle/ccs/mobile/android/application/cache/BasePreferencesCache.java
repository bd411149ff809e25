/*
 * Serves preference values through a read-through cache. get first asks the EvictingCache
 * superclass, and on a miss reads the app's default SharedPreferences and stores any value it
 * finds back into the cache. The typed getters all go through get and return the stored value when
 * it has a usable type. Otherwise they fall back to the preference's own default value and finally
 * to false or zero. The float and long getters also accept values stored as strings and parse
 * them.
 */
package com.oracle.ccs.mobile.android.application.cache;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.application.preferences.IPreference;
import com.oracle.ccs.mobile.android.cache.EvictingCache;
import com.oracle.ccs.mobile.android.log.LogCategory;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class BasePreferencesCache extends EvictingCache<IPreference, Object> {

    protected static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

    /**
     * Subclasses choose only the prefix; the other three superclass arguments are fixed here for
     * every preferences cache.
     */
    protected BasePreferencesCache(String prefix) {
        super(prefix, 0, false, 0);
    }

    @Override
    public Object get(IPreference key) {
        Object result = super.get(key);
        if (result != null) {
            return result;
        }
        // A miss reads every entry from the default preferences and then looks up the key's id. A
        // missing id and a stored null both give null, and nothing is cached, so the next call
        // reads the preferences again.
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(GlobalContext.getContext());
        final Map<String, ?> map = preferences.getAll();
        result = map.get(key.getId());
        if (result != null) {
            // Caching the found value means later calls for the same key are answered by super.get
            // without touching SharedPreferences, for as long as the superclass still holds the
            // entry.
            put(key, result);
        }
        return result;
    }

    /**
     * Only a stored Boolean is accepted. A stored Integer 1, for example, is ignored and the
     * preference default is used, and a null pref or a non-Boolean default gives false.
     */
    public boolean getBoolean(IPreference pref) {
        boolean result = false;
        if (pref == null) {
            return result;
        }
        final Object value = get(pref);
        if (value != null && value instanceof Boolean) {
            return (Boolean) value;
        }
        else {
            Object defaultVal = pref.getDefaultValue();
            if (defaultVal instanceof Boolean) {
                result = ((Boolean) defaultVal);
            }
        }
        return result;
    }
    /**
     * Only an exact Integer is accepted, so a stored Long 5 falls through to the default. A
     * missing or non-Integer default gives 0.
     */
    public int getInteger(IPreference pref) {
        int result = 0;
        if (pref == null) {
            return result;
        }
        final Object value = get(pref);
        if (value != null && value instanceof Integer) {
            return ((Integer) value);
        }
        else {
            Object defaultVal = pref.getDefaultValue();
            if (defaultVal instanceof Integer) {
                result = ((Integer) defaultVal);
            }
        }
        return result;
    }
    /**
     * The default value is used only when nothing is stored. A stored "1.5" returns 1.5f and a
     * stored Integer 3 returns 3.0f. A stored "abc" is logged, is not a Number, and so returns
     * 0.0f rather than the default.
     */
    public float getFloat(IPreference key) {
        float result = 0.0f;
        if (key == null) {
            return result;
        }
        final Object value = get(key);
        if (value != null) {
            // attempt to cast the string to float if it fails it's corrupt and discarded!
            if (value instanceof String) {
                try {
                    return Float.valueOf((String) value);
                } catch (Exception e) {
                    s_logger.log(Level.SEVERE, "[Cache] Unable to parse a string preference of ''{0}'' into a float.", value);
                }
            }
            if (value instanceof Number) {
                return ((Number) value).floatValue();
            }
        }
        else {
            result = key.getDefaultValue() instanceof Number ? ((Number) key.getDefaultValue()).floatValue() : 0.0f;
        }
        return result;
    }

    /**
     * This follows the same rules as getFloat: "42" returns 42 and Integer 7 returns 7L. An
     * unparseable string or a value of another type returns 0, and only an absent value uses the
     * preference default.
     */
    public long getLong(IPreference key) {
        long result = 0;
        if (key == null) {
            return result;
        }
        final Object value = get(key);
        if (value != null) {

            // attempt to cast the string to long if it fails it's corrupt and discarded!
            if (value instanceof String) {
                try {
                    return Long.valueOf((String) value);
                } catch (Exception e) {
                    s_logger.log(Level.SEVERE, "[Cache] Unable to parse a string preference of ''{0}'' into a long.", value);
                }
            }
            if (value instanceof Number) {
                return ((Number) value).longValue();
            }
        }
        else {
            result = key.getDefaultValue() instanceof Number ? ((Number) key.getDefaultValue()).longValue() : 0;
        }
        return result;
    }
}
