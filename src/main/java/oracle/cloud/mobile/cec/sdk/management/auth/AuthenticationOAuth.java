package oracle.cloud.mobile.cec.sdk.management.auth;

import java.util.HashMap;
import java.util.Map;

/**
 * OAuth: the given headers (Authorization, Cookie) go out with every request. The token is kept
 * encrypted, so there is no password for HTTP authentication.
 */
public class AuthenticationOAuth extends AuthenticationManagementPolicy {
    private final String encryptedToken;
    private final Map<String, String> headers;

    public AuthenticationOAuth(String userName, String encryptedToken, Map<String, String> headers) {
        super(userName);
        this.encryptedToken = encryptedToken;
        this.headers = (headers != null) ? new HashMap<>(headers) : new HashMap<>();
    }

    public String getEncryptedToken() {
        return encryptedToken;
    }

    @Override
    public String getUserPassword() {
        return null;
    }

    @Override
    protected Map<String, String> getCredentialHeaders() {
        return headers;
    }
}
