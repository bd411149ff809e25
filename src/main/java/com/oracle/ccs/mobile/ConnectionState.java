package com.oracle.ccs.mobile;

/**
 * Connection state of the conversation and document servers, as held by the application.
 */
public enum ConnectionState {
    CONNECTED,
    DISCONNECTED,
    LOGGED_OUT,
    NETWORK_UNAVAILABLE
}
