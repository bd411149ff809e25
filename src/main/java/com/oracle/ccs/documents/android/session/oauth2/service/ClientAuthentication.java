package com.oracle.ccs.documents.android.session.oauth2.service;

import java.util.Map;

/**
 * How the client proves itself to the token endpoint: headers and/or body parameters.
 */
public interface ClientAuthentication {

    /** The client's authentication method is not one this app knows. */
    class UnsupportedAuthenticationMethod extends Exception {
        public UnsupportedAuthenticationMethod(String method) {
            super("Unsupported client authentication method: " + method);
        }
    }

    /** @return the request headers, or null for none */
    Map<String, String> getRequestHeaders(String clientId);

    /** @return the body parameters, or null for none */
    Map<String, String> getRequestParameters(String clientId);
}
