/*
 * Immutable event holding one flag, true when the network is restored, stored exactly as passed
 * in.
 */
package com.oracle.ccs.documents.android.util;

public final class NetworkStatusChangeEvent{

    private final boolean networkRestored;

    public NetworkStatusChangeEvent(final boolean networkStatus) {
        this.networkRestored = networkStatus;
    }

    public boolean isNetworkRestored() {
        return networkRestored;
    }
}
