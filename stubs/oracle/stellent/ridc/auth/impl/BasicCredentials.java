/* Stand-in for the content-server client library (not available here): user name and password, sent as basic authorization. */
package oracle.stellent.ridc.auth.impl;

import oracle.stellent.ridc.auth.Credentials;

public class BasicCredentials implements Credentials {
    private final String m_userName;
    private final char[] m_password;

    public BasicCredentials(String userName, char[] password) {
        m_userName = userName;
        m_password = password == null ? new char[0] : password;
    }

    @Override
    public String getUserName() {
        return m_userName;
    }

    public char[] getPassword() {
        return m_password;
    }
}
