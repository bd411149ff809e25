/* Stand-in for the content-server client library (not available here): a user name without secret; no authorization is sent. */
package oracle.stellent.ridc.auth.impl;

import oracle.stellent.ridc.auth.Credentials;

public class UserNameOnlyCredentials implements Credentials {
    private final String m_userName;

    public UserNameOnlyCredentials(String userName) {
        m_userName = userName;
    }

    @Override
    public String getUserName() {
        return m_userName;
    }
}
