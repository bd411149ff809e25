/*
 * Builds the browser-OAuth URIs for one login attempt. It holds a random PKCE verifier and its
 * S256 challenge, both generated at construction. The same instance must build the authorize URI,
 * which sends the challenge, and later the token-exchange URI, which sends the verifier. Endpoints
 * are derived from the app's realm base URI.
 */
package com.oracle.ccs.documents.android.session.oauth2;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;

/*
 * User-agent based authentication (browser OAuth)
 * 
 * Data that has anything to do with building URLs.
 */
public class OAuthUrlData {
    final Uri baseRealmUri;
    final String codeVerifier;
    final String challengeMethod = "S256";
    final String challenge;
    final OAuthAppData appData;

    private OAuthUrlData(OAuthAppData adata) {
        codeVerifier = createNewVerifier();
        challenge = generateChallenge(codeVerifier); // challenge method = "S256"
        appData = adata;
        baseRealmUri = adata.getRealmBaseUri();
    }
    /**
     * The verifier and challenge are computed before the null realm check, and a null realm turns
     * into an OAuth2Exception instead of a failure later inside the endpoint builders.
     */
    static OAuthUrlData create(OAuthAppData adata) throws OAuth2Exception {
        final OAuthUrlData result = new OAuthUrlData(adata);
        if (result.baseRealmUri == null) {
            throw new OAuth2Exception("baseRealmUri is EMPTY in configuration");
        }
        return result;
    }
    /* ---------------------- Endpoint URIs ------------------------------- */
    public Uri getAuthorizationEndpoint() {
        // path() replaces the base URI's own path rather than appending, so only the scheme,
        // authority and any query survive from the realm URI.
        return baseRealmUri.buildUpon().path("/oauth2/v1/authorize").build();
    }
    public Uri getTokenEndpoint() {
        return baseRealmUri.buildUpon().path("/oauth2/v1/token").build();
    }
    public Uri getLogoutEndpoint() {
        return baseRealmUri.buildUpon().path("/oauth2/v1/userlogout").build();
    }

    /* --------------------------- URI's ---------------------------------- */
    // request builders
    public String getScopeValue() {
        // Appends offline_access to the configured scope, so a scope "openid" is sent as "openid
        // offline_access".
        return appData.getScope() + " offline_access";
    }
    public Uri getAuthorizeUriOLD() {
        return getAuthorizationEndpoint().buildUpon()
                .appendQueryParameter("client_id", appData.getClientID())
                .appendQueryParameter("redirect_uri", appData.getRedirectURL())
                .appendQueryParameter("code_challenge_method", "S256")
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("code_challenge", challenge)
                .appendQueryParameter("scope", getScopeValue())
                .build();
    }

    public Uri getTokenExchangeUri(final String code_encoded)
            throws UnsupportedEncodingException {
        // strip any equals signs and newlines from the returned code
        String code = code_encoded.replace("=", "").replace("\n", "");
        return getTokenEndpoint().buildUpon()
                .appendQueryParameter("client_id", appData.getClientID())
                .appendQueryParameter("grant_type", "authorization_code")
                .appendQueryParameter("code", code)
                .appendQueryParameter("redirect_uri", appData.getRedirectURL())
                .appendQueryParameter("code_verifier", codeVerifier)
                .build();
    }
    /* --------------------------------------------------------------------- */
    private static String createNewVerifier() {
        // 64 random bytes, each formatted as two uppercase hex digits, give a 128-character
        // verifier; byte -1 becomes "FF" and 10 becomes "0A".
        SecureRandom random = new SecureRandom();
        byte code_raw[] = new byte[64];
        random.nextBytes(code_raw);
        StringBuilder verifier = new StringBuilder();
        for (int i = 0; i < 64; i++) {
            verifier.append(String.format("%02X", code_raw[i]));
        }
        return verifier.toString();
    }
    private static String generateChallenge(String verifier) {
        String challenge;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hashed = digest.digest(verifier.getBytes(StandardCharsets.UTF_8));
            // SHA-256 yields 32 bytes, which standard Base64 turns into 44 characters ending in
            // one '='.
            challenge = Base64.getEncoder().encodeToString(hashed);
        } catch (NoSuchAlgorithmException ex) {
            throw new UnsupportedOperationException(ex);
        }

        // Converting to the URL-safe alphabet and dropping the padding leaves a 43-character
        // challenge that fits in a query parameter unescaped.
        challenge = challenge.replace("+", "-");
        challenge = challenge.replace("/", "_");
        challenge = challenge.replace("=", "");
        return challenge;
    }
}
