/*
 * Carries the HTTP status code of a direct action request back to onPostExecute.
 */
package com.oracle.ccs.documents.android.actionfmwk;

/**
 * Response from AFDirectActionTask
 */

public class AFDirectActionTaskResponse {
    int responseCode;

    public AFDirectActionTaskResponse(final int responseCode) {
        this.responseCode = responseCode;
    }
}
