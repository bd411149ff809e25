/*
 * Checks that signing in registers this device with the social server, storing the Firebase
 * instance id as its token. It also checks that FcmListenerService.onNewToken later replaces that
 * token on the same device record. Devices are looked up by DeviceFactory.getDeviceId(), and
 * registration finishes after sign-in returns, hence the polling.
 */
package com.oracle.ccs.mobile.android.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.google.firebase.iid.FirebaseInstanceId;
import com.oracle.ccs.documents.android.AppHost;
import com.oracle.ccs.mobile.android.application.Welvatec;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import welvatec.common.modules.device.XDeviceModule;
import welvatec.common.modules.device.infos.XDeviceInfo;

/** Sign-in registers this device with the social server, and a new push token from Google's push service updates it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PushRegistrationTest {

    private AppHost.Session m_session;

    @After
    public void stop() {
        // Stops the servers that the sign-in started.
        m_session.servers.stop();
    }

    @Test
    public void signInAndNewPushTokenRegisterThisDevice() throws Exception {
        m_session = AppHost.startSignedIn("casey", "casey-pass-1");
        // at sign-in, with this app's Firebase instance id
        assertTrue(AppHost.waitFor(() -> Welvatec.getDeviceId() != null));
        // Proxy to the server's device module, used to read back what the app registered.
        XDeviceModule.Server devices = Welvatec.getAPI().call(XDeviceModule.Server.class);
        XDeviceInfo device = devices.findDevice(DeviceFactory.getDeviceId());
        // The id the app keeps locally must match the server's record.
        assertEquals(Welvatec.getDeviceId(), device.ID);
        assertEquals(FirebaseInstanceId.getInstance().getId(), device.DeviceToken);

        // Delivers a new token to the push service, as the push library would.
        org.robolectric.Robolectric.buildService(com.oracle.ccs.mobile.android.application.fcm.FcmListenerService.class).create().get()
                .onNewToken("push-token-1");
        // Polls, because the update reaches the server asynchronously.
        assertTrue(AppHost.waitFor(() -> "push-token-1".equals(devices.findDevice(DeviceFactory.getDeviceId()).DeviceToken)));
        // Same record id, so the token is updated in place and no second device is registered.
        assertEquals(device.ID, devices.findDevice(DeviceFactory.getDeviceId()).ID);
    }
}
