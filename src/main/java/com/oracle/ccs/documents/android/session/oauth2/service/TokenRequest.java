/*
 * Holds one request to the token endpoint and produces its form parameters. A caller sets the
 * grant type, and the values that grant needs, on TokenRequest.Builder. build checks that the
 * grant type is present, that authorization_code has a code and a redirect URI, and that
 * refresh_token has a refresh token; the private constructor then copies the fields.
 * getRequestParameters gives the body that AuthService posts after adding the client
 * authentication.
 */
package com.oracle.ccs.documents.android.session.oauth2.service;

import android.net.Uri;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request to the token endpoint: trading an authorization code, or refreshing with a refresh
 * token.
 */
public final class TokenRequest {

    public final AuthServiceConfiguration configuration;
    public final String clientId;
    public final String grantType;
    public final Uri redirectUri;
    public final String authorizationCode;
    public final String refreshToken;
    public final String scope;
    public final String codeVerifier;
    /**
     * An empty map unless setAdditionalParameters was called.
     */
    public final Map<String, String> additionalParameters;

    private TokenRequest(Builder builder) {
        configuration = builder.configuration;
        clientId = builder.clientId;
        grantType = builder.grantType;
        redirectUri = builder.redirectUri;
        authorizationCode = builder.authorizationCode;
        refreshToken = builder.refreshToken;
        scope = builder.scope;
        codeVerifier = builder.codeVerifier;
        additionalParameters = builder.additionalParameters;
    }

    /** @return the form parameters of the request body, without the client authentication */
    public Map<String, String> getRequestParameters() {
        // Insertion order is kept, and AuthService copies this map into another LinkedHashMap
        // before encoding, so the body follows this order.
        Map<String, String> parameters = new LinkedHashMap<>();
        parameters.put("grant_type", grantType);
        // Unset values are stored as null entries, not left out; for a refresh request,
        // redirect_uri, code and code_verifier are present with null values.
        parameters.put("redirect_uri", redirectUri != null ? redirectUri.toString() : null);
        parameters.put("code", authorizationCode);
        parameters.put("refresh_token", refreshToken);
        parameters.put("code_verifier", codeVerifier);
        parameters.put("scope", scope);
        // Added last, so an additional parameter with the same name as a built-in one replaces it.
        parameters.putAll(additionalParameters);
        return parameters;
    }

    public static final class Builder {
        private final AuthServiceConfiguration configuration;
        private final String clientId;
        private String grantType;
        private Uri redirectUri;
        private String authorizationCode;
        private String refreshToken;
        private String scope;
        private String codeVerifier;
        /**
         * The empty default lets getRequestParameters call putAll without a null check.
         */
        private Map<String, String> additionalParameters = Collections.emptyMap();

        public Builder(AuthServiceConfiguration configuration, String clientId) {
            this.configuration = Preconditions.checkNotNull(configuration, "configuration cannot be null");
            this.clientId = Preconditions.checkNotEmpty(clientId, "clientId cannot be null or empty");
        }

        public Builder setGrantType(String grantType) {
            this.grantType = grantType;
            return this;
        }

        public Builder setRedirectUri(Uri redirectUri) {
            this.redirectUri = redirectUri;
            return this;
        }

        public Builder setAuthorizationCode(String authorizationCode) {
            this.authorizationCode = authorizationCode;
            return this;
        }

        public Builder setRefreshToken(String refreshToken) {
            this.refreshToken = refreshToken;
            return this;
        }

        public Builder setScope(String scope) {
            this.scope = scope;
            return this;
        }

        public Builder setCodeVerifier(String codeVerifier) {
            this.codeVerifier = codeVerifier;
            return this;
        }

        public Builder setAdditionalParameters(Map<String, String> additionalParameters) {
            this.additionalParameters = AdditionalParamsProcessor.checkAdditionalParams(additionalParameters, null);
            return this;
        }

        public TokenRequest build() {
            // A null grant type throws NullPointerException and an empty one
            // IllegalArgumentException.
            Preconditions.checkNotEmpty(grantType, "grant type cannot be null or empty");
            // Only the two known grant types get extra checks; any other grant type is built with
            // whatever fields were set.
            if ("authorization_code".equals(grantType)) {
                // For example, the exchange built by AuthResponse.createTokenExchangeRequest from
                // a redirect that had no code fails here.
                Preconditions.checkNotNull(authorizationCode, "authorization code must be set for grant_type authorization_code");
                Preconditions.checkNotNull(redirectUri, "redirect URI must be set for grant_type authorization_code");
            } else if ("refresh_token".equals(grantType)) {
                Preconditions.checkNotNull(refreshToken, "refresh token must be set for grant_type refresh_token");
            }
            return new TokenRequest(this);
        }
    }
}
