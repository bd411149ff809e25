/*
 * Builds and carries one authorization code request with PKCE, and turns it into the browser URI
 * or a JSON form. A caller fills an AuthRequest.Builder with the configuration, client id,
 * response type and redirect URI, optionally scope, state and the code verifier triple, then calls
 * build. The private constructor copies every builder field, so the request cannot change
 * afterwards. toUri gives the URI opened in the browser. jsonSerialize and jsonDeserialize let the
 * same request be stored as text and restored, so its state and verifier are still at hand when
 * the redirect comes back.
 */
package com.oracle.ccs.documents.android.session.oauth2.service;

import android.net.Uri;

import com.oracle.ccs.documents.android.session.oauth2.service.util.UriUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;

/**
 * An authorization request (authorization code flow with PKCE), sent to the browser as a URI.
 */
public final class AuthRequest implements AuthManagementRequest {

    public final AuthServiceConfiguration configuration;
    public final String clientId;
    public final String responseType;
    public final Uri redirectUri;
    public final String scope;
    public final String state;
    /**
     * Null when PKCE is not used; toUri decides on this field, not on the challenge, whether to
     * send the challenge pair.
     */
    public final String codeVerifier;
    public final String codeVerifierChallenge;
    public final String codeVerifierChallengeMethod;

    private AuthRequest(Builder builder) {
        configuration = builder.configuration;
        clientId = builder.clientId;
        responseType = builder.responseType;
        redirectUri = builder.redirectUri;
        scope = builder.scope;
        state = builder.state;
        codeVerifier = builder.codeVerifier;
        codeVerifierChallenge = builder.codeVerifierChallenge;
        codeVerifierChallengeMethod = builder.codeVerifierChallengeMethod;
    }

    @Override
    public String getState() {
        return state;
    }

    @Override
    public Uri toUri() {
        // The required parameters come first, in a fixed order; redirectUri is never null here
        // because the Builder constructor rejects null, and jsonDeserialize also goes through that
        // constructor.
        Uri.Builder uri = configuration.authorizationEndpoint.buildUpon()
                                                            .appendQueryParameter("redirect_uri", redirectUri.toString())
                                                            .appendQueryParameter("client_id", clientId)
                                                            .appendQueryParameter("response_type", responseType);
        // State and scope are left out of the URI when null, for example after setState(null).
        UriUtil.appendQueryParameterIfNotNull(uri, "state", state);
        UriUtil.appendQueryParameterIfNotNull(uri, "scope", scope);
        // The challenge and its method are sent only when a verifier exists.
        if (codeVerifier != null) {
            uri.appendQueryParameter("code_challenge", codeVerifierChallenge)
               .appendQueryParameter("code_challenge_method", codeVerifierChallengeMethod);
        }
        return uri.build();
    }

    @Override
    public JSONObject jsonSerialize() {
        try {
            // putOpt drops null values, so optional fields are absent from the JSON;
            // jsonDeserialize reads them back with optString(..., null) and gets null again.
            return new JSONObject()
                .put("authorizationEndpoint", configuration.authorizationEndpoint.toString())
                .put("tokenEndpoint", configuration.tokenEndpoint.toString())
                .putOpt("endSessionEndpoint", configuration.endSessionEndpoint)
                .put("clientId", clientId)
                .put("responseType", responseType)
                .put("redirectUri", redirectUri.toString())
                .putOpt("scope", scope)
                .putOpt("state", state)
                .putOpt("codeVerifier", codeVerifier)
                .putOpt("codeVerifierChallenge", codeVerifierChallenge)
                .putOpt("codeVerifierChallengeMethod", codeVerifierChallengeMethod);
        } catch (JSONException e) {
            // Only strings are put, so this path is not expected; it is turned into an unchecked
            // exception so callers need not handle JSONException.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String jsonSerializeString() {
        return jsonSerialize().toString();
    }

    public static AuthRequest jsonDeserialize(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        // The registration endpoint is not written by jsonSerialize, so the restored configuration
        // has none; the logout endpoint is restored only when its key was written.
        AuthServiceConfiguration configuration = new AuthServiceConfiguration(
            Uri.parse(o.getString("authorizationEndpoint")), Uri.parse(o.getString("tokenEndpoint")), null,
            o.has("endSessionEndpoint") ? Uri.parse(o.getString("endSessionEndpoint")) : null);
        // Going through the Builder runs its checks again: a missing required key throws
        // JSONException from getString, and an empty client id or response type throws
        // IllegalArgumentException.
        Builder builder = new Builder(configuration, o.getString("clientId"), o.getString("responseType"),
                                      Uri.parse(o.getString("redirectUri")))
            .setScope(o.optString("scope", null))
            .setState(o.optString("state", null));
        // The outer class may set the builder's private fields directly; the effect equals one
        // setCodeVerifier call.
        builder.codeVerifier = o.optString("codeVerifier", null);
        builder.codeVerifierChallenge = o.optString("codeVerifierChallenge", null);
        builder.codeVerifierChallengeMethod = o.optString("codeVerifierChallengeMethod", null);
        return builder.build();
    }

    @Override
    public String toString() {
        // Gives the full browser URI, state and code challenge included, not the JSON form.
        return toUri().toString();
    }

    public static final class Builder {
        private final AuthServiceConfiguration configuration;
        private final String clientId;
        private final String responseType;
        private final Uri redirectUri;
        private String scope;
        /**
         * Each Builder draws its own random state when it is created; setState replaces it.
         */
        private String state = randomState();
        private String codeVerifier;
        private String codeVerifierChallenge;
        private String codeVerifierChallengeMethod;

        public Builder(AuthServiceConfiguration configuration, String clientId, String responseType, Uri redirectUri) {
            // checkNotNull throws NullPointerException for null; checkNotEmpty also throws
            // IllegalArgumentException for an empty string.
            this.configuration = Preconditions.checkNotNull(configuration, "configuration cannot be null");
            this.clientId = Preconditions.checkNotEmpty(clientId, "client ID cannot be null or empty");
            this.responseType = Preconditions.checkNotEmpty(responseType, "expected response type cannot be null or empty");
            this.redirectUri = Preconditions.checkNotNull(redirectUri, "redirect URI cannot be null");
        }

        public Builder setScope(String scope) {
            this.scope = scope;
            return this;
        }

        /** A random state is set by default; the response must carry the same. */
        public Builder setState(String state) {
            this.state = state;
            return this;
        }

        /**
         * The three values are stored as given, with no check that the challenge matches the
         * verifier or that a method is set.
         */
        public Builder setCodeVerifier(String codeVerifier, String codeVerifierChallenge, String codeVerifierChallengeMethod) {
            this.codeVerifier = codeVerifier;
            this.codeVerifierChallenge = codeVerifierChallenge;
            this.codeVerifierChallengeMethod = codeVerifierChallengeMethod;
            return this;
        }

        public AuthRequest build() {
            return new AuthRequest(this);
        }
    }

    /**
     * 16 random bytes are 128 bits; Base64 without padding or line wrap turns them into 22
     * characters (128 / 6, rounded up), and the URL-safe alphabet keeps them usable as a query
     * value.
     */
    private static String randomState() {
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        return android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP | android.util.Base64.NO_PADDING
                                                          | android.util.Base64.URL_SAFE);
    }
}
