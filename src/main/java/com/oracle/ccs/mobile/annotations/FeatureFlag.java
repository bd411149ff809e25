package com.oracle.ccs.mobile.annotations;

import com.oracle.ccs.mobile.android.application.cache.ApplicationPreferencesCache;
import com.oracle.ccs.mobile.android.application.preferences.ApplicationPreference;

/**
 * Build-time feature switches. A feature that one of the app's jobs needs is on; debug and
 * experimental switches are off. BLOCK_STARTER_SERVER_LOGIN is a licence check and stays on.
 */
public enum FeatureFlag {
    ACTION_FRAMEWORK(true),
    ASSET_REPOSITORY(true),
    BLOCK_STARTER_SERVER_LOGIN(true),
    CONVERSATION_LIST_FOOTER(false),
    DIGITAL_ASSETS(true),
    /** Debug: always download thumbnails again. */
    DISABLE_THUMBNAIL_IMAGE_CACHE(false),
    DOC_CONV_DECORATION_INLINE(true),
    DOC_CONV_DECORATION_OVERLAY_ICON(false),
    DOC_THUMBNAIL_CENTER_SQUARE(true),
    /** Off: the back channel runs on every screen, not only on the conversation screens. */
    ENABLE_BC_SOCIAL_SCREENS_ONLY(false),
    ENABLE_OIC_WORKFLOW(true),
    ENABLE_PRESENCE_RINGS(true),
    ENABLE_PRESENCE_SERVICE(true),
    FIND_BAR(true),
    GCM(true),
    GLIDE(true),
    GROUPS(true),
    GROUPS_SEARCH(true),
    INVITE_USERS(true),
    LOCAL_NOTIFICATIONS(true),
    MENTIONS_SUPPORT(true),
    OAUTH(true),
    OPTIMIZE_WORKFLOW(false),
    /** On: sign in to the conversation server with basic authentication over http too. */
    OSN_BASICAUTH_LOGIN(true),
    OUTSIDERS(true),
    PRECHECK_FOR_REDIRECT(true),
    SEND_FEEBACK(true),
    USE_CAAS_FOR_MEDIA_STREAMING(false),
    USE_X_WELVATEC_BCYIELD(true),
    VIDEO_TRANSCODING(true);

    public final boolean Enabled;

    FeatureFlag(boolean enabled) {
        Enabled = enabled;
    }

    /** Mentions are built in and not switched off in the advanced settings. */
    public static boolean isMentionsFeatureEnabled() {
        return MENTIONS_SUPPORT.Enabled
                && ApplicationPreferencesCache.instanceOf().getBoolean(ApplicationPreference.ADVANCED_PREFERENCE_ENABLE_MENTIONS);
    }

    /** The dashboard shows the mentions tile whenever mentions are on. */
    public static boolean isMentionsDashboardVisible() {
        return isMentionsFeatureEnabled();
    }
}
