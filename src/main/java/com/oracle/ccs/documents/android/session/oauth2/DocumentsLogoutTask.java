package com.oracle.ccs.documents.android.session.oauth2;

import android.net.Uri;
import android.os.AsyncTask;

import com.oracle.ccs.documents.android.session.oauth2.service.HttpConnection;

import java.net.HttpURLConnection;

/**
 * Task for doing a 'logout' by making a GET request to the given logout URI.
 *
 */

public class DocumentsLogoutTask extends AsyncTask<Void, Void, Void> {
    private Uri mUri;
    private HttpConnection mConnectionBuilder;
    private LogoutCallback mCallback;

    static void log(String msg) {
        OAuthLogger.log("[logout]" + msg);
    }

    DocumentsLogoutTask(Uri uri, HttpConnection builder, LogoutCallback callback) {
        mUri = uri;
        mConnectionBuilder = builder;
        mCallback = callback;
    }

    /**
     * Any exception is only logged, so onPostExecute still runs and the callback fires whether or
     * not the server logout succeeded.
     */
    protected Void doInBackground(Void... values) {
        try {
            OAuthLogger.log("Call to logout:" + mUri);
            HttpURLConnection conn = mConnectionBuilder.openConnection(mUri);
            conn.setRequestMethod("GET");
            // Only the response code is read, so the request is sent and answered before the
            // connection is dropped.
            conn.setDoInput(true);
            conn.connect();
            log("response:" + conn.getResponseCode());
            conn.disconnect();
        } catch (Exception e) {
            log("exception+" + e);
        }
        return null;
    }

    protected void onPostExecute(final Void result) {
        log("logout complete");
        mCallback.onLogoutComplete();
    }
}
