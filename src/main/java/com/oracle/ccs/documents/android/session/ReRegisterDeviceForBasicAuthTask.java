package com.oracle.ccs.documents.android.session;

import com.oracle.ccs.documents.android.api.SyncClientAsyncTask;
import com.oracle.ccs.mobile.android.application.authentication.ConnectionProfile;
import com.oracle.webcenter.cloud.documents.android.R;

import oracle.webcenter.sync.client.SyncClient;
import oracle.webcenter.sync.exception.SyncException;

/**
 * Registers the device again after the server revoked it. Only for Basic accounts, whose stored
 * credentials still sign in; {@link LoginTask#registerDevice} saves the profile with the new device.
 */
public final class ReRegisterDeviceForBasicAuthTask extends SyncClientAsyncTask<DeviceRegisteredEvent> {

    private final ConnectionProfile profile;
    private final SyncClient syncClient;

    private ReRegisterDeviceForBasicAuthTask(ConnectionProfile profile, SyncClient syncClient) {
        super(R.string.browse_error_generic);
        this.profile = profile;
        this.syncClient = syncClient;
    }

    public static void createAndExecute(ConnectionProfile profile, SyncClient syncClient) {
        new ReRegisterDeviceForBasicAuthTask(profile, syncClient).executeConcurrent();
    }

    @Override
    protected DeviceRegisteredEvent performOperation() throws SyncException {
        LoginTask.registerDevice(profile, syncClient, true);
        return new DeviceRegisteredEvent(profile, true);
    }
}
