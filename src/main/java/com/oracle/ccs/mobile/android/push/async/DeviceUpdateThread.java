/*
 * Pushes the current notification preferences and FCM registration ID to the server, on its own
 * background thread. After checking login and a non-empty registration ID, it looks up the server
 * device by DeviceFactory.getDeviceId. If none exists it creates one and stops; otherwise it sends
 * a DeviceFactory.getUpdatedDevice payload. It skips the GCM feature check and the touch call that
 * the registration thread makes.
 */
package com.oracle.ccs.mobile.android.push.async;

import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.application.fcm.CloudMessaging;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.ccs.mobile.android.push.DeviceFactory;

import java.util.logging.Level;
import java.util.logging.Logger;

import welvatec.common.modules.device.XDeviceModule;
import welvatec.common.modules.device.infos.XDeviceCreateInfo;
import welvatec.common.modules.device.infos.XDeviceInfo;
import welvatec.common.modules.device.infos.XDeviceUpdateInfo;
import welvatec.core.api.XAPI;
import welvatec.core.id.XObjectID;

/**
 * Device update thread, which updates a device with the Welvatec server for push notifications.
 */
public final class DeviceUpdateThread extends Thread
{
    private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

    private static final String NOT_LOGGED_IN_MSG = "[fcm] There is no logged in account in order to update this device for push notifications with Welvatec.";
    private static final String DEVICE_NOT_REGISTERED_MSG = "[fcm] This device with device ID ''{0}'' has not yet been registered with GCM; Welvatec device update cannot proceed.";
    private static final String DEVICE_UPDATE_FAILURE_MSG = "[fcm] This device could not be successfully updated with the Welvatec server for push notifications; they will not be available for this account.";
    
    private static final String REGISTERING_ID_MSG     = "[fcm] Attempting device update with the Welvatec server with device ID ''{0}'' for push notifications.";
    private static final String DEVICE_UPDATE_MSG      = "[fcm] This device with XObjectID ''{0}'' is being updated.";
    /**
     * The doubled single quotes are MessageFormat escapes that print quotes around each parameter.
     */
    private static final String DEVICE_CREATED_MSG     = "[fcm] This device with device ID ''{0}'' and XObjectID ''{1}''' was updated on the Welvatec server.";

    /**
     * Public constructor.
     */
    public DeviceUpdateThread()
    {
        super("osn-push-device-update-thread");
        // The update runs at the lowest thread priority, like the registration thread.
        setPriority(MIN_PRIORITY);
    }

    @Override
    public void run()
    {
        CloudMessaging.log("DeviceUpdateThread-run!");
        boolean status = Welvatec.isLoggedIn();
        // Without a logged-in account the thread ends with no server call and no stored device ID.
        if (!status)
        {
            s_logger.log(Level.WARNING, NOT_LOGGED_IN_MSG);
            return;
        }

        String deviceID = DeviceFactory.getDeviceId();
        // This checks the FCM token, not deviceID; deviceID may still be null here if it was never
        // set.
        if (!DeviceFactory.isDeviceRegistered())
        {
            s_logger.log(Level.INFO, DEVICE_NOT_REGISTERED_MSG, deviceID);
            return;
        }

        XDeviceInfo device = null;
        try
        {
            // This is logged at INFO every time, whereas the registration thread logs it only in
            // verbose mode, at FINE.
            s_logger.log(Level.INFO, REGISTERING_ID_MSG, deviceID);

            XAPI api = Welvatec.getAPI();

            // Try and find the registered device, if it already exists.
            device = api.call(XDeviceModule.Server.class).findDevice(deviceID);
            // A missing server record gets the full creation payload, which already carries the
            // current preferences and token, so no update follows.
            if (device == null)
            {
                // ...didn't find the device, so create it instead of updating it.
                XObjectID userID = Welvatec.getUser().ID;
                XDeviceCreateInfo newDevice = DeviceFactory.getNewDevice();
                device = api.call(XDeviceModule.Server.class).createDevice(userID, newDevice);

                if (device != null) {
                    s_logger.log(Level.INFO, DEVICE_CREATED_MSG, new Object[]{deviceID, device.ID, });
                    Welvatec.setDeviceId(device.ID);
                }
                // Returning here skips the update; a newly created device's ID was saved above.
                return;
            }

            s_logger.log(Level.INFO, DEVICE_UPDATE_MSG, device.ID);

            // Send the current settings and registration ID to the server.
            XDeviceUpdateInfo update = DeviceFactory.getUpdatedDevice();
            // device becomes the server's reply. If this call throws, device still holds the found
            // record, whose ID is then stored below.
            device = api.call(XDeviceModule.Server.class).updateDevice(device.ID, update);

        }
        catch (Exception e)
        {
            // Any exception from the lookup, create or update calls is logged here instead of
            // ending the thread abnormally.
            s_logger.log(Level.SEVERE, DEVICE_UPDATE_FAILURE_MSG, e);
        }

        // This is reached after a successful update or a caught exception; the returns above
        // bypass it.
        if (device != null)
        {
            Welvatec.setDeviceId(device.ID);
        }
    }
}
