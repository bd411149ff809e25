package com.oracle.ccs.documents.android.session.oauth2;

import android.net.Uri;

import java.io.Serializable;

/**
 * The server's registration of the mobile OAuth application, read as JSON by {@link GetOAuthAppData}
 * and kept in the (serialized) connection profile.
 */
public final class OAuthAppData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String clientID;
    private String scope;
    private String redirectURL;
    private String realmBaseURL;

    public String getId() {
        return id;
    }

    public String getClientID() {
        return clientID;
    }

    public String getScope() {
        return scope;
    }

    public String getRedirectURL() {
        return redirectURL;
    }

    /**
     * @return the redirect URL as a Uri, or null when there is none
     */
    public Uri getRedirectUri() {
        return toUri(redirectURL);
    }

    public String getRealmBaseURL() {
        return realmBaseURL;
    }

    /**
     * @return the identity realm's base URL as a Uri, or null when there is none
     */
    public Uri getRealmBaseUri() {
        return toUri(realmBaseURL);
    }

    private static Uri toUri(String url) {
        return (url == null || url.trim().isEmpty()) ? null : Uri.parse(url.trim());
    }
}
