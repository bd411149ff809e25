package com.oracle.ccs.documents.android.session.oauth2.service;

import java.util.Map;

/**
 * The state of one sign-in: the last authorization response, the last token response, the refresh
 * token and the last error.
 */
public final class AuthState {

    /** A public client (PKCE): the client id in the request body is its only credential. */
    private static final ClientAuthentication NO_CLIENT_AUTHENTICATION = new ClientAuthentication() {
        @Override
        public Map<String, String> getRequestHeaders(String clientId) {
            return null;
        }

        @Override
        public Map<String, String> getRequestParameters(String clientId) {
            return null;
        }
    };

    private final AuthServiceConfiguration configuration;
    private AuthResponse lastAuthResponse;
    private TokenResponse lastTokenResponse;
    private String refreshToken;
    private AuthorizationException authorizationException;

    public AuthState(AuthServiceConfiguration configuration) {
        this.configuration = configuration;
    }

    public AuthServiceConfiguration getAuthServiceConfiguration() {
        return configuration;
    }

    /** Takes the result of an authorization request; a new code makes earlier tokens void. */
    public void update(AuthResponse response, AuthorizationException ex) {
        if (ex != null) {
            authorizationException = ex;
            return;
        }
        lastAuthResponse = response;
        lastTokenResponse = null;
        refreshToken = null;
        authorizationException = null;
    }

    /** Takes the result of a token request; a refresh without a new refresh token keeps the old one. */
    public void update(TokenResponse response, AuthorizationException ex) {
        if (ex != null) {
            authorizationException = ex;
            return;
        }
        lastTokenResponse = response;
        if (response.refreshToken != null) {
            refreshToken = response.refreshToken;
        }
        authorizationException = null;
    }

    /** @return true when the last request succeeded and gave a token */
    public boolean isAuthorized() {
        return authorizationException == null && (getAccessToken() != null || getIdToken() != null);
    }

    public String getAccessToken() {
        return lastTokenResponse != null ? lastTokenResponse.accessToken : null;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getIdToken() {
        if (lastTokenResponse != null && lastTokenResponse.idToken != null) {
            return lastTokenResponse.idToken;
        }
        return lastAuthResponse != null ? lastAuthResponse.idToken : null;
    }

    /** @return when the access token expires, in milliseconds since the epoch, or null */
    public Long getAccessTokenExpirationTime() {
        return lastTokenResponse != null ? lastTokenResponse.accessTokenExpirationTime : null;
    }

    /** @return the access token's lifetime in seconds as sent, or null */
    public Long getAccessTokenExpirationSeconds() {
        return lastTokenResponse != null ? lastTokenResponse.accessTokenExpiresIn : null;
    }

    /**
     * @throws ClientAuthentication.UnsupportedAuthenticationMethod never: the app is a public client
     */
    public ClientAuthentication getClientAuthentication() throws ClientAuthentication.UnsupportedAuthenticationMethod {
        return NO_CLIENT_AUTHENTICATION;
    }
}
