/*
 * Reads membership-related switches and messages from the tenant configuration settings, which are
 * loaded once at construction and may come from cache. Also provides the "[member]"-prefixed
 * logger used by the invite screen.
 */
package com.oracle.ccs.documents.android.users;

import android.app.Activity;

import com.oracle.ccs.mobile.android.application.cache.ApplicationPreferencesCache;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.ccs.mobile.annotations.FeatureFlag;

import java.util.logging.Logger;

import oracle.cloud.mobile.cec.sdk.management.model.system.ConfigSettingList;
import oracle.webcenter.cloud.documents.android.CloudDocumentsApplication;

/***
 * collection of object to hold on to the different membership features seperate from the normal system configuration settings
 */
public class MembershipSettings {
    public static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());
    static final ApplicationPreferencesCache s_applicationPreferencesCache = ApplicationPreferencesCache.instanceOf();

    public static void log(String message) {
        if (isVerboseLog()) {
            // isVerboseLog returns true, so every message is logged at INFO level with the TAG
            // prefix.
            MembershipSettings.s_logger.info( TAG + message );
        }
    }
    public static boolean isVerboseLog() { return true; }
    public static final String TAG = "[member]";

    public MembershipSettings(Activity activity) {
        boolean allowCached = true;
        // allowCached lets previously stored settings be used instead of a fresh load. The
        // activity is null when the no-argument constructor is used.
        systemSettings = CloudDocumentsApplication.getCurrentConfigSettings(activity, allowCached);
    }
    public MembershipSettings() { this( null ); }
    private final ConfigSettingList systemSettings;

    public boolean isExternalUsersEnabled() { return systemSettings.getExternalUsersEnabled(); }
    public boolean isTypeAheadSearchEnabled() { return systemSettings.getTypeAheadSearchEnabled(); }
    public boolean isInviteUsersEnabled() {
        // Invites are enabled only when the INVITE_USERS feature flag and the tenant invite
        // setting are both true.
        return FeatureFlag.INVITE_USERS.Enabled
                && systemSettings.getValueAsBoolean("cec.tenant.service.user.invite.enabled", true)
        ;
    }
    public String getCustomExternalDisabledMessage() {
        // Tenant-defined text for when external users are disabled, read straight from its
        // configuration key.
        return systemSettings.getValueAsString("cec.identity.ext.users.disabled.message");
    }

    public String getCustomMembershipMessage() { return systemSettings.getCustomMembershipListMessage(); }


}
