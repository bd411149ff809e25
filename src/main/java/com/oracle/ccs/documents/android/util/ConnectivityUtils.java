package com.oracle.ccs.documents.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;

/**
 * Utilities for retrieving information about network connectivity.
 *
 */
public final class ConnectivityUtils {

    /** Exception thrown when network connectivity is not ready or available. */
    public static class NetworkNotReadyException extends IOException {

        /**
         * IOException is Serializable, so a subclass declares its own version id.
         */
        private static final long serialVersionUID = 1L;

        public NetworkNotReadyException() {
            super("No network connectivity");
        }
    }

    /**
     * Returns the active network.
     *
     * @param context The Activity or Service context.
     * @return A NetworkInfo instance or null.
     */
    public static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm =
            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    /**
     * Returns whether the active network is connected.
     *
     * @param context The Activity or Service context.
     * @return True if there is an active and connected network.
     */
    public static boolean isNetworkConnected(Context context) {
        boolean connected = false;
        if (context == null) {
            // A null context counts as not connected, so checkConnectivity throws instead of
            // failing on null.
            return false;
        }
        NetworkInfo info = getActiveNetwork(context);
        if (info != null && info.isConnected()) {
            connected = true;
        }

        return connected;
    }

    /**
     * Returns whether the active network is a connected WiFi network.
     *
     * @param context The Activity or Service context.
     * @return True if there is an active and connected WiFi network.
     */
    public static boolean isWifiActive(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // Needs an active network that is both connected and of type WiFi; a connected mobile
        // network gives false.
        if (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

    /**
     * Throws an exception if network is not available.
     *
     * @param context The Activity or Service context.
     * @throws NetworkNotReadyException If network is not ready.
     */
    public static void checkConnectivity(Context context) throws NetworkNotReadyException {
        // Throws the same exception for a null context and for a missing or disconnected network.
        if (!isNetworkConnected(context)) {
            throw new NetworkNotReadyException();
        }
    }
}
