package com.oracle.ccs.documents.android.session.oauth2.service;

import android.net.Uri;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

/**
 * The connection used by the OAuth calls: a plain HttpURLConnection with timeouts and without
 * caching or redirects. Certificates are checked as for every other connection.
 */
public final class HttpConnectionTest implements HttpConnection {

    public static final HttpConnectionTest INSTANCE = new HttpConnectionTest();

    private static final int TIMEOUT_MILLIS = (int) TimeUnit.SECONDS.toMillis(15);

    private HttpConnectionTest() {
    }

    @Override
    public HttpURLConnection openConnection(Uri uri) throws IOException {
        Preconditions.checkNotNull(uri, "url must not be null");
        HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        connection.setInstanceFollowRedirects(false);
        connection.setUseCaches(false);
        return connection;
    }
}
