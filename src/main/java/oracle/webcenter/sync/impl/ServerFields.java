/*
 * Holds string constants for server field names, such as desktop client version limits, push
 * notification settings, license type and preview or thumbnail extension lists, so callers share
 * one spelling. Most Java names match their values.
 */
package oracle.webcenter.sync.impl;

public class ServerFields {

    public static final String CSRFToken = "CSRFToken";
    public static final String DesktopLatestMacOSXClientVersion = "DesktopLatestMacOSXClientVersion";
    public static final String DesktopLatestWindowsClientVersion = "DesktopLatestWindowsClientVersion";
    public static final String DesktopMinimumMacOSXClientVersion = "DesktopMinimumMacOSXClientVersion";
    public static final String DesktopMinimumWindowsClientVersion = "DesktopMinimumWindowsClientVersion";
    public static final String DesktopPushNotificationsRetentionDays = "DesktopPushNotificationsRetentionDays";
    public static final String DesktopPushNotificationsType = "DesktopPushNotificationsType";
    public static final String PreferredClientVersion = "PreferredClientVersion";
    public static final String allowEncryptedPDFPreview = "AllowEncryptedPDFPreview";
    public static final String licenseType = "licenseType";
    public static final String previewExclusiveIncludeExtensionList = "PreviewExclusiveIncludeExtensionList";
    /**
     * These two thumbnail constants have short Java names but map to longer ServerSide keys, so
     * use the constant rather than its name as a key.
     */
    public static final String ssImmediateThumbnailList = "ServerSideThumbnailExclusiveIncludeExtensionList";
    public static final String ssOnDemandThumbnailList = "ServerSideOnDemandThumbnailExclusiveIncludeExtensionList";

}
