/*
 * Holds the device's push-notification state and its notification channels. initialize must run
 * first. It creates the three low-importance channels on Android O and later, then checks Google
 * Play services availability and records the result in a static flag. isDeviceReady,
 * getCurrentStateStatusMessage and isActive combine that flag with the GCM feature flag, the
 * device registration, the login state and the connection state; before initialize succeeds they
 * all report the device as unsupported. getCurrentStateStatusMessage returns 0 when every check
 * passes, and otherwise the string resource id of the first failing check. log and the verbose
 * registration message write only when the verbose FCM debug preference is on.
 */
package com.oracle.ccs.mobile.android.application.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.mobile.ConnectionState;
import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.application.WelvatecFeature;
import com.oracle.ccs.mobile.android.application.cache.ApplicationPreferencesCache;
import com.oracle.ccs.mobile.android.application.preferences.ApplicationPreference;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.ccs.mobile.android.push.DeviceFactory;
import com.oracle.ccs.mobile.annotations.FeatureFlag;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.cloud.documents.android.CloudDocumentsApplication;

public final class CloudMessaging {
    public static final String TAG = "[fcm]";
    /**
     * Built when the class loads, so GlobalContext must already hold a context. The position of
     * each entry is what a ChannelType index refers to.
     */
    private static final Channel[] m_channels = new Channel[]{
            new Channel("Conversations", GlobalContext.getContext().getString(R.string.titlebar_conversations)),
            new Channel("Flags", GlobalContext.getContext().getString(R.string.titlebar_flags)),
            new Channel("Documents", GlobalContext.getContext().getString(R.string.titlebar_documents)),
    };
    private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());
    /**
     * Stays false until initialize finds Google Play services available.
     */
    private static boolean s_isFCMSupported = false;
    private static final ApplicationPreferencesCache s_applicationPreferencesCache = ApplicationPreferencesCache.instanceOf();

    public static String getChannelID(ChannelType channelType) {
        // Maps a ChannelType through its index into the channels array; for example, DOCUMENTS has
        // index 2 and gives the id "Documents".
        return channelType.index <= m_channels.length ? m_channels[channelType.index].id : "";
    }

    public static boolean isVerboseLog() {
        return (s_applicationPreferencesCache.getBoolean(ApplicationPreference.ADVANCED_PREFERENCE_DEBUG_VERBOSE_FCM));
    }

    public static void log(String message) {
        if (isVerboseLog()) {
            s_logger.info(TAG + message);
        }
    }

    private CloudMessaging() {
    }

    public static void initialize() {
        log("initialize");
        final Context context = GlobalContext.getContext();
        // Local notifications (downloads, uploads, flags) post on these channels too, so they are
        // created whether or not FCM is supported. Android 7 has no channels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            log("Create notification channels!");
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            for (final Channel channel : m_channels) {
                notificationManager.createNotificationChannel(new NotificationChannel(channel.id, channel.name, channel.importance));
            }
        }
        final GoogleApiAvailabilityLight apiAvailability = GoogleApiAvailabilityLight.getInstance();
        final int code = apiAvailability.isGooglePlayServicesAvailable(context);
        // Any result code other than SUCCESS disables cloud messaging, for example when Play
        // services is missing or needs an update. The code is included in the warning.
        if (code == ConnectionResult.SUCCESS) {
            log("This device supports FCM");
            s_isFCMSupported = true;

            // initialize does not register the device here; an existing registration is only
            // reported, and only in verbose mode.
            if (DeviceFactory.isDeviceRegistered()) {
                if (isVerboseLog()) {
                    s_logger.log(Level.INFO, "[fcm]This application has a cached FCM device registration ID of ''{0}'' in the FCM shared preferences.", DeviceFactory.getDeviceRegistrationId());
                }
            }
        }
        else {
            s_logger.log(Level.WARNING, "[fcm]This device is not compatible with FCM; cloud messaging will be disabled.  code=" + code);
            s_isFCMSupported = false;
        }
    }

    private static boolean isDeviceSupported() {
        return s_isFCMSupported;
    }
    private static boolean isDeviceRegistered() {
        return DeviceFactory.isDeviceRegistered();
    }

    private static boolean isServerSupported() {
        return Welvatec.isFeatureSupported(WelvatecFeature.GCM);
    }

    /**
     * Checks only the feature flag, the device support and the registration. Login, connections
     * and server support are left to getCurrentStateStatusMessage.
     */
    public static boolean isDeviceReady() {
        return (FeatureFlag.GCM.Enabled && isDeviceSupported() && isDeviceRegistered());
    }

    /**
     * The checks run in a fixed order and the first failure decides the message. For example, with
     * the flag on, the device supported and registered, the user logged in, DOCS connected,
     * checkOSN false and a server lacking the GCM feature, the result is the server-not-supported
     * message. Passing checkOSN true also requires a connected OSN and an initialized
     * SyncClientManager.
     */
    public static int getCurrentStateStatusMessage(boolean checkOSN) {
        if (FeatureFlag.GCM.Enabled) {
            if (isDeviceSupported()) {
                if (isDeviceRegistered()) {
                    if (Welvatec.isLoggedIn() && (!checkOSN || (CloudDocumentsApplication.getOSNConnectionStatus().equals(ConnectionState.CONNECTED) && SyncClientManager.isInitialized())) && CloudDocumentsApplication.getDOCSConnectionStatus().equals(ConnectionState.CONNECTED)) {
                        if (isServerSupported()) {
                            return 0;
                        }
                        else {
                            return R.string.error_account_notification_server_not_supported;
                        }
                    }
                    else {
                        return R.string.error_account_notification_server_not_connected;
                    }
                }
                else {
                    return R.string.error_account_notification_device_not_registered;
                }
            }
            else {
                return R.string.error_account_notification_device_not_supported;
            }
        }
        // Reached only when the GCM feature flag is off.
        return R.string.error_account_notification_device_not_enabled;
    }

    /**
     * Active means that every check passes, including the OSN connection and SyncClientManager
     * checks.
     */
    public static boolean isActive() {
        return getCurrentStateStatusMessage(true) == 0;
    }

    /**
     * Each constant carries the position of its channel in the channels array.
     */
    public enum ChannelType {

        CONVERSATION(0),
        FLAGS(1),
        DOCUMENTS(2);

        ChannelType(int index) {
            this.index = index;
        }
        final int index;
    }

    /**
     * The importance is always IMPORTANCE_LOW; callers supply only the id and the display name.
     */
    public static final class Channel {

        public Channel(String id, String name) {
            this.id = id;
            this.name = name;
            this.importance = NotificationManager.IMPORTANCE_LOW;
        }

        final String id;
        final String name;
        final int importance;
    }

}
