/*
 * Wraps a bearer token as RIDC credentials usable in try-with-resources. close wipes the token
 * through the inherited wipeToken, and getUserName returns null.
 */
package oracle.webcenter.sync.client;

import oracle.stellent.ridc.auth.impl.BearerTokenCredentials;

public class BearerAuthorization extends BearerTokenCredentials implements AutoCloseable {
    public BearerAuthorization(char[] token) {
        super(token);
    }

    public void close() {
        this.wipeToken();
    }

    public String getCredentialsClassName() {
        return "BearerAuthorization";
    }

    public String getUserName() {
        return null;
    }
}
