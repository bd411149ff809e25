/*
 * Authenticates with a Basic Authorization header built from the user name and password; the base
 * class adds the management token header once one is set.
 */
package oracle.cloud.mobile.cec.sdk.management.auth;

import java.util.Collections;
import java.util.Map;

import okhttp3.Credentials;

/**
 * HTTP Basic authentication with user name and password.
 */
public class AuthenticationBasicAuth extends AuthenticationManagementPolicy {
    private final String password;

    public AuthenticationBasicAuth(String userName, String password) {
        super(userName);
        this.password = password;
    }

    @Override
    public String getUserPassword() {
        return password;
    }

    @Override
    protected Map<String, String> getCredentialHeaders() {
        // A null password is encoded as empty, so user "u" sends the credentials "u:".
        return Collections.singletonMap("Authorization", Credentials.basic(getUserName(), password != null ? password : ""));
    }
}
