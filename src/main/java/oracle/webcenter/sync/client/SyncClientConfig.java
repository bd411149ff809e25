package oracle.webcenter.sync.client;

import java.net.URI;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import oracle.stellent.ridc.auth.Credentials;
import oracle.stellent.ridc.auth.impl.BasicCredentials;
import oracle.stellent.ridc.common.http.utils.RIDCHttpConstants;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * A set of properties that contain the configuration information required to initialize an instance of the SyncClient
 * class. Create an instance of this class and provide it to the SyncClientFactory factory method in order to create
 * additional client instances for a specific account and server.
 */
public final class SyncClientConfig {

    private String acceptEncoding;
    private String deviceId;
    private String serverAccountId;
    private Locale userLocale;

    private String userName;
    private char[] password;
    /**
     * Sent as the user agent unless setUserAgent replaces it. The getter's comment quotes this
     * same value, so the two should change together.
     */
    private String userAgent = "Oracle WebCenter Sync Client/12c";
    /**
     * Defaults to a single connection. setMaxConcurrentConnections refuses anything below 1, so
     * this field is never less than 1.
     */
    private int maxConcurrentConnections = 1;
    /**
     * Defaults to true, and only setDoRetrieveMetadata changes it.
     */
    private boolean doRetrieveMetadata = true;
    /**
     * Defaults to false, and only setQueryStringOnPost changes it.
     */
    private boolean queryStringOnPost = false;

    /**
     * This default applies until setHttpLibrary is called. The setter does not check for null.
     */
    private RIDCHttpConstants.HttpLibrary httpLibrary = RIDCHttpConstants.HttpLibrary.httpurlconnection;

    /**
     * The map is final but mutable. getIdcConfigProperties hands out this same map, so callers add
     * or remove properties directly on it.
     */
    private final Map<String, String> idcConfigProperties = new HashMap<>();

    private URI serverUri;
    private Credentials authorizationCredentials;

    /**
     * Creates a configuration for the given server and credentials.
     */
    public SyncClientConfig(final URI serverUri, final Credentials authorizationCredentials) {
        this.serverUri = serverUri;
        this.authorizationCredentials = authorizationCredentials;
    }

    /**
     * Creates an instance of this class with the server URI plus the user name and password.
     *
     * @param serverUri            The HTTP protocol, host name, path, and port number to connect to WebCenter Content.
     *                             For example:
     *                             <i>http://server.example:16200/cs/SyncService</i>.
     * @param username             The username to access WebCenter Content components.
     * @param password             The password to access WebCenter Content components.
     */
    public SyncClientConfig(final URI serverUri, final String username, final char[] password) {
        // Delegation to the other constructor must come first. The BasicCredentials and the
        // password field then share the caller's array, because the array is not copied here. Only
        // this constructor sets userName and password; the credentials-only one leaves both null.
        this(serverUri, new BasicCredentials(username, password));
        this.userName = username;
        this.password = password;
    }

    /**
     * @return Server account ID value
     */
    public String getServerAccountId() { return this.serverAccountId; }

    /**
     * @param value Server account ID value
     */
    public void setServerAccountId(String value) { this.serverAccountId = value; }

    /**
     * Returns the server URI.
     */
    public URI getServerUri() { return serverUri; }

    /**
     * Sets the server URI.
     *
     * @param serverUri HTTP(S) connection URI that points to WebCenter Content instance
     */
    public void setServerUri(URI serverUri) { this.serverUri = serverUri; }

    /**
     * Returns the username.
     */
    public String getUserName() { return userName; }

    /**
     * Sets the username value.
     *
     * @param userName Username to apply to the configuration
     */
    public void setUserName(final String userName) { this.userName = userName; }

    /**
     * Returns the password used by the client instance.
     */
    public char[] getPassword() { return password; }

    /**
     * Sets the password for the username in the configuration
     *
     * @param password The password value.
     */
    public void setPassword(final char[] password) { this.password = password; }

    /**
     * Returns the maximum number of concurrent connections used by the client instance.
     */
    public int getMaxConcurrentConnections() { return maxConcurrentConnections; }


    /**
     * Returns the locale of the user who triggered the operation
     */
    public Locale getUserLocale() {
        return userLocale;
    }

    /**
     * Sets the locale of the user who triggered the operation
     *
     * @param userLocale Locale
     */
    public void setUserLocale(Locale userLocale) {
        this.userLocale = userLocale;
    }

    /**
     * Sets the maximum number of concurrent connections used by the client instance.
     *
     * @param maxConcurrentConnections The maximum number of concurrent connections.
     */
    public void setMaxConcurrentConnections(final int maxConcurrentConnections) {
        // Zero or any negative value throws an IllegalArgumentException with no message. The
        // current value is then left unchanged.
        if (maxConcurrentConnections < 1) {
            throw new IllegalArgumentException();
        }
        this.maxConcurrentConnections = maxConcurrentConnections;
    }

    /**
     * Returns the identifier that can be sent with requests.
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Sets the identifier that can be sent with requests.
     */
    public void setDeviceId(final String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Returns the user agent that was set. By default, the user agent is 'Oracle WebCenter Sync Client/12c'.
     */
    public String getUserAgent() { return userAgent; }

    /**
     * Sets the user agent for all API calls.
     *
     * @param userAgent User-agent to send in the header for all API calls
     */
    public void setUserAgent(final String userAgent) { this.userAgent = userAgent; }

    /**
     * Returns the accept encoding that was set
     */
    public String getAcceptEncoding() {
        return acceptEncoding;
    }

    /**
     * Sets the accept encoding for all API calls
     *
     * @param acceptEncoding Accept-Encoding to send in the header for all API calls
     */
    public void setAcceptEncoding(final String acceptEncoding) {
        this.acceptEncoding = acceptEncoding;
    }

    /**
     * @return the HTTP library that was set
     */
    public RIDCHttpConstants.HttpLibrary getHttpLibrary() {
        return httpLibrary;
    }

    /**
     * Sets the HTTP library for all API calls
     *
     * @param httpLibrary HTTP library to use for all API calls
     */
    public void setHttpLibrary(final RIDCHttpConstants.HttpLibrary httpLibrary) {
        this.httpLibrary = httpLibrary;
    }

    /**
     * Gets Idoc script config properties.
     *
     * @return The Idoc script config properties as a set of key-value pairs
     */
    public Map<String, String> getIdcConfigProperties() {
        return idcConfigProperties;
    }

    @Override
    public final String toString() {
        return ReflectionToStringBuilder.toStringExclude(this, "password");
    }

    /**
     * Gets the authorization client credentials.
     *
     * @return The <code>Credentials</code> object
     */
    public Credentials getAuthorizationCredentials() {
        return authorizationCredentials;
    }

    /**
     * Any credentials that are not a BearerTokenCredentials report Basic, including null and the
     * anonymous user-name-only credentials.
     */
    public AuthenticationType getAuthenticationType() {
        return authorizationCredentials instanceof Credentials.BearerTokenCredentials
                ? AuthenticationType.Bearer
                : AuthenticationType.Basic;
    }

    /**
     * Sets the authorization credentials.
     *
     * @param authorizationCredentials A <code>Credentials</code> instance
     */
    public void setAuthorizationCredentials(Credentials authorizationCredentials) {
        this.authorizationCredentials = authorizationCredentials;
    }

    public boolean getDoRetrieveMetadata() {
        return doRetrieveMetadata;
    }

    public void setDoRetrieveMetadata(boolean doRetrieveMetadata) {
        this.doRetrieveMetadata = doRetrieveMetadata;
    }

    /**
     * Whether the client is to be used for unauthenticated (anonymous) access.
     * @return whether the client is to be used for unauthenticated (anonymous) access.
     */
    public boolean isUnauthenticated() {
        // The field is read once into a local, so the null test and getUserName act on the same
        // object. StringUtils.equals is case-sensitive, so "Anonymous" counts as authenticated.
        final Credentials credentials = authorizationCredentials;
        return null == credentials || StringUtils.equals(credentials.getUserName(), "anonymous");
    }

    public boolean isQueryStringOnPost() {
        return queryStringOnPost;
    }

    public void setQueryStringOnPost(boolean queryStringOnPost) {
        this.queryStringOnPost = queryStringOnPost;
    }

}
