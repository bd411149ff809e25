package com.oracle.ccs.documents.android.session;

import android.util.Base64;

import com.oracle.ccs.mobile.util.StringUtil;

import java.io.UnsupportedEncodingException;

import oracle.webcenter.sync.exception.OAuthTokenParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers for reading claims from a compact JWS access token. The class cannot be
 * instantiated.
 */
public class OAuthTokenUtils {
    private static final String OAM_SCOPE_KEY = "oracle.oauth.scope";
    private static final String CEC_SCOPE = "urn:opc:cec:all";
    private static final String IDCS_SCOPE_KEY = "scope";
    private OAuthTokenUtils() {}

    /**
     * Extract JWS payload from given compact OAuth2.0 access tokens.
     * The payload runs from the first '.' to the last '.'.
     * @param accessToken - access token passed to REST service
     * @return JSON object representation of the access token
     *
     * @throws  OAuthTokenParseException  if payload to be parsed is invalid
     */
    public static JSONObject extractJWSPayload(char[] accessToken) {
        int payloadStart = -1;
        int payloadEnd = -1;

        // payloadStart follows the first '.', and payloadEnd moves to every later '.', so it ends
        // at the last one. For "aaa.bbb.ccc" the payload is chars 4 to 6, "bbb".
        for(int i = 0; i < accessToken.length; i++) {
            if(accessToken[i] == '.') {
                if(payloadStart == -1) {
                    payloadStart = i + 1;
                } else {
                    payloadEnd = i;
                }
            }
        }

        // A token with no '.' has no payload at all.
        if(payloadStart == -1) {
            throw new OAuthTokenParseException(OAuthTokenParseException.Reason.PAYLOAD_START_MISSING);
        }
        if(payloadEnd == -1) {
            payloadEnd = accessToken.length;
        }

        String encodedPayload = new String(accessToken, payloadStart, payloadEnd - payloadStart);
        String decodedPayload = null;
        try {
            // JWS segments use the URL-safe Base64 alphabet. Malformed Base64 comes out of
            // Base64.decode as IllegalArgumentException and is reported as OAuthTokenParseException.
            decodedPayload
                = new String(Base64.decode(encodedPayload.getBytes("UTF-8"), Base64.URL_SAFE));
        }catch (UnsupportedEncodingException e) {
            throw new OAuthTokenParseException(OAuthTokenParseException.Reason.JSON_EXCEPTION, e);
        } catch (IllegalArgumentException e) {
            throw new OAuthTokenParseException(OAuthTokenParseException.Reason.JSON_EXCEPTION, e);
        }

        try {
            return new JSONObject(decodedPayload);
        } catch (JSONException e) {
            throw new OAuthTokenParseException(OAuthTokenParseException.Reason.JSON_EXCEPTION, e);
        }
    }

    /**
     * Extract oracle.oauth.scope or scope from given compact OAuth2.0 access tokens.
     * @param accessToken - access token passed to REST service
     * @return scope string
     *
     * @throws OAuthTokenParseException  if payload to be parsed is invalid or the scope cannot be found
     */
    public static String extractScope(char[] accessToken) {
        try {
            JSONObject payload = extractJWSPayload(accessToken);
            // When both keys are present, the "scope" claim wins over the oracle.oauth.scope one.
            if(payload.has(IDCS_SCOPE_KEY)) {
                return payload.getString(IDCS_SCOPE_KEY);
            } else if(payload.has(OAM_SCOPE_KEY)){
                return payload.getString(OAM_SCOPE_KEY);
            } else {
                throw new OAuthTokenParseException(OAuthTokenParseException.Reason.SCOPE_MISSING);
            }
        } catch (JSONException e) {
            throw new OAuthTokenParseException(OAuthTokenParseException.Reason.JSON_EXCEPTION);
        }
    }

    /**
     * Check whether the scope is CEC in given access token.
     * @param accessToken - access token passed to REST service
     * @return true if scope is CEC
     *
     * @throws OAuthTokenParseException  if payload to be parsed is invalid or the scope cannot be found
     */
    public static boolean isCECScope(char[] accessToken) {
        // This is a substring test, so a scope list such as "urn:opc:cec:all openid" also matches.
        return extractScope(accessToken).contains(CEC_SCOPE);
    }

    /**
     * Check whether the given OAuth token is invalid
     * @param accessToken Access Token
     * @return true if token is invalid
     */
    public static boolean isInvalidToken(String accessToken) {
        // The test is case-sensitive. "invalid" anywhere in the token marks it invalid, as does an
        // empty value.
        return StringUtil.isEmpty(accessToken) || accessToken.contains("invalid");
    }
}
