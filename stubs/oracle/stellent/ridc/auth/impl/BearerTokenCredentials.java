/* Stand-in for the content-server client library (not available here): a bearer token, sent as bearer authorization. */
package oracle.stellent.ridc.auth.impl;

import java.util.Arrays;

import oracle.stellent.ridc.auth.Credentials;

public class BearerTokenCredentials implements Credentials.BearerTokenCredentials {
    private char[] m_token;

    public BearerTokenCredentials(char[] token) {
        m_token = token;
    }

    @Override
    public char[] getToken() {
        return m_token;
    }

    public void setToken(char[] token) {
        m_token = token;
    }

    /** Overwrites the token characters so the secret does not linger in memory. */
    public void wipeToken() {
        if (m_token != null) {
            Arrays.fill(m_token, '\0');
        }
    }

    @Override
    public String getUserName() {
        return null;
    }
}
