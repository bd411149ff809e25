package com.oracle.ccs.documents.android.session.oauth2.service;

import com.oracle.ccs.documents.android.session.oauth2.service.util.SystemClock;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.Set;

/**
 * The tokens sent by the token endpoint.
 */
public final class TokenResponse {

    private static final Set<String> BUILT_IN_PARAMS = AdditionalParamsProcessor.builtInParams(
        "token_type", "access_token", "expires_in", "refresh_token", "id_token", "scope");

    public final TokenRequest request;
    public final String tokenType;
    public final String accessToken;
    /** The access token's lifetime in seconds ("expires_in"), or null when not sent. */
    public final Long accessTokenExpiresIn;
    /** When the access token expires, in milliseconds since the epoch, or null when unknown. */
    public final Long accessTokenExpirationTime;
    public final String idToken;
    public final String refreshToken;
    public final String scope;
    public final Map<String, String> additionalParameters;

    private TokenResponse(TokenRequest request, JSONObject json) throws JSONException {
        this.request = request;
        tokenType = json.optString("token_type", null);
        accessToken = json.optString("access_token", null);
        accessTokenExpiresIn = json.has("expires_in") ? json.getLong("expires_in") : null;
        accessTokenExpirationTime = accessTokenExpiresIn != null
                                    ? SystemClock.INSTANCE.getCurrentTimeMillis() + accessTokenExpiresIn * 1000L : null;
        idToken = json.optString("id_token", null);
        refreshToken = json.optString("refresh_token", null);
        scope = json.optString("scope", null);
        additionalParameters = AdditionalParamsProcessor.extractAdditionalParams(json, BUILT_IN_PARAMS);
    }

    /** Reads the JSON body of a successful token response. */
    public static TokenResponse fromJson(TokenRequest request, JSONObject json) throws JSONException {
        return new TokenResponse(request, json);
    }
}
