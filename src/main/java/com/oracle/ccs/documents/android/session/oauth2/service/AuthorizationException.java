package com.oracle.ccs.documents.android.session.oauth2.service;

import android.content.Intent;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A failed authorization or token request: the OAuth error code and description sent by the
 * server, or a network or parsing failure of this app.
 */
public final class AuthorizationException extends Exception {

    static final String EXTRA_EXCEPTION = "com.oracle.ccs.documents.android.session.oauth2.AuthorizationException";

    /** Error code of failures that happen in this app rather than on the server. */
    public static final String ERROR_CLIENT = "client_error";

    /** The OAuth error code, e.g. "invalid_grant". */
    public final String error;
    public final String errorDescription;

    public AuthorizationException(String error, String errorDescription, Throwable cause) {
        super(error + (errorDescription != null ? ": " + errorDescription : ""), cause);
        this.error = error;
        this.errorDescription = errorDescription;
    }

    /** @return the error of a redirect that carries "error", else null */
    public static AuthorizationException fromOAuthRedirect(Uri redirectUri) {
        String error = redirectUri.getQueryParameter("error");
        return error == null ? null
                             : new AuthorizationException(error, redirectUri.getQueryParameter("error_description"), null);
    }

    /** @return the exception put in the intent by {@link #toIntent()}, or null */
    public static AuthorizationException fromIntent(Intent data) {
        String json = data == null ? null : data.getStringExtra(EXTRA_EXCEPTION);
        if (json == null) {
            return null;
        }
        try {
            JSONObject o = new JSONObject(json);
            return new AuthorizationException(o.getString("error"), o.optString("errorDescription", null), null);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Intent contains malformed exception data", e);
        }
    }

    public Intent toIntent() {
        try {
            JSONObject o = new JSONObject().put("error", error).putOpt("errorDescription", errorDescription);
            return new Intent().putExtra(EXTRA_EXCEPTION, o.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
