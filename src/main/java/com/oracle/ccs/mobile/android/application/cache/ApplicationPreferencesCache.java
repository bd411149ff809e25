package com.oracle.ccs.mobile.android.application.cache;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.application.preferences.ApplicationPreference;

import java.util.Map;

/**
 * The app-wide preferences over the default SharedPreferences; a miss reads the stored value. A value put here is what the app reads until the next rebuild.
 */
public final class ApplicationPreferencesCache extends BasePreferencesCache {

    private static final ApplicationPreferencesCache s_instance = new ApplicationPreferencesCache();

    private ApplicationPreferencesCache() {
        super("ApplicationPreferencesCache");
    }

    public static ApplicationPreferencesCache instanceOf() {
        return s_instance;
    }

    /** Clears the cache and loads every stored {@link ApplicationPreference}. */
    @Override
    public void rebuildCache() {
        super.rebuildCache();
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(GlobalContext.getContext());
        final Map<String, ?> stored = preferences.getAll();
        for (ApplicationPreference preference : ApplicationPreference.values()) {
            final Object value = stored.get(preference.getId());
            if (value != null) {
                put(preference, value);
            }
        }
    }
}
