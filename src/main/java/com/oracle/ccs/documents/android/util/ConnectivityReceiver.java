/*
 * Listens for system connectivity broadcasts and reports status changes after a four-second
 * debounce on the main looper. register() creates one instance, whose constructor registers it for
 * CONNECTIVITY_ACTION with the application context. onReceive records the newly observed status
 * and reschedules a single delayed report. When that report runs, it compares the observed status
 * with the last reported one, posts a NetworkStatusChangeEvent on the event bus and then updates
 * the OSN connection state.
 */
package com.oracle.ccs.documents.android.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.oracle.ccs.documents.android.ContentApplication;
import com.oracle.ccs.documents.android.async.BusProvider;
import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.mobile.ConnectionState;
import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.log.LogCategory;

import java.util.logging.Logger;

import oracle.webcenter.cloud.documents.android.CloudDocumentsApplication;

/**
 * Receiver that listens for changes in connectivity state. It sets the OSN state to network
 * unavailable when the network goes down and restores it once the network is up.
 *
 */
public final class ConnectivityReceiver extends BroadcastReceiver {
    private static final String TAG = "[network]";
    private static final Logger LOG = LogUtil.getLogger(ConnectivityReceiver.class);

    private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

    public static void log(String message) {
        s_logger.info(TAG + message);
    }

    /**
     * Debounce delay in ms: 4 * 1000 = 4000, so a report trails the last status change by four
     * seconds.
     */
    private static final long DELAY_REPORT_NETWORK_STATUS = 4 * 1000;

    /**
     * Lets repeat calls to register() reuse the existing receiver instead of registering another
     * one.
     */
    private static ConnectivityReceiver instance;

    public static void register() {
        if (instance == null) {
            instance = new ConnectivityReceiver(ContentApplication.appCtx());
        }
    }

    private final Context appContext;
    private final Handler handler;
    /**
     * Last status posted on the bus; it starts false, so a first connected broadcast counts as a
     * change.
     */
    private boolean networkReportedConnectionStatus;
    /**
     * Latest status seen by onReceive; it differs from the reported status while a report is
     * pending.
     */
    private boolean networkObservedConnectionStatus;
    private final Runnable callbackReportNetworkStatus = new Runnable() {
        @Override
        public void run() {
            // Example: with both fields true, an offline broadcast followed by an online one
            // within four seconds leaves them equal when the runnable fires, so nothing is posted.
            if (networkReportedConnectionStatus != networkObservedConnectionStatus) {
                log("Reporting connection status change to: "
                        + (networkObservedConnectionStatus ? "connected" : "disconnected"));

                NetworkStatusChangeEvent networkStatusEvent =
                        new NetworkStatusChangeEvent(networkObservedConnectionStatus);
                BusProvider.eventBus().post(networkStatusEvent);

                networkReportedConnectionStatus = networkObservedConnectionStatus;
                updateOSNState(networkObservedConnectionStatus);
            }
        }
    };

    private ConnectivityReceiver(Context context) {
        // The application context is kept so the registration is not tied to the lifetime of the
        // calling component.
        appContext = context.getApplicationContext();
        // Posting to the main looper makes the report run on the same thread that Android uses for
        // receivers registered without a handler, so both status fields are touched from one
        // thread.
        handler = new Handler(appContext.getMainLooper());
        appContext.registerReceiver(this, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            final boolean isOnline = isOnline();
            log("ConnectivityReceiver CONNNECTIVITY_ACTION!; connected=" + isOnline);
            // A repeated broadcast with an unchanged status is ignored and does not push back a
            // pending report.
            if (isOnline != networkObservedConnectionStatus) {
                // Report the change only after a delay; a newer change replaces the pending report.
                handler.removeCallbacks(callbackReportNetworkStatus);
                log("post connectivity change status");
                handler.postDelayed(callbackReportNetworkStatus, DELAY_REPORT_NETWORK_STATUS);
                networkObservedConnectionStatus = isOnline;

            }
        }
    }

    // Marks the OSN connection as network unavailable when offline, and as connected again
    // when the network is back while not logged in.
    private void updateOSNState(boolean isOnline) {
        log("updateOsnState=" + isOnline);
        if (!isOnline) {
            CloudDocumentsApplication.onOSNConnectionStatusChanged(ConnectionState.NETWORK_UNAVAILABLE);
        }

        if (isOnline && !Welvatec.isLoggedIn()) {
            s_logger.severe(TAG + "NetworkConnectivityReceiver : Network available and not welvatec logged in");
            final ConnectionState state = CloudDocumentsApplication.getOSNConnectionStatus();
            s_logger.severe(TAG + "NetworkConnectivityReceiver : state = " + state);
            // Only these two states are moved to CONNECTED; any other state is left as it is.
            if (state == ConnectionState.NETWORK_UNAVAILABLE || state == ConnectionState.DISCONNECTED) {
                s_logger.severe(TAG + "NetworkConnectivityReceiver : calling onOSNConnectionStatusChanged with state restored");
                CloudDocumentsApplication.onOSNConnectionStatusChanged(ConnectionState.CONNECTED);
            }
        }
    }

    /**
     * No active network counts as offline, the same as one that exists but is not connected.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) GlobalContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return (activeNetwork != null && activeNetwork.isConnected());
    }
}
