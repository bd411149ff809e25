/*
 * Each constant carries a SharedPreferences key, a default value and an optional server feature,
 * and implements IPreference through plain getters. A static map built once when the class loads
 * turns a stored key back into its constant for findTypeById.
 * ApplicationPreferencesCache.rebuildCache walks values() and, for each constant, puts the value
 * stored under getId() into the cache when one exists, so the key string here must match the key
 * the value was written under.
 */
package com.oracle.ccs.mobile.android.application.preferences;

import com.oracle.ccs.mobile.android.application.WelvatecFeature;

import java.util.HashMap;
import java.util.Map;

/**
 * App-wide settings kept in the default SharedPreferences: the advanced (debug and feature)
 * switches and the notification, logout and subtitle settings. Each constant holds its
 * SharedPreferences key (the key the preference screens use), its default and the server feature
 * it needs. The logout timeout is in milliseconds; quiet hours are minutes of the day.
 */
public enum ApplicationPreference implements IPreference
{
    /**
     * Every ADVANCED constant has a null required feature, so none of them depends on the server;
     * most default to false and only a few are on by default.
     */
    ADVANCED_PREFERENCE_APPROVALS_SUPPORT_PAGINATED_PREVIEW("advanced_preference_key_approvals_support_paginated_preview", Boolean.FALSE, null),
    ADVANCED_PREFERENCE_ASSET_REPOSITORY_OBJECTS_LIST_ACTIVITY("advanced_preference_key_asset_repository_objects_list_activity", Boolean.FALSE, null),
    ADVANCED_PREFERENCE_ASYNC_VIRUS_TEST("advanced_preference_key_async_virus_test", Boolean.FALSE, null),
    ADVANCED_PREFERENCE_DEBUG_NO_LOCAL_RESOURCES("advanced_preference_key_debug_no_local_resources", Boolean.FALSE, null),
    ADVANCED_PREFERENCE_DEBUG_VERBOSE_ANNOTATIONS("advanced_preference_key_debug_verbose_annotations", Boolean.FALSE, null),
    ADVANCED_PREFERENCE_DEBUG_VERBOSE_APPROVALS("advanced_preference_key_debug_verbose_approvals", Boolean.FALSE, null),
    ADVANCED_PREFERENCE_DEBUG_VERBOSE_BACKCHANEL("advanced_preference_key_debug_verbose_backchanel", Boolean.FALSE, null),
    ADVANCED_PREFERENCE_DEBUG_VERBOSE_BITMAP_PREVIEW("advanced_preference_key_debug_verbose_bitmap_preview", Boolean.FALSE, null),
    ADVANCED_PREFERENCE_DEBUG_VERBOSE_CAAS("advanced_preference_key_debug_verbose_caas", Boolean.FALSE, null),
    ADVANCED_PREFERENCE_DEBUG_VERBOSE_EXOPLAYER("advanced_preference_key_debug_verbose_exoplayer", Boolean.FALSE, null),
    ADVANCED_PREFERENCE_DEBUG_VERBOSE_FCM("advanced_preference_key_debug_verbose_fcm", Boolean.FALSE, null),
    ADVANCED_PREFERENCE_DEBUG_VERBOSE_FLAGS("advanced_preference_key_debug_verbose_flags", Boolean.FALSE, null),
    ADVANCED_PREFERENCE_DEBUG_VERBOSE_HTML5_PREVIEW("advanced_preference_key_debug_verbose_html5_preview", Boolean.FALSE, null),
    ADVANCED_PREFERENCE_DEBUG_VERBOSE_HTTP("advanced_preference_key_debug_verbose_http", Boolean.FALSE, null),
    ADVANCED_PREFERENCE_DEBUG_VERBOSE_LOGIN("advanced_preference_key_debug_verbose_login", Boolean.FALSE, null),
    ADVANCED_PREFERENCE_DEBUG_VERBOSE_MEMBERS("advanced_preference_key_debug_verbose_members", Boolean.FALSE, null),
    ADVANCED_PREFERENCE_DEBUG_VERBOSE_MENTIONS("advanced_preference_key_debug_verbose_mentions", Boolean.FALSE, null),
    ADVANCED_PREFERENCE_DEBUG_VERBOSE_SVG_PREVIEW("advanced_preference_key_debug_verbose_svg_preview", Boolean.FALSE, null),
    ADVANCED_PREFERENCE_DEBUG_VERBOSE_SYNC("advanced_preference_key_debug_verbose_sync", Boolean.FALSE, null),
    ADVANCED_PREFERENCE_DEBUG_VERBOSE_WEBP_PREVIEW("advanced_preference_key_debug_verbose_webp_preview", Boolean.FALSE, null),
    ADVANCED_PREFERENCE_DEBUG_WORKFLOW("advanced_preference_key_debug_workflow", Boolean.FALSE, null),
    ADVANCED_PREFERENCE_DISPLAY_PROPERTIES_IN_PREVIEW_FOR_DOCS("advanced_preference_key_display_properties_in_preview_for_docs", Boolean.FALSE, null),
    ADVANCED_PREFERENCE_DISPLAY_SERVER_TYPE_AND_AUTH_TYPE("advanced_preference_key_display_server_type_and_auth_type", Boolean.FALSE, null),
    ADVANCED_PREFERENCE_ENABLE_AR_MGMT("advanced_preference_key_enable_ar_mgmt", Boolean.FALSE, null),
    /**
     * One of the few advanced switches that default to true, along with groups, the HTML5 preview
     * cache, asking the server about the PDF viewer and the WebView cache.
     */
    ADVANCED_PREFERENCE_ENABLE_MENTIONS("advanced_preference_key_enable_mentions", Boolean.TRUE, null),
    ADVANCED_PREFERENCE_ENABLE_VIDEO_TRACKS("advanced_preference_key_enable_video_tracks", Boolean.FALSE, null),
    ADVANCED_PREFERENCE_GROUPS_ENABLE("advanced_preference_key_groups_enable", Boolean.TRUE, null),
    ADVANCED_PREFERENCE_HTML5_PREVIEW_CACHE("advanced_preference_key_html5_preview_cache", Boolean.TRUE, null),
    /**
     * A null default: getDefaultValue gives nothing here, so a reader that falls back to the
     * default gets null and must handle it, as with the next constant and the WebView version.
     */
    ADVANCED_PREFERENCE_MENTIONS_MAX_CONV_MEMBERS_FOR_MEMBERS_OPTION("advanced_preference_key_mentions_max_conv_members_for_members_option", null, null),
    ADVANCED_PREFERENCE_MENTIONS_MAX_ITEMS_IN_SUGGESTIONS_LIST("advanced_preference_key_mentions_max_items_in_suggestions_list", null, null),
    ADVANCED_PREFERENCE_OAUTH2_ALERTS("advanced_preference_key_oauth2_alerts", Boolean.FALSE, null),
    ADVANCED_PREFERENCE_OAUTH2_LOGGING("advanced_preference_key_oauth2_logging", Boolean.FALSE, null),
    ADVANCED_PREFERENCE_OAUTH2_LOGIN("advanced_preference_key_oauth2_login", Boolean.FALSE, null),
    ADVANCED_PREFERENCE_OAUTH2_LOGOUT("advanced_preference_key_oauth2_logout", Boolean.FALSE, null),
    ADVANCED_PREFERENCE_OAUTH2_REFRESH_FAILS("advanced_preference_key_oauth2_refresh_fails", Boolean.FALSE, null),
    ADVANCED_PREFERENCE_PDF_VIEWER_ALWAYS_USE_BITMAP("advanced_preference_key_pdf_viewer_always_use_bitmap", Boolean.FALSE, null),
    ADVANCED_PREFERENCE_PDF_VIEWER_ALWAYS_USE_HTML5("advanced_preference_key_pdf_viewer_always_use_html5", Boolean.FALSE, null),
    ADVANCED_PREFERENCE_PDF_VIEWER_ASK_SERVER("advanced_preference_key_pdf_viewer_ask_server", Boolean.TRUE, null),
    ADVANCED_PREFERENCE_SECURITY_DISABLE_CERT_VALIDATION("advanced_preference_key_security_disable_cert_validation", Boolean.FALSE, null),
    ADVANCED_PREFERENCE_SHOW_TOKEN_EXPIRY_IN_ACCOUNT_DETAILS("advanced_preference_key_show_token_expiry_in_account_details", Boolean.FALSE, null),
    ADVANCED_PREFERENCE_TOOLBAR_AT_BOTTOM_OF_PREVIEW_FOR_DOCS("advanced_preference_key_toolbar_at_bottom_of_preview_for_docs", Boolean.FALSE, null),
    ADVANCED_PREFERENCE_WEBVIEW_CACHE("advanced_preference_key_webview_cache", Boolean.TRUE, null),
    ADVANCED_PREFERENCE_WEBVIEW_DEBUG("advanced_preference_key_webview_debug", Boolean.FALSE, null),
    ADVANCED_PREFERENCE_WEBVIEW_VERSION("advanced_preference_key_webview_version", null, null),
    ADVANCED_SHOW_BC_DEBUG_TOASTS("advanced_preference_key_show_bc_debug_toasts", Boolean.FALSE, null),
    ADVANCED_SHOW_CDA_ATTRIBUTES("advanced_preference_key_show_cda_attributes", Boolean.FALSE, null),
    /**
     * The default is a Long, not an Integer: 30 * 60 * 1000 = 1,800,000 milliseconds, that is
     * thirty minutes; the long literal keeps the product in long arithmetic.
     */
    OSN_PREFERENCE_LOGOUT_TIMEOUT("osn_preference_key_logout_timeout", Long.valueOf(30 * 60 * 1000L), null),
    /**
     * The seven notification constants are the only ones that name a required feature, all
     * WelvatecFeature.GCM; the logout timeout and the subtitles switch need none.
     */
    OSN_PREFERENCE_NOTIFICATIONS_ENABLED("osn_preference_key_notifications_enabled", Boolean.TRUE, WelvatecFeature.GCM),
    OSN_PREFERENCE_NOTIFICATIONS_LED("osn_preference_key_notifications_led", Boolean.TRUE, WelvatecFeature.GCM),
    OSN_PREFERENCE_NOTIFICATIONS_QUIET_ENABLED("osn_preference_key_notifications_quiet_enabled", Boolean.FALSE, WelvatecFeature.GCM),
    /**
     * Both quiet-hour bounds default to minute 0, so out of the box start and end are equal; they
     * are Integers, unlike the Long logout timeout.
     */
    OSN_PREFERENCE_NOTIFICATIONS_QUIET_END("osn_preference_key_notifications_quiet_end", Integer.valueOf(0), WelvatecFeature.GCM),
    OSN_PREFERENCE_NOTIFICATIONS_QUIET_START("osn_preference_key_notifications_quiet_start", Integer.valueOf(0), WelvatecFeature.GCM),
    OSN_PREFERENCE_NOTIFICATIONS_RECEIVE_LOGIN("osn_preference_key_notifications_receive_login", Boolean.FALSE, WelvatecFeature.GCM),
    OSN_PREFERENCE_NOTIFICATIONS_VIBRATE("osn_preference_key_notifications_vibrate", Boolean.TRUE, WelvatecFeature.GCM),
    /**
     * The only key here that uses the pref_key_ prefix instead of an advanced_ or osn_ one; the
     * key must stay as written so values already stored under it are still found.
     */
    OSN_PREFERENCE_VIDEO_SUBTITLES("pref_key_video_subtitles_enable", Boolean.FALSE, null);

    /**
     * Maps each key back to its constant; if two constants ever shared a key, the later one in
     * declaration order would replace the earlier one.
     */
    private static final Map<String, ApplicationPreference> s_typeLookup = new HashMap<>();
    /**
     * Enum constants are built before static initializers run, so values() is complete here; the
     * constructor cannot fill this map itself because it is not yet initialized when the
     * constructors run.
     */
    static
    {
        for (final ApplicationPreference type : values())
        {
            s_typeLookup.put(type.getId(), type);
        }
    }

    /**
     * The same string serves as the id, as the key in the lookup map and as the toString result.
     */
    private final String m_sPreferenceKey;
    private final Object m_defaultValue;
    /**
     * Null when the preference applies whatever the server supports.
     */
    private final WelvatecFeature m_requiredFeature;

    ApplicationPreference(final String preferenceKey, final Object defaultValue, final WelvatecFeature requiredFeature)
    {
        m_sPreferenceKey = preferenceKey;
        m_defaultValue = defaultValue;
        m_requiredFeature = requiredFeature;
    }

    /** The preference stored under the given key; null if none is. */
    public static ApplicationPreference findTypeById(final String preferenceId)
    {
        // HashMap.get gives null both for an unknown key and for a null key.
        return s_typeLookup.get(preferenceId);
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
        return m_requiredFeature;
    }

    @Override
    public String toString()
    {
        // Returns the key, not the constant name, so string concatenation and logging show the
        // stored key; name() still gives the constant name.
        return m_sPreferenceKey;
    }
}
