/*
 * Listens for the network-changed broadcast. When it arrives, it reads the current OSN and DOCS
 * connection states from CloudDocumentsApplication and passes them to every activity. The intent
 * itself carries no state that is used.
 */
package com.oracle.ccs.mobile.android.bc;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.oracle.ccs.documents.android.util.ConnectivityReceiver;
import com.oracle.ccs.mobile.ConnectionState;

import oracle.webcenter.cloud.documents.android.CloudDocumentsApplication;

public final class NetworkCallback
    extends BaseCallback
{
    public NetworkCallback(Application application)
    {
        super(application);
    }

    public static IntentFilter getIntentFilter()
    {
        // A new filter is built on each call, matching only the network-change action.
        return new IntentFilter("osn.intent.action.NETWORK_CONNECTION_CHANGED");
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        super.onReceive(context, intent);

        // Alert all the callback clients
        ConnectivityReceiver.log("Received the OSN Network Changed broadcast, alerting all Activities...");

        // Both states are read at the moment the broadcast is handled, not taken from the intent
        // extras.
        ConnectionState osnConnectionStatus = CloudDocumentsApplication.getOSNConnectionStatus();
        ConnectionState docsConnectionStatus = CloudDocumentsApplication.getDOCSConnectionStatus();
        this.getActivityStackProxy().onConnectionStatusChanged(osnConnectionStatus, docsConnectionStatus);
    }
}
