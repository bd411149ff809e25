package com.oracle.ccs.documents.android.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Utility class for accessing shared and preferences keys
 */
public final class PreferenceKeys {

    /**
     * File name for the per-app session preferences, kept apart from the default settings file
     * that every accessor below reads and writes.
     */
    public static final String SHARED_PREFERENCES_NAME = "com.oracle.content.mobile.android";
    public static final String KEY_PREF_PRODUCT_TOUR_DISPLAYED = "product_tour_displayed";
    public static final String KEY_PREF_DISPLAY_WHATS_NEW_LIST = "display_whats_new_list";
    public static final String KEY_PREF_EULA_ACCEPTED = "eula_accepted";
    public static final String KEY_PREF_APP_CRASHED = "application_crashed";

    /**
     * Retrieve the application session preferences written to the private file
     * com.oracle.content.mobile.android.
     * 
     * @param context
     * 
     * @return SharedPreferences handle to use
     */
    public static SharedPreferences getSessionPreferences(Context context) {
        // MODE_PRIVATE keeps the file readable and writable only by this app's own user id.
        return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Retrieve the default application settings preferences
     * 
     * @param context
     * 
     * @return SharedPreferences handle to use
     */
    public static SharedPreferences getDefaultPreferences(Context context) {
        // All the flag accessors below use this default file, not the session file, so a flag
        // written through one file is not seen through the other.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Indicates whether the user has viewed the first-time-user experience document preview tour.
     *
     * @param context
     * @return true\false
     */
    public static boolean isProductTourDone(Context context) {
        // A missing key reads as false, so on a fresh install the tour counts as not yet shown.
        return getDefaultPreferences(context).getBoolean(KEY_PREF_PRODUCT_TOUR_DISPLAYED, false);
    }

    /**
     * Indicates the user has viewed the first-time-user experience document preview tour.
     *
     * @param context
     */
    public static void setProductTourDone(Context context) {
        // apply() writes to disk in the background; readers in this process see true at once.
        getDefaultPreferences(context).edit().putBoolean(KEY_PREF_PRODUCT_TOUR_DISPLAYED, true).apply();
    }

    /**
     * Indicates whether we should display whats new on home screen.
     *
     * @param context
     * @return true\false
     */
    public static boolean getDisplayWhatsNewList(Context context) {
        // Defaults to true, so the list shows until something stores false.
        return getDefaultPreferences(context).getBoolean(KEY_PREF_DISPLAY_WHATS_NEW_LIST, true);
    }

    /**
     * Indicates whether we should display whats new on home screen.
     *
     * @param context
     * @param state
     */
    public static void setDisplayWhatsNewList(Context context, boolean state) {
        getDefaultPreferences(context).edit().putBoolean(KEY_PREF_DISPLAY_WHATS_NEW_LIST, state).apply();
    }

    /**
     * Indicates whether the user has accepted the end user license agreement.
     *
     * @param context
     * @return true\false
     */
    public static boolean isEulaAccepted(Context context) {
        // A missing key reads as false, so the agreement counts as not accepted until
        // setEulaAccepted runs.
        return getDefaultPreferences(context).getBoolean(KEY_PREF_EULA_ACCEPTED, false);
    }

    /**
     * Indicates the user has accepted the end user license agreement
     *
     * @param context
     */
    public static void setEulaAccepted(Context context) {
        getDefaultPreferences(context).edit().putBoolean(KEY_PREF_EULA_ACCEPTED, true).apply();
    }
}
