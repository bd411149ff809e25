package com.oracle.ccs.documents.android.session.oauth2;

/**
 *  Define interface used by DocumentsLogoutTask.
 *
 */

public interface LogoutCallback {
    /**
     * Called from onPostExecute on the UI thread once the logout request ends, whether it
     * succeeded or failed.
     */
    void onLogoutComplete();
}
