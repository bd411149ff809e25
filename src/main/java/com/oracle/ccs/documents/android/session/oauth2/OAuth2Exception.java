package com.oracle.ccs.documents.android.session.oauth2;

/**
 *
 * This represents any general (including network) error that occurs within the underlying OAuth2 library.
 */
public class OAuth2Exception extends Exception {
    public OAuth2Exception(String message) {
        super(message);
    }
    /**
     * Keeps the underlying failure as the cause, so its stack trace is not lost.
     */
    public OAuth2Exception(String message, Throwable exception) { super(message,exception); }
}
