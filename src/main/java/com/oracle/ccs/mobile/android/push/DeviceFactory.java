package com.oracle.ccs.mobile.android.push;

import android.os.Build;

import com.google.firebase.iid.FirebaseInstanceId;
import com.oracle.ccs.mobile.android.application.cache.AccountPreferencesCache;
import com.oracle.ccs.mobile.android.application.fcm.CloudMessaging;
import com.oracle.ccs.mobile.android.application.fcm.FcmListenerService;
import com.oracle.ccs.mobile.android.application.preferences.AccountPreference;
import com.oracle.ccs.mobile.android.application.preferences.IPreference;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.ccs.mobile.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import welvatec.common.modules.device.enums.XDeviceType;
import welvatec.common.modules.device.infos.XDeviceCreateInfo;
import welvatec.common.modules.device.infos.XDeviceInfo;
import welvatec.common.modules.device.infos.XDeviceUpdateInfo;
import welvatec.common.modules.notification.enums.XNotificationGroup;

/**
 * Static class for creating device components; routine to create a new or updated device.
 */
public final class DeviceFactory
{
    private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());
    private static final AccountPreferencesCache s_accountPreferenceCache = AccountPreferencesCache.instanceOf();


    /** Message sent when there is no device registration. */
    private static final String DEVICE_REGISTRATION_MISSING_MSG  = "[FCM] There is no FCM device registration ID.";

    /**
     * Stays null until setDOCSDeviceId is called, so any device built or looked up before that
     * carries a null physical ID.
     */
    private static String s_docsDeviceId = null;

    /** Dummy private constructor. */
    private DeviceFactory()
    {
    }


    /**
     * Sets the physical ID used by getNewDevice, getUpdatedDevice and both device threads' server
     * lookups; call it before those run.
     */
    public static void setDOCSDeviceId(String docsDeviceId)
    {
        log("setDOCSDeviceId=" + docsDeviceId);
        s_docsDeviceId = docsDeviceId;
    }

    public static String getDeviceId()
    {
        String useDOCSId = s_docsDeviceId;
        log(":getDeviceId:useDOCSId!=" + useDOCSId);
        return useDOCSId;
    }

    /** Logs the message through {@link CloudMessaging}. */
    private static void log(String message)
    {
        CloudMessaging.log(message);
    }



    /**
     * Returns a device representing this mobile device for creating for a user.
     */
    public static XDeviceCreateInfo getNewDevice()
    {
        XDeviceCreateInfo device = new XDeviceCreateInfo();

        // The bundle ID is always sent as null; only the fields below carry values.
        device.DeviceAppBundleID = null;
        device.DeviceEnabled = isNotificationEnabled();
        device.DeviceName = getDeviceName();
        device.DeviceNotificationSettings = getNotificationPreferences();
        device.DevicePhysicalID = getDeviceId();
        device.DeviceToken = getDeviceRegistrationId();
        // The type is GCM even though the token is read through the FCM listener service and
        // Firebase.
        device.DeviceType = XDeviceType.GCM;

        return device;
    }

    /**
     * Returns a device representing this mobile device for updating an existing device.
     */
    public static XDeviceUpdateInfo getUpdatedDevice()
    {
        log("getUpdatedDevice, isEnabled=" + isNotificationEnabled());
        XDeviceUpdateInfo device = new XDeviceUpdateInfo();

        device.DeviceAppBundleID = null;
        device.DeviceEnabled = isNotificationEnabled();
        device.DeviceName = getDeviceName();
        device.DeviceNotificationSettings = getNotificationPreferences();
        device.DevicePhysicalID = getDeviceId();
        device.DeviceToken = getDeviceRegistrationId();
        device.DeviceType = XDeviceType.GCM;

        return device;
    }

    /** Returns the device's model name as its device name. */
    private static String getDeviceName()
    {
        return Build.MODEL;
    }

    /** @return true if a registration ID is set */
    public static boolean isDeviceRegistered()
    {
        // Not a pure check: when no token is stored, this fetches one from Firebase and stores it.
        return StringUtil.isNotEmpty(getDeviceRegistrationId());
    }

    /*
     * Returns the registration ID that Google can source payloads to this device using.  If no registration ID is
     * stored, it is fetched from Firebase and stored; if that yields none, the empty or null value is returned.
     */
    public static String getDeviceRegistrationId()
    {
        // The stored token wins. Only null triggers a Firebase fetch, so an empty stored token is
        // returned as is.
        String registrationId = null;
        registrationId = FcmListenerService.getFcmToken();
        if(registrationId == null){
            log("stored token is null, get it again!");
            registrationId = FirebaseInstanceId.getInstance().getId();
            log("FirebaseInstanceId.getInstance().getId(()=" + registrationId);
            // Only a non-empty fetched ID is stored, so an empty result is fetched again on the
            // next call.
            if(StringUtil.isEmpty(registrationId)) {
                s_logger.log(Level.WARNING, DEVICE_REGISTRATION_MISSING_MSG);
            } else {
                FcmListenerService.setFcmToken(registrationId);
            }
        }



        return registrationId;
    }

    /** Returns true if the device needs an update of its registered device with the server. */
    public static boolean isDeviceOutdated(XDeviceInfo serverInfo)
    {

        // Only the token is compared. A changed name, enable flag or preference list does not
        // count as outdated.
        return !getDeviceRegistrationId().equals(serverInfo.DeviceToken);

    }

    /** @return a {@link List} of {@link XNotificationGroup} representing all the preferences set in the preference cache. */
    private static List<XNotificationGroup> getNotificationPreferences()
    {
        log("getNotificationPrefs in DeviceFactory");
        List<XNotificationGroup> notificationGroups = new ArrayList<XNotificationGroup>();

        // A group is sent only for AccountPreference keys with a non-null Welvatec group whose
        // cached boolean is true. Other key types are logged and skipped, and an empty cache gives
        // an empty list.
        for (IPreference preference : s_accountPreferenceCache.keySet())
        {
            if (preference instanceof AccountPreference)
            {
                AccountPreference accountPreference = (AccountPreference) preference;
                XNotificationGroup group = accountPreference.getWelvatecPreference();
                if (group != null && s_accountPreferenceCache.getBoolean(accountPreference))
                    notificationGroups.add(group);
            }
            else
                s_logger.log(Level.WARNING, "An invalid preferece with key ''{0}'' was found in the account preferences cache.", preference.getId());
        }

        // The group list is logged only when verbose logging is on, so quiet runs skip the extra
        // loop.
        if ( CloudMessaging.isVerboseLog() )
        {
            s_logger.log(Level.INFO, "[fcm] The following notification preferences are being sent to the server...");
            for (XNotificationGroup group : notificationGroups)
                s_logger.log(Level.INFO, "[fcm]     - {0}", group.name());
        }

        return notificationGroups;
    }

    /**
     * Retrieves the preference holding the Notification Enable value; returns the boolean value.
     */
    private static boolean isNotificationEnabled()
    {
        // This flag becomes DeviceEnabled on both create and update.
        return s_accountPreferenceCache.getBoolean(AccountPreference.OSN_PREFERENCE_NOTIFICATION_ENABLE);
    }
}
