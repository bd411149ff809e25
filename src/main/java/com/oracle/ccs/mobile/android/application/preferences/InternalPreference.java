/*
 * Each constant holds a key in the default SharedPreferences and a default value, and implements
 * IPreference like ApplicationPreference but without a lookup map. getRequiredFeature is always
 * null, so no internal value is ever gated by a server feature.
 */
package com.oracle.ccs.mobile.android.application.preferences;

import com.oracle.ccs.mobile.android.application.WelvatecFeature;

/**
 * Hidden values the app keeps in the default SharedPreferences: installed version, connection
 * count, rating prompt, stored key, whether a tutorial (coach mark) is still to be shown, and the
 * list or grid display of the lists.
 */
public enum InternalPreference implements IPreference
{
    /**
     * A value of 0 is what is read until a version has been stored.
     */
    OSN_INTERNAL_PREFERENCE_APPLICATION_VERSION("osn_internal_preference_key_application_version", Integer.valueOf(0)),
    OSN_INTERNAL_PREFERENCE_CLEAR_CACHE("osn_internal_preference_key_clear_cache", Boolean.FALSE),
    /**
     * The count starts at 1, not 0, when nothing is stored yet.
     */
    OSN_INTERNAL_PREFERENCE_CONNECTION_COUNT("osn_internal_preference_key_connection_count", Integer.valueOf(1)),
    /**
     * No default: getDefaultValue is null until a key has been stored.
     */
    OSN_INTERNAL_PREFERENCE_PRIVATE_KEY_ENCRYPTION("osn_internal_preference_key_private_key_encryption", null),
    OSN_INTERNAL_PREFERENCE_RATE_APP_ENABLED("osn_internal_preference_key_rate_app_enabled", Boolean.TRUE),
    /**
     * Every tutorial flag defaults to true, meaning the coach mark is still to be shown; it stays
     * shown until false is stored.
     */
    OSN_INTERNAL_PREFERENCE_SHOW_CAAS_ASSET_PROPERTIES_TUTORIAL("osn_internal_preference_key_show_caas_asset_properties_tutorial", Boolean.TRUE),
    OSN_INTERNAL_PREFERENCE_SHOW_CONVERSATION_TUTORIAL("osn_internal_preference_key_show_conversation_tutorial", Boolean.TRUE),
    OSN_INTERNAL_PREFERENCE_SHOW_CONV_BROWSE_CONTENTS_TUTORIAL("osn_internal_preference_key_show_conv_browse_contents_tutorial", Boolean.TRUE),
    OSN_INTERNAL_PREFERENCE_SHOW_CONV_BROWSE_MAIN_TUTORIAL("osn_internal_preference_key_show_conv_browse_main_tutorial", Boolean.TRUE),
    OSN_INTERNAL_PREFERENCE_SHOW_DOCS_AUDIO_PREVIEW_TUTORIAL("osn_internal_preference_key_show_docs_audio_preview_tutorial", Boolean.TRUE),
    OSN_INTERNAL_PREFERENCE_SHOW_DOCS_BROWSE_CONTENTS_TUTORIAL("osn_internal_preference_key_show_docs_browse_contents_tutorial", Boolean.TRUE),
    OSN_INTERNAL_PREFERENCE_SHOW_DOCS_BROWSE_MAIN_TUTORIAL("osn_internal_preference_key_show_docs_browse_main_tutorial", Boolean.TRUE),
    OSN_INTERNAL_PREFERENCE_SHOW_DOCS_FILE_PREVIEW_TUTORIAL("osn_internal_preference_key_show_docs_file_preview_tutorial", Boolean.TRUE),
    OSN_INTERNAL_PREFERENCE_SHOW_DOCS_FILE_PROPERTIES_TUTORIAL("osn_internal_preference_key_show_docs_file_properties_tutorial", Boolean.TRUE),
    OSN_INTERNAL_PREFERENCE_SHOW_DOCS_FOLDER_PROPERTIES_TUTORIAL("osn_internal_preference_key_show_docs_folder_properties_tutorial", Boolean.TRUE),
    OSN_INTERNAL_PREFERENCE_SHOW_DOCS_VIDEO_PREVIEW_TUTORIAL("osn_internal_preference_key_show_docs_video_preview_tutorial", Boolean.TRUE),
    OSN_INTERNAL_PREFERENCE_SHOW_OVERVIEW_TUTORIAL("osn_internal_preference_key_show_overview_tutorial", Boolean.TRUE),
    /**
     * These two flags use an internal_ prefix without osn_, and both default to false, so on a
     * fresh install neither list nor grid display has been chosen.
     */
    DISPLAYING_LISTS_AS_GRID_PREFERENCE("internal_preference_key_displaying_lists_as_grid", Boolean.FALSE),
    DISPLAYING_LISTS_AS_LIST_PREFERENCE("internal_preference_key_displaying_lists_as_list", Boolean.FALSE);

    private final String m_sPreferenceKey;
    private final Object m_defaultValue;

    InternalPreference(final String preferenceKey, final Object defaultValue)
    {
        m_sPreferenceKey = preferenceKey;
        m_defaultValue = defaultValue;
    }

    @Override
    public String getId()
    {
        return m_sPreferenceKey;
    }

    @Override
    public Object getDefaultValue()
    {
        return m_defaultValue;
    }

    @Override
    public WelvatecFeature getRequiredFeature()
    {
        // Constant null: internal values never depend on a server feature.
        return null;
    }

    @Override
    public String toString()
    {
        // Returns the key rather than the constant name, as ApplicationPreference does.
        return m_sPreferenceKey;
    }
}
