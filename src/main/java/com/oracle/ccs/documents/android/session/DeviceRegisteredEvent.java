package com.oracle.ccs.documents.android.session;

import com.oracle.ccs.mobile.android.application.authentication.ConnectionProfile;

/**
 * Broadcast event raised when a device has been registered
 * with the cloud environment.
 */

public class DeviceRegisteredEvent {

    public ConnectionProfile updatedConnectionProfile;
    public boolean reregistered;

    /**
     * The constructor is package-private, so only code in this package raises the event.
     */
    DeviceRegisteredEvent(ConnectionProfile updatedConnection, boolean reregistered) {
        this.updatedConnectionProfile = updatedConnection;
        this.reregistered = reregistered;
    }


}
