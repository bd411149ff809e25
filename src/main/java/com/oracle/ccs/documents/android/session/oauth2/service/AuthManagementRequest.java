/*
 * Contract for auth requests that expose their state, serialize to JSON, and build a URI.
 */
package com.oracle.ccs.documents.android.session.oauth2.service;

import android.net.Uri;

import org.json.JSONObject;

public interface AuthManagementRequest {

    String jsonSerializeString();

    String getState();
    JSONObject jsonSerialize();
    Uri toUri();
}
