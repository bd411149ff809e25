package oracle.webcenter.sync.client;

import java.net.URI;

import oracle.webcenter.sync.data.CloudStorageConfig;
import oracle.webcenter.sync.data.ServerInfo;
import oracle.webcenter.sync.data.SitesConfig;
import oracle.webcenter.sync.exception.ServerNotInitializedException;
import oracle.webcenter.sync.exception.SyncException;

/**
 * Top-level client for working with the interfaces and service objects defined by
 * the Mobile and Synchronization REST APIs. Provides various methods for accessing the methods of additional
 * classes (services) that are defined by corresponding interfaces, such as
 * {@link oracle.webcenter.sync.client.ItemsService ItemsService},
 * {@link oracle.webcenter.sync.client.JobsService JobsService},
 * and others.
 */
public interface SyncClient {

    /**
     * Registers a {@link RequestListener} instance to be notified of outgoing requests.
     */
    void addRequestListener(RequestListener requestListener);

    /**
     * Adds a {@link StatsListener} instance to be notified of changes in sync-client stats.
     */
    void addStatsListener(StatsListener statsListener);

    /**
     * Returns the object through which methods of the action framework can be accessed.
     */
    ActionFrameworkService getActionFrameworkService();

    /**
     * Returns the object through which methods for managing activities can be accessed.
     */
    ActivityService getActivityService();

    /**
     * Returns the object through which methods for managing annotations can be accessed.
     */
    AnnotationsService getAnnotationsService();

    /**
     * Returns the object through which methods for using AppLink apps can be accessed.
     */
    AppLinkService getAppLinkService();

    /**
     * Returns the object through which methods for retrieving digital assets can be accessed.
     */
    AssetRepositoryService getAssetRepositoryService();

    /**
     * Returns the type of authentication in use for this server and user
     * @return Bearer if an access token is in use, Basic if the username and password are in use
     */
    AuthenticationType getAuthenticationType();

    /**
     * Returns the service for validating the CSRF token.
     */
    CSRFTokenService getCSRFTokenService();

    /**
     * Returns the service for getting historical audit logs
     */
    ChangeLogService getChangeLogService();

    /**
     * Returns the cloud storage config.
     */
    CloudStorageConfig getCloudStorageConfig();

    /**
     * Returns the object through which methods for working with collections (albums) can be accessed.
     */
    CollectionsService getCollectionsService();

    /**
     * Returns the configuration provided during initialization.
     */
    SyncClientConfig getConfig();

    /**
     * Returns the service for managing conversations
     */
    ConversationService getConversationService();

    /**
     * Returns the identifier used by the client application(s) to send with requests.
     */
    String getDeviceId();

    /**
     * Returns the object through which methods for working with devices can be accessed.
     */
    DeviceService getDeviceService();

    /**
     * Returns the object through which methods for working with digital assets can be accessed.
     */
    DigitalAssetsService getDigitalAssetsService();

    /**
     * Returns the object through which methods for managing favorites can be accessed.
     */
    FavoritesService getFavoritesService();

    /**
     * Returns the object through which methods for working with large chunked files can be accessed.
     */
    FileChunkService getFileChunkService();

    /**
     * Returns the object through which methods for working with folder jobs can be accessed.
     */
    FolderJobsService getFolderJobsService();

    /**
     * Returns the object through which methods for working with items can be accessed.
     */
    ItemsService getItemsService();

    /**
     * Returns the object through which methods for working with jobs can be accessed.
     */
    JobsService getJobsService();

    /**
     * Returns the notification service.
     */
    NotificationService getNotificationService();

    /**
     * Return the OAuth2 service object
     */
    OAuthService getOAuthService();

    /**
     * Returns the object through which OAuth2 methods can be accessed without authorization.
     */
    OAuthUnauthorizedService getOAuthUnauthorizedService();

    /**
     * Returns the service for getting previews
     */
    FilePreviewService getPreviewService();

    /**
     * Returns the object through which methods related to managing public links can be accessed.
     */
    PublicLinkService getPublicLinkService();

    /**
     * Returns the object through which methods for advanced searching can be accessed.
     */
    SearchService getSearchService();

    /**
     * Returns a unique identifier of the server account to which this SyncClient instance is bound.
     */
    String getServerAccountId();

    /**
     * Returns server info including Items Service API version and Sync API version.
     * <b>Note</b>: this method returns the last value fetched.
     * Use {@linkplain SyncClient#refreshServerInfo()} to force the refresh.
     */
    ServerInfo getServerInfo() throws ServerNotInitializedException;

    /**
     * Returns the root URI of the server.
     * <p><strong>Examples:</strong>
     * <ul> <li>http://example.com:16200/cs</li>
     * <li>http://example.com:8888</li>
     * </ul>
     */
    URI getServerUri();

    /**
     * Returns the object through which methods for working with folder sharing can be accessed.
     */
    SharingService getSharingService();

    /**
     * Retrieves Sites-specific configuration from the server.
     *
     * @throws SyncException if communication with the server failed or the server does not support Sites
     */
    SitesConfig getSitesConfig() throws SyncException;

    /**
     * @return An implementation for WebCenter Sites operations
     */
    SitesService getSitesService();

    /**
     * Returns the object through which methods for working with Trash service can be accessed.
     */
    TrashService getTrashService();

    /**
     * Gets the object through which methods for working with users can be accessed.
     */
    UserService getUserService();

    /**
     * Returns the login name of the user for whom this instance was created.
     */
    String getUsername();

    /**
     * Sends a request to the server to retrieve server info including items / sync API versions.
     */
    ServerInfo refreshServerInfo();

    /**
     * Removes a RequestListener instance from the set of listeners that are notified about outgoing requests.
     *
     * @param requestListener The listener to be removed.
     */
    void removeRequestListener(RequestListener requestListener);

    /**
     * Removes a <code>StatsListener</code> instance from the set of listeners that are notified of stats changes.
     */
    void removeStatsListener(StatsListener statsListener);

    /**
     * Assigns the device identifier sent with requests.
     */
    void setDeviceId(String deviceId);

    /**
     * Registers a {@link ExceptionListener} instance to be notified when an exception occurs on a SyncClient instance.
     *
     * @param exceptionListener The listener to add.
     */
    void setExceptionListener(ExceptionListener exceptionListener);

    /**
     * Validates the client against the server.
     */
    void validateClient();

}
