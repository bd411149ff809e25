/*
 * Base for auth responses that expose state, serialize to JSON and build an Intent; the string
 * form is derived from jsonSerialize.
 */
package com.oracle.ccs.documents.android.session.oauth2.service;

import android.content.Intent;

import org.json.JSONObject;

public abstract class AuthManagementResponse {
    public abstract String getState();

    public abstract JSONObject jsonSerialize();

    public String jsonSerializeString() {
        JSONObject json = this.jsonSerialize();
        return json.toString();
    }

    public abstract Intent toIntent();

}
