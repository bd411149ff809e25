/*
 * Runs, on its own background thread, a handshake that makes sure the logged-in user has a server
 * device record for this phone. It first checks login, GCM feature support and a non-empty FCM
 * registration ID. It then finds the server device by DeviceFactory's device ID, creates it if
 * absent, sends an update built from the current preferences and token, and touches it. When a
 * device object is held at the end, its server ID is saved through Welvatec.setDeviceId.
 */
package com.oracle.ccs.mobile.android.push.async;

import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.application.WelvatecFeature;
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
 * Device registration thread, which registers a device with the Welvatec server for push notifications.
 */
public final class DeviceRegistrationThread extends Thread
{
    private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

    private static final String NOT_LOGGED_IN_MSG = "[fcm] There is no logged in account in order to register this device for push notifications with Welvatec.";
    /**
     * The doubled single quotes are MessageFormat escapes, so ''{0}'' prints the logged parameter
     * inside single quotes.
     */
    private static final String DEVICE_NOT_REGISTERED_MSG = "[fcm] This device with device ID ''{0}'' has not yet been registered with GCM; Welvatec device registration cannot proceed yet.";
    private static final String DEVICE_INIT_SUCCESS_MSG = "[fcm] This device with device ID ''{0}'' and XObjectID of ''{1}'' successfully completed the push notification handshake with the Welvatec server.";
    private static final String DEVICE_INIT_FAILURE_MSG = "[fcm] This device could not be successfully registered or touched with the Welvatec server for push notifications; they will not be available for this account.";
    private static final String REGISTERING_ID_MSG      = "[fcm] Attempting device handshake with the Welvatec server with device ID ''{0}'' for push notifications.";
    private static final String REGISTERING_FAILURE_MSG = "[fcm] This device could not be successfully registered with the Welvatec server for push notifications; they will not be available for this account.";
    private static final String DEVICE_OUTDATED_MSG     = "[fcm] This device with XObjectID ''{0}'' has an outdated registration ID or API Key and will be updated.";
    private static final String DEVICE_CREATED_MSG      = "[fcm] This device with device ID ''{0}'' was created on the Welvatec server and now has an XObjectID of ''{1}''.";
    private static final String DEVICE_TOUCHED_MSG      = "[fcm] This device with device ID ''{0}'' and XObjectID ''{1}'' was touched.";


    /** Public constructor. */
    public DeviceRegistrationThread()
    {
        super("osn-push-device-registration-thread");
        // The handshake runs at the lowest thread priority, so it competes least with the app's
        // other threads.
        setPriority(MIN_PRIORITY);

    }
	
	@Override
	public void run()
	{
        CloudMessaging.log("Device registration thread!");
		// Without a logged-in account the thread ends before any server call, and no device ID is
		// stored.
		boolean status = Welvatec.isLoggedIn();
		if (!status)
		{
			s_logger.log(Level.WARNING, NOT_LOGGED_IN_MSG);
			return;
		}

        // An unsupported GCM feature ends the thread silently, without a log entry.
        status = Welvatec.isFeatureSupported(WelvatecFeature.GCM);
        if (!status)
            return;

        // deviceID is whatever was last passed to DeviceFactory.setDOCSDeviceId, or null if
        // nothing was set. isDeviceRegistered instead checks the FCM token, fetching it from
        // Firebase when none is stored.
        String deviceID = DeviceFactory.getDeviceId();
        if (!DeviceFactory.isDeviceRegistered())
        {
            s_logger.log(Level.INFO, DEVICE_NOT_REGISTERED_MSG, deviceID);
            return;
        }

        // Now, we know we're logged in, and we know there's a device registration with GCM.  Attempt to get/create a 
        // device for this logged in user.
        XDeviceInfo device = null;
        try
        {
            if ( CloudMessaging.isVerboseLog() )
                s_logger.log(Level.FINE, REGISTERING_ID_MSG, deviceID);

            XAPI api = Welvatec.getAPI();

            // Try and find the registered device, if it already exists.
            device = api.call(XDeviceModule.Server.class).findDevice(deviceID);
            // A null result means the server has no record for this physical ID. The new record
            // takes DeviceEnabled from the notification-enable preference and its groups from the
            // cached account preferences.
            if (device == null)
            {
                // ...didn't find the device, so create it!
                CloudMessaging.log("device not found...register it");
                XObjectID userID = Welvatec.getUser().ID;
                XDeviceCreateInfo newDevice = DeviceFactory.getNewDevice();
                device = api.call(XDeviceModule.Server.class).createDevice(userID, newDevice);

                // createDevice may return null; that case is handled by the check below.
                if (device != null) {
                    s_logger.log(Level.INFO, DEVICE_CREATED_MSG, new Object[]{deviceID, device.ID,});
                }
                
            }

            // Creation also failed; returning here leaves Welvatec's device ID unset.
            if (device == null)
            {
                s_logger.log(Level.WARNING, REGISTERING_FAILURE_MSG);
                return;
            }
            else if (DeviceFactory.isDeviceOutdated(device))
                s_logger.log(Level.INFO, DEVICE_OUTDATED_MSG, device.ID);

            // Always update the device so the server holds the current settings and registration ID.
            XDeviceUpdateInfo update = DeviceFactory.getUpdatedDevice();
            // device is replaced by the server's reply, and both the touch and the stored ID use
            // the ID from that reply.
            device = api.call(XDeviceModule.Server.class).updateDevice(device.ID, update);
            XObjectID updatedDeviceID = device.ID;

            // Now touch it!
            api.call(XDeviceModule.Server.class).touchDevice(updatedDeviceID);

            s_logger.log(Level.INFO, DEVICE_TOUCHED_MSG, new Object[] { deviceID, updatedDeviceID });
        }
        catch (Exception e)
        {
            // Any exception from the API calls ends up here. device keeps its last assigned value,
            // so a device found or created before a failing update still has its ID stored below.
            s_logger.log(Level.SEVERE, DEVICE_INIT_FAILURE_MSG, e);
        }

		// This is reached after success or a caught exception, but not after the early returns.
		// The success log uses the physical ID held in the server's device object.
		if (device != null)
		{
			Welvatec.setDeviceId(device.ID);
			s_logger.log(Level.INFO, DEVICE_INIT_SUCCESS_MSG, new Object[] { device.DevicePhysicalID, device.ID });
		}
	}
}
