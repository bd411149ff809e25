package com.oracle.ccs.documents.android.session.oauth2.service;

import android.net.Uri;

/**
 * The endpoints of the identity server.
 */
public final class AuthServiceConfiguration {

    public final Uri authorizationEndpoint;
    public final Uri tokenEndpoint;
    /** Null when the server offers no client registration. */
    public final Uri registrationEndpoint;
    /** Null when the server offers no logout. */
    public final Uri endSessionEndpoint;

    public AuthServiceConfiguration(Uri authorizationEndpoint, Uri tokenEndpoint, Uri registrationEndpoint,
                                    Uri endSessionEndpoint) {
        this.authorizationEndpoint = Preconditions.checkNotNull(authorizationEndpoint, "authorizationEndpoint cannot be null");
        this.tokenEndpoint = Preconditions.checkNotNull(tokenEndpoint, "tokenEndpoint cannot be null");
        this.registrationEndpoint = registrationEndpoint;
        this.endSessionEndpoint = endSessionEndpoint;
    }
}
