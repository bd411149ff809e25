/*
 * Builds the result of a successful authorization redirect and moves it between activities.
 * fromUri reads state, code, id_token and the other query parameters from the redirect, and keeps
 * the AuthRequest it answers. toIntent stores the whole response, request included, as a JSON
 * string extra, and fromIntent rebuilds it on the receiving side. createTokenExchangeRequest then
 * combines the code with the stored request's client id, redirect URI and code verifier into the
 * token request.
 */
package com.oracle.ccs.documents.android.session.oauth2.service;

import android.content.Intent;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * The redirect that ends a successful authorization request: the authorization code (and the state
 * of the request).
 */
public final class AuthResponse extends AuthManagementResponse {

    static final String EXTRA_RESPONSE = "com.oracle.ccs.documents.android.session.oauth2.AuthResponse";

    /**
     * These names are passed to extractAdditionalParams as built-in, so that they are not counted
     * as additional parameters.
     */
    private static final Set<String> BUILT_IN_PARAMS =
        AdditionalParamsProcessor.builtInParams("state", "code", "id_token", "access_token", "token_type", "expires_in", "scope");

    public final AuthRequest request;
    public final String state;
    public final String authorizationCode;
    public final String idToken;
    public final Map<String, String> additionalParameters;

    private AuthResponse(AuthRequest request, String state, String authorizationCode, String idToken,
                         Map<String, String> additionalParameters) {
        this.request = request;
        this.state = state;
        this.authorizationCode = authorizationCode;
        this.idToken = idToken;
        // Wrapped read-only so that holders of the response cannot change its parameters.
        this.additionalParameters = Collections.unmodifiableMap(additionalParameters);
    }

    /** Reads the redirect URI that the identity server sent back for the request. */
    public static AuthResponse fromUri(AuthRequest request, Uri redirect) {
        // Missing query parameters come back as null; the returned state is not compared with the
        // request's state here.
        return new AuthResponse(request, redirect.getQueryParameter("state"), redirect.getQueryParameter("code"),
                                redirect.getQueryParameter("id_token"),
                                AdditionalParamsProcessor.extractAdditionalParams(redirect, BUILT_IN_PARAMS));
    }

    /** @return the response put in the intent by {@link #toIntent()}, or null */
    public static AuthResponse fromIntent(Intent data) {
        String json = data == null ? null : data.getStringExtra(EXTRA_RESPONSE);
        if (json == null) {
            return null;
        }
        try {
            JSONObject o = new JSONObject(json);
            // The request was stored as a nested JSON string, so it is read with getString and
            // parsed a second time; the saved parameters were already filtered, so nothing is
            // excluded again.
            return new AuthResponse(AuthRequest.jsonDeserialize(o.getString("request")), o.optString("state", null),
                                    o.optString("code", null), o.optString("idToken", null),
                                    AdditionalParamsProcessor.extractAdditionalParams(o.getJSONObject("additionalParameters"),
                                                                                      Collections.emptySet()));
        } catch (JSONException e) {
            // A present but unreadable extra becomes an unchecked exception rather than a null
            // result, so it is not mistaken for an intent that carries no response.
            throw new IllegalArgumentException("Intent contains malformed auth response", e);
        }
    }

    /** The request that trades the authorization code for tokens. */
    public TokenRequest createTokenExchangeRequest() {
        // TokenRequest.Builder.build requires a code for this grant, so a response without a code
        // makes this call throw NullPointerException.
        return new TokenRequest.Builder(request.configuration, request.clientId)
            .setGrantType("authorization_code")
            .setRedirectUri(request.redirectUri)
            .setAuthorizationCode(authorizationCode)
            .setCodeVerifier(request.codeVerifier)
            .build();
    }

    @Override
    public String getState() {
        return state;
    }

    @Override
    public JSONObject jsonSerialize() {
        try {
            return new JSONObject()
                .put("request", request.jsonSerializeString())
                .putOpt("state", state)
                .putOpt("code", authorizationCode)
                .putOpt("idToken", idToken)
                .put("additionalParameters", new JSONObject(additionalParameters));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Intent toIntent() {
        return new Intent().putExtra(EXTRA_RESPONSE, jsonSerializeString());
    }
}
