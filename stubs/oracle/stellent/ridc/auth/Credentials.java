/* Stand-in for the content-server client library (not available here): user credentials. */
package oracle.stellent.ridc.auth;

public interface Credentials {
    String getUserName();

    /** Marker of credentials that authenticate with a bearer token. */
    interface BearerTokenCredentials extends Credentials {
        char[] getToken();
    }
}
