package com.oracle.ccs.documents.android.session.oauth2.service;

import android.net.Uri;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Opens the HTTP connections of the OAuth calls (token endpoint, logout).
 */
public interface HttpConnection {

    HttpURLConnection openConnection(Uri uri) throws IOException;
}
