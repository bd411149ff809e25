package com.oracle.ccs.documents.android.session.oauth2;

import com.oracle.ccs.documents.android.session.LoginLoggingUtils;

import oracle.webcenter.sync.client.AuthenticationType;

/**
 * This enum describes the type of authentication to be performed between the client
 * and ADF sync. It allows browser oauth login to be enabled / disabled.
 */

public enum OAuthAuthenticationType {
    Basic,          // Use Basic Authentication
    Bearer,         // Use Bearer OAuth2
    Browser;        // Use Browser

    /**
     * Maps by constant name. A value with no same-named sync client type falls back to Bearer.
     */
    public AuthenticationType getSyncClientAuthType() {
        try {
            return AuthenticationType.valueOf(this.name());
        } catch (Exception e) {
            return AuthenticationType.Bearer;
        }
    }

    /**
     * valueOf is case-sensitive, so "basic", null or any unknown string logs a warning and yields
     * Bearer.
     */
    public static OAuthAuthenticationType parseString(String str) {
        OAuthAuthenticationType result;
        try {
            result = OAuthAuthenticationType.valueOf(str);
        } catch (Exception e) {
            LoginLoggingUtils.logWarning("Unexpected OAuthAuthenticationType string" + str);
            result=Bearer;
        }

        return result;
    }
}
