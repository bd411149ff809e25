package oracle.webcenter.sync.client;

import java.net.URI;

import oracle.stellent.ridc.auth.impl.UserNameOnlyCredentials;
import oracle.webcenter.sync.impl.SyncClientImpl;

/**
 * Creates instances of the SyncClient class.
 *
 */
public final class SyncClientFactory {

    /**
     * Created eagerly when the class loads, so instance() needs no locking and always returns this
     * one object.
     */
    private static final SyncClientFactory singleton = new SyncClientFactory();

    /**
     * The private constructor keeps every caller on the shared instance.
     */
    private SyncClientFactory() {
    }

    /**
     * Returns the singleton instance of this factory.
     */
    public static final SyncClientFactory instance() { return singleton; }

        /**
         * Returns the singleton instance of this factory.
         */
    public static final SyncClientFactory syncClientFactory() { return instance(); }

    /**
     * Constructs an instance of the SyncClient class from configuration information.
     *
     * @param config Configuration information for an instance of the SyncClient class
     * @return An initialized sync client instance
     */
    public SyncClient createSyncClient(SyncClientConfig config) {
        // Every call builds a new client. The config is passed to it as given, not copied here.
        return new SyncClientImpl(config);
    }

    /**
     * Creates an instance of the SyncClient class that communicates with the specified server endpoint
     * using the provided username and password.
     *
     * @param server   URL of the WebCenter Content server endpoint. For example:
     * - Basic Auth: https://example.com:16200/cs
     * @param username Username for basic auth
     * @param password Password for basic auth
     * @return An initialized sync client
     */
    public SyncClient createSyncClient(URI server, String username, char[] password) {
        SyncClientConfig config = new SyncClientConfig(server, username, password);
        return createSyncClient(config);
    }

    /**
     * Creates an anonymous connection to a specified server.
     *
     * @param server URL of the WebCenter Content server endpoint.
     *               For example, <code>http://server.example:3012</code>
     * @return SyncClient instance for interactions that do not require an authenticated user
     */
    public SyncClient createSyncClient(URI server) {
        // The user name "anonymous" is the exact value SyncClientConfig.isUnauthenticated tests
        // for. Changing either one alone would make this client count as authenticated.
        SyncClientConfig config = new SyncClientConfig(server, new UserNameOnlyCredentials("anonymous"));
        return createSyncClient(config);
    }
}
