package com.oracle.ccs.documents.android.session.oauth2.service;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request to the server's logout (end session) endpoint, opened in the browser so that the
 * browser's sign-in session ends too.
 */
public final class EndSessionRequest implements AuthManagementRequest {

    public final AuthServiceConfiguration configuration;

    private EndSessionRequest(AuthServiceConfiguration configuration) {
        this.configuration = configuration;
    }

    /** The logout carries no state: nothing comes back to the app. */
    @Override
    public String getState() {
        return null;
    }

    @Override
    public Uri toUri() {
        return configuration.endSessionEndpoint;
    }

    @Override
    public JSONObject jsonSerialize() {
        try {
            return new JSONObject().put("endSessionEndpoint", configuration.endSessionEndpoint.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String jsonSerializeString() {
        return jsonSerialize().toString();
    }

    public static final class Builder {
        private final AuthServiceConfiguration configuration;

        public Builder(AuthServiceConfiguration configuration) {
            this.configuration = Preconditions.checkNotNull(configuration, "configuration cannot be null");
            Preconditions.checkNotNull(configuration.endSessionEndpoint, "the configuration has no end session endpoint");
        }

        public EndSessionRequest build() {
            return new EndSessionRequest(configuration);
        }
    }
}
