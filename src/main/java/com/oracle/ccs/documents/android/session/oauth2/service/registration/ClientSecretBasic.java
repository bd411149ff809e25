package com.oracle.ccs.documents.android.session.oauth2.service.registration;

import android.util.Base64;

import com.oracle.ccs.documents.android.session.oauth2.service.ClientAuthentication;
import com.oracle.ccs.documents.android.session.oauth2.service.Preconditions;
import com.oracle.ccs.documents.android.session.oauth2.service.util.UriUtil;

import java.util.Collections;
import java.util.Map;

/**
 *  ClientAuthentication implementation for the 'client_secret_basic' authentication method.
 */
public class ClientSecretBasic implements ClientAuthentication {

    /**
     * The name of the client authentication method for 'client_secret_basic'.
     */
    public static final String NAME = "client_secret_basic";

    private String mClientSecret;

    /**
     * Construct a ClientSecretBasic client authentication method that
     * encodes the client identifier and secret into the Authorization header for a token or revocation request.
     *
     * @param clientSecret the assigned client secret
     */
    public ClientSecretBasic(String clientSecret) {
        // A null secret is rejected at construction, so the header building below can rely on it.
        mClientSecret = Preconditions.checkNotNull(clientSecret, "mClientSecret cannot be null");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final Map<String, String> getRequestHeaders(String clientId) {
        // Both values go through formUrlEncodeValue before being joined with ':'. The joined
        // string is then Base64-encoded. With plain alphanumeric values, id "app" and secret "s3"
        // give "app:s3", and the header becomes "Basic YXBwOnMz". NO_WRAP keeps the encoded value
        // on one line, with no trailing newline in the header.
        return Collections.singletonMap("Authorization",
                "Basic " + Base64.encodeToString((UriUtil.formUrlEncodeValue(clientId) + ":" +
                        UriUtil.formUrlEncodeValue(mClientSecret)).getBytes(), Base64.NO_WRAP));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final Map<String, String> getRequestParameters(String clientId) {
        // The credentials travel only in the Authorization header, so no body parameters are
        // added.
        return null;
    }

}
