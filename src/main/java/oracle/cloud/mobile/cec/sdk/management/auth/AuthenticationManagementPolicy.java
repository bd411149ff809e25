package oracle.cloud.mobile.cec.sdk.management.auth;

import java.util.HashMap;
import java.util.Map;

import oracle.cloud.mobile.oce.sdk.AuthenticationPolicy;

/**
 * Credentials of a management client plus the management token that mutations (POST, PUT,
 * DELETE) need. Once fetched, the token goes out on every request in the
 * {@link #MANAGEMENT_TOKEN_HEADER} header.
 */
public abstract class AuthenticationManagementPolicy extends AuthenticationPolicy {
    public static final String MANAGEMENT_TOKEN_HEADER = "X-Management-Token";

    private final String userName;
    private volatile String managementToken = null;

    protected AuthenticationManagementPolicy(String userName) {
        this.userName = (userName != null) ? userName : "";
    }

    public String getUserName() {
        return userName;
    }

    /**
     * @return the password for HTTP authentication, null when the policy has none
     */
    public abstract String getUserPassword();

    /**
     * @return the headers that authenticate the user
     */
    protected abstract Map<String, String> getCredentialHeaders();

    @Override
    public Map<String, String> getAuthHeaders() {
        Map<String, String> headers = new HashMap<>(getCredentialHeaders());
        String token = managementToken;
        if (token != null) {
            headers.put(MANAGEMENT_TOKEN_HEADER, token);
        }
        return headers;
    }

    /**
     * @return true when a management token is held
     */
    public boolean checkManagementToken() {
        return managementToken != null && !managementToken.isEmpty();
    }

    public void setManagementToken(String managementToken) {
        this.managementToken = managementToken;
    }
}
