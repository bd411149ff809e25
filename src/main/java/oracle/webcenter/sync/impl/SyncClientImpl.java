/*
 * Builds the client for a content server and holds its state for the session. The constructor
 * reads identity settings from SyncClientConfig and creates the exception factory, request
 * provider and unauthorized OAuth service. Unless the config is unauthenticated, it then fetches
 * server info with GET_SERVER_INFO and builds each feature service, passing in this object. Server
 * info, template URLs and client URLs from that reply are normalised before they are stored or
 * handed to mappers. Sites and cloud-storage configs are fetched only when the server advertises
 * the matching Feature. After construction the object hands out the services, forwards listener
 * registration to the request provider, and can re-fetch server info on demand.
 */
package oracle.webcenter.sync.impl;

import java.net.URI;
import java.util.Collections;
import java.util.Map;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;
import oracle.webcenter.sync.client.ActionFrameworkService;
import oracle.webcenter.sync.client.AppLinkService;
import oracle.webcenter.sync.client.AssetRepositoryService;
import oracle.webcenter.sync.client.AuthenticationType;
import oracle.webcenter.sync.client.ChangeLogService;
import oracle.webcenter.sync.client.CollectionsService;
import oracle.webcenter.sync.client.DeviceService;
import oracle.webcenter.sync.client.DigestUtils;
import oracle.webcenter.sync.client.DigitalAssetsService;
import oracle.webcenter.sync.client.ExceptionListener;
import oracle.webcenter.sync.client.FavoritesService;
import oracle.webcenter.sync.client.FileChunkService;
import oracle.webcenter.sync.client.FilePreviewService;
import oracle.webcenter.sync.client.FolderJobsService;
import oracle.webcenter.sync.client.JobsService;
import oracle.webcenter.sync.client.RequestListener;
import oracle.webcenter.sync.client.SearchService;
import oracle.webcenter.sync.client.SharingService;
import oracle.webcenter.sync.client.StatsListener;
import oracle.webcenter.sync.client.SyncClient;
import oracle.webcenter.sync.client.SyncClientConfig;
import oracle.webcenter.sync.client.TrashService;
import oracle.webcenter.sync.data.ClientVersion;
import oracle.webcenter.sync.data.CloudStorageConfig;
import oracle.webcenter.sync.data.DesktopClientUpdateInformation;
import oracle.webcenter.sync.data.Feature;
import oracle.webcenter.sync.data.ServerInfo;
import oracle.webcenter.sync.data.SitesConfig;
import oracle.webcenter.sync.data.User;
import oracle.webcenter.sync.exception.ConfigurationException;
import oracle.webcenter.sync.exception.ServerInvalidConfigurationException;
import oracle.webcenter.sync.exception.ServerNotInitializedException;
import oracle.webcenter.sync.exception.SyncException;
import oracle.webcenter.sync.exception.SyncExceptionFactory;
import oracle.webcenter.sync.rest.UrlBuilder;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Also acts as the UrlBuilder.UrlResolver: absoluteServerUrl resolves relative URLs against
 * serverUri, and this class uses it itself while normalising the server's reply.
 */
public final class SyncClientImpl implements SyncClient, UrlBuilder.UrlResolver {

    /**
     * Stays null for an unauthenticated config; otherwise initServerInfo either sets it or throws,
     * so null here is what validateClient, getServerInfo and isInitialized test for.
     */
    private ServerInfo serverInfo = null;
    /**
     * Set only when the server supports Feature.SITES_CONFIG; otherwise getSitesConfig returns
     * null.
     */
    private SitesConfig sitesConfig = null;
    /**
     * Null unless a chunked check-in feature is supported and the config call did not end in a
     * ConfigurationException.
     */
    private CloudStorageConfig cloudStorageConfig = null;
    protected final URI serverUri;
    /**
     * Not final, unlike the other identity fields, because setDeviceId can replace it after
     * construction.
     */
    private String deviceId;
    protected final String username;
    protected final String serverAccountId;

    private final SyncClientConfig clientConfig;
    protected final SyncExceptionFactory exceptionFactory;
    protected final IdcExceptionMapper exceptionMapper;
    final IdcClientProvider idcClientProvider;
    private OAuthUnauthorizedServiceImpl oauthUnauthorizedService;

    /**
     * This mapper and the services below stay null when the config is unauthenticated, because the
     * constructor returns before creating them.
     */
    IdMapper idMapper;
    ItemMapper itemMapper;
    private ItemsServiceImpl itemsService;
    private FilePreviewServiceImpl previewService;
    private TrashServiceImpl trashService;
    private FavoritesService favoritesService;
    private UserServiceImpl userService;
    private DeviceManagerImpl deviceService;
    private SharingServiceImpl sharingService;
    private PublicLinkServiceImpl publicLinkService;
    private NotificationServiceImpl notificationService;
    private ConversationServiceImpl conversationService;
    private AnnotationsServiceImpl annotationsService;
    private SearchService searchService;
    private OAuthServiceImpl oauthService;
    private SitesServiceImpl sitesService;
    private ActivityServiceImpl activityService;
    private CSRFTokenServiceImpl csrfTokenService;
    private ActionFrameworkServiceImpl actionFrameworkServiceImpl;
    private AppLinkService appLinkService;
    private DigitalAssetsService digitalAssetsService;
    private CollectionsService collectionsService;
    private AssetRepositoryServiceImpl assetRepositoryService;
    private JobsService jobsService;
    private FolderJobsService folderJobsService;
    /**
     * Created only when the server supports CHECKIN_CHUNKED_GEN3, so getFileChunkService may
     * return null.
     */
    private FileChunkService fileChunkService;

    public SyncClientImpl(SyncClientConfig clientConfig) throws SyncException {
        this.serverUri = clientConfig.getServerUri();
        this.deviceId = clientConfig.getDeviceId();
        this.username = clientConfig.getUserName();
        this.serverAccountId = clientConfig.getServerAccountId() != null ? clientConfig.getServerAccountId() : DigestUtils.sha1Hex(this.username + '@' + this.serverUri);
        this.clientConfig = clientConfig; /// TODO : create defensive copy

        // The exception factory, mapper and request provider are built before any request, because
        // initServerInfo and every service depend on them.
        exceptionFactory = new SyncExceptionFactory(this);
        exceptionMapper = new IdcExceptionMapper(exceptionFactory);
        idcClientProvider = new IdcClientProvider(this, clientConfig);

        // Created before the unauthenticated check, so an unauthenticated client still has this
        // service and the request provider, but no other services.
        oauthUnauthorizedService = new OAuthUnauthorizedServiceImpl(this);
        if (getConfig().isUnauthenticated()) {
            return;   // TODO : should this be inside the ctor?
        }
        Map<String, String> map = initServerInfo();
        idMapper = new IdMapper(this);
        itemMapper = new ItemMapper(this);
        itemsService = new ItemsServiceImpl(this);
        previewService = new FilePreviewServiceImpl(this);
        trashService = new TrashServiceImpl(this);
        favoritesService = new FavoritesServiceImpl(this);
        userService = new UserServiceImpl(this);
        deviceService = new DeviceManagerImpl(this);
        sharingService = new SharingServiceImpl(this);
        // publicLinkService is created only once serverInfo is set; storeTemplateURLs later calls
        // it, so the two stay tied to the same condition.
        if (isInitialized()) {
            publicLinkService = new PublicLinkServiceImpl(this);
        } else {
            publicLinkService = null;
        }
        notificationService = new NotificationServiceImpl(this);
        conversationService = new ConversationServiceImpl(this);
        annotationsService = new AnnotationsServiceImpl(this);
        searchService = new SearchServiceImpl(this);
        oauthService = new OAuthServiceImpl(this, oauthUnauthorizedService);
        // Reads serverInfo's client URLs, so this line depends on initServerInfo having completed.
        oauthService.initializeTokenRefreshEndpoint(this.serverInfo.getClientURLs());
        sitesService = new SitesServiceImpl(this);
        activityService = new ActivityServiceImpl(this);
        csrfTokenService = new CSRFTokenServiceImpl(this);
        actionFrameworkServiceImpl = new ActionFrameworkServiceImpl(this);
        appLinkService = new AppLinkServiceImpl(this);
        digitalAssetsService = new DigitalAssetsServiceImpl(this);
        collectionsService = new CollectionsServiceImpl(this);
        assetRepositoryService = new AssetRepositoryServiceImpl(this);
        jobsService = new JobsServiceImpl(this);
        folderJobsService = new FolderJobsServiceImpl(this);

        // Everything below needs serverInfo and publicLinkService; when serverInfo is null,
        // construction stops here and those extras stay null.
        if (!isInitialized()) {       // TODO: Change the flow (too many conditions otherwise)
            return;
        }

        // Needs itemMapper and publicLinkService to exist already, which is why it follows their
        // construction.
        storeTemplateURLs(map);
        if (this.serverInfo.supports(Feature.SITES_CONFIG)) {
            sitesConfig = initSitesConfig();
        }

        // Either chunked generation triggers the cloud-storage fetch, and initCloudStorageConfig
        // picks which request to send; only GEN3 also gets a file-chunk service.
        if (this.serverInfo.supports(Feature.CHECKIN_CHUNKED) || this.serverInfo.supports(Feature.CHECKIN_CHUNKED_GEN3)) {
            cloudStorageConfig = initCloudStorageConfig();
            if (this.serverInfo.supports(Feature.CHECKIN_CHUNKED_GEN3)) {
                fileChunkService = new FileChunkServiceImpl(this);
            }
        }
        // The encoding listener is registered last, so the set-up requests made above are sent
        // before it is in place; only later requests go through it.
        String acceptEncoding = clientConfig.getAcceptEncoding();
        if (acceptEncoding != null) {
            addRequestListener(new AcceptEncodingRequestListener(acceptEncoding));
        }
    }

    @Override
    public String getServerAccountId() {
        return this.serverAccountId;
    }

    @Override
    public String getUsername() {
        return this.username;
    }

    @Override
    public String getDeviceId() {
        return this.deviceId;
    }

    @Override
    public AuthenticationType getAuthenticationType() {
        return clientConfig.getAuthenticationType();
    }
    
    @Override
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public URI getServerUri() {
        return serverUri;
    }

    /** Fetches the server info and returns the template URLs */
    private Map<String, String> initServerInfo() throws ServerInvalidConfigurationException {
        // An unauthenticated client gets an empty map and no request; serverInfo stays null.
        if (getConfig().isUnauthenticated()) {
            return Collections.emptyMap();
        }
        try {
            IdcRequestBuilder builder = new IdcRequestBuilder(idcClientProvider, "GET_SERVER_INFO", true); //$NON-NLS-1$
            builder.param("IsReturnCSRFToken", true); //$NON-NLS-1$
            final DataBinder binder = builder.executeSimple();
            final DataObject localData = binder.getLocalData();
            User userInfo = IdcUtils.getUserInfo(localData, "dUser", this);
            Map<String, String> templateURLs = getTemplateURLs(binder);
            ClientVersion version = new ClientVersion(localData.get("PreferredClientVersion"));  // TODO: Ugly code
            Map<String, String> clientURLs = getClientURLs(binder);
            DesktopClientUpdateInformation desktopClientUpdateInformation = new DesktopClientUpdateInformation(
                    localData.get("DesktopLatestMacOSXClientVersion"),
                    localData.get("DesktopLatestWindowsClientVersion"),
                    localData.get("DesktopMinimumMacOSXClientVersion"),
                    localData.get("DesktopMinimumWindowsClientVersion"),
                    clientURLs,
                    absoluteServerUrl(templateURLs.get("DownloadAppsLink")));

            String thumbnailExtensionList = localData.get("ServerSideOnDemandThumbnailExclusiveIncludeExtensionList");
            String[] thumbnailExtensions = thumbnailExtensionList != null ? StringUtils.split(thumbnailExtensionList, ",") : new String[0];
            String docsHashType = localData.get("DocsHashType"); // Note, this can be null
            String csrfToken = localData.get("CSRFToken"); // Note, this can be null
            String licenseType = localData.get("licenseType");
            String pushNotificationsType = localData.get("DesktopPushNotificationsType"); // Note, this can be null
            String pushNotificationsRetentionDays = localData.get("DesktopPushNotificationsRetentionDays"); // Note, this can be null
            boolean externalUsersEnabled = localData.getBoolean("ExternalUsersEnabled", false);
            boolean externalUsersTypeAheadSearchEnabled = localData.getBoolean("ExternalUsersTypeAheadSearchEnabled", false);
            String membershipListMessage = localData.get("MembershipListMessage");
            this.serverInfo = new ServerInfo(userInfo, desktopClientUpdateInformation, version, clientURLs, thumbnailExtensions,
                    getAuthenticationType(), docsHashType, csrfToken, licenseType, pushNotificationsType, pushNotificationsRetentionDays,
                    externalUsersEnabled, externalUsersTypeAheadSearchEnabled, membershipListMessage);
            // if a preview field is not present in the dataBinder, set to an empty String[]
            String previewExtensionList = localData.get("PreviewExclusiveIncludeExtensionList");
            String[] previewExtensions = previewExtensionList != null ?
                    StringUtils.split(previewExtensionList, ",") :
                    new String[0];
            this.serverInfo.setPreviewSupportedExtensions(previewExtensions);
            String immediateThumbnailExtensionList = localData.get("ServerSideThumbnailExclusiveIncludeExtensionList");
            String[] immediateThumbnailExtensions = immediateThumbnailExtensionList != null ?
                    StringUtils.split(immediateThumbnailExtensionList, ",") : new String[0];
            this.serverInfo.setImmediateThumbnailsExtensions(immediateThumbnailExtensions);

            // The flag is applied only when the key is present, so ServerInfo keeps its own
            // default otherwise.
            if (localData.containsKey("AllowEncryptedPDFPreview")) {
                boolean allowEncryptedPdfPreview = localData.getBoolean("AllowEncryptedPDFPreview", false);
                this.serverInfo.setAllowEncryptedPDFPreview(allowEncryptedPdfPreview);
            }
            return templateURLs;
        }
        catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error getting server information from the content server", e);
        }
    }

    /**
     * Merges two result sets into one map; TemplateURLs is added second, so when both define a key
     * its value replaces the ClientConfiguration one.
     */
    private static Map<String, String> getTemplateURLs(DataBinder binder) {
        Map<String, String> map = IdcUtils.asMap(binder.getResultSet("ClientConfiguration"), "configKey", "configValue");
        map.putAll(IdcUtils.asMap(binder.getResultSet("TemplateURLs"), "Name", "Value"));
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // Values arrive HTML-escaped. For example "a?x=1&amp;y=2" becomes "a?x=1&y=2". This
            // writes through entry.setValue, so the map from IdcUtils.asMap must be mutable.
            entry.setValue(StringEscapeUtils.unescapeHtml4(entry.getValue()));
        }
        return map;
    }

    /**
     * Reads the site domain and a templates flag; a missing flag counts as false. A request
     * failure is mapped to a SyncException and propagates out of the constructor.
     */
    private SitesConfig initSitesConfig() throws SyncException {
        try {
            IdcRequestBuilder builder = new IdcRequestBuilder(idcClientProvider, "SCS_GET_TENANT_CONFIG", true); //$NON-NLS-1$
            final DataBinder binder = builder.executeSimple();
            final DataObject localData = binder.getLocalData();
            String siteDomain = localData.get("SCSSiteDomain");
            boolean templatesConfigured = localData.getBoolean("SCSTemplatesConfigured", false);
            return new SitesConfig(siteDomain, templatesConfigured);
        }
        catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error getting server sites configuration information from the content server", e);
        }
    }

    private CloudStorageConfig initCloudStorageConfig() throws SyncException {
        try {
            // GEN3 servers are asked for GET_FILECHUNK_CONFIG and older chunked servers for
            // GET_CLOUDSTORAGE_CONFIG; the constructor only calls this when one of the two
            // features is present.
            IdcRequestBuilder builder = new IdcRequestBuilder(idcClientProvider,
                    serverInfo.supports(Feature.CHECKIN_CHUNKED_GEN3) ? "GET_FILECHUNK_CONFIG" : "GET_CLOUDSTORAGE_CONFIG",
                    true); //$NON-NLS-1$
            final DataBinder binder = builder.executeSimple();
            final DataObject localData = binder.getLocalData();
            return new CloudStorageConfig(localData, serverInfo);
        }
        catch (IdcClientException e) {
            // The mapped exception is thrown here and caught at once if it is a
            // ConfigurationException, in which case the method returns null and the client still
            // starts without a cloud-storage config; any other mapped exception propagates.
            try {
                throw exceptionMapper.createSyncException("Error getting cloud storage configuration", e);
            } catch (ConfigurationException ce) {
                return null;
            }
        }
    }

    /**
     * Sends the same template map to the item mapper and the public-link service; a null
     * public-link service would fail here, so callers must ensure serverInfo is set.
     */
    private void storeTemplateURLs(Map<String, String> map) {
        itemMapper.initUrlTemplates(map);
        getPublicLinkService().initUrlTemplates(map);   // TODO : Can we pause type initialization and add the above template vars there, then invoke the getters for the various services?
    }

    @Override
    public void validateClient() {
        // Fails for clients whose server info was never loaded, such as unauthenticated ones.
        if (serverInfo == null) {   // TODO: Refactor service checks into something more readable
            throw new ServerNotInitializedException();
        }
    }

    private Map<String, String> getClientURLs(DataBinder binder) {
        final Map<String, String> map = IdcUtils.asMap(binder.getResultSet("ClientURLs"), "Name", "Value");

        for (Map.Entry<String, String> entry : map.entrySet()) {
            String value = StringUtils.stripToNull(entry.getValue());

            if (!"OSNServerIdentityDomain".equals(entry.getKey()) && !"IdentityDomain".equals(entry.getKey())) {
                value = absoluteServerUrl(value);
            }

            // For the two OSN endpoint keys, the REST suffix is removed after resolution, so the
            // stored value is the server root.
            if (entry.getKey().equals("OSNServerEndPoint") || entry.getKey().equals("OSNEndPoint")) {
                value = stripOffOSNRestEndPoint(value);
            }
            entry.setValue(value);
        }
        return map;
    }

    private String stripOffOSNRestEndPoint(String value) {
        if (StringUtils.endsWith(value, "/")) {
            value = StringUtils.removeEnd(value, "/");
        }

        if (StringUtils.endsWith(value, "/social/api")) {
            value = StringUtils.removeEnd(value, "/social/api");
        }
        return value;
    }

    @Override
    public ServerInfo getServerInfo() throws ServerNotInitializedException {
        if (serverInfo == null) {
            throw new ServerNotInitializedException();
        }
        return serverInfo;
    }

    @Override
    public SitesConfig getSitesConfig() throws SyncException {
        return sitesConfig;
    }

    @Override
    public CloudStorageConfig getCloudStorageConfig() {
        return cloudStorageConfig;
    }

    @Override
    public SyncClientConfig getConfig() {
        return clientConfig;
    }

    /**
     * Refused when the client was never initialised. Otherwise it re-runs GET_SERVER_INFO,
     * replacing serverInfo, and pushes the new template URLs into the item mapper and public-link
     * service. The sites and cloud-storage configs are not reloaded.
     */
    @Override
    public ServerInfo refreshServerInfo() {       // TODO : Why is this needed?
        if (serverInfo == null) {
            throw new ServerNotInitializedException();
        }
        storeTemplateURLs(initServerInfo());
        return this.serverInfo;
    }

    @Override
    public ItemsServiceImpl getItemsService() {
        return itemsService;
    }

    @Override
    public FilePreviewService getPreviewService() {
        return previewService;
    }

    @Override
    public TrashService getTrashService() {
        return trashService;
    }

    @Override
    public FavoritesService getFavoritesService() {
        return favoritesService;
    }

    @Override
    public SearchService getSearchService() {
        return searchService;
    }

    @Override
    public DeviceService getDeviceService() {         // TODO: These needs tests
        return deviceService;
    }

    /**
     * The same DeviceManagerImpl instance serves as both the device service and the change-log
     * service.
     */
    @Override
    public ChangeLogService getChangeLogService() {
        return deviceService;
    }

    @Override
    public UserServiceImpl getUserService() {
        return userService;
    }

    @Override
    public SharingService getSharingService() {
        return sharingService;
    }

    @Override
    public PublicLinkServiceImpl getPublicLinkService() {
        return publicLinkService;
    }

    @Override
    public NotificationServiceImpl getNotificationService() {
        return notificationService;
    }

    @Override
    public ConversationServiceImpl getConversationService() {
        return conversationService;
    }

    @Override
    public AnnotationsServiceImpl getAnnotationsService() {
        return annotationsService;
    }

    @Override
    public ActionFrameworkService getActionFrameworkService() {
        return actionFrameworkServiceImpl;
    }

    @Override
    public AppLinkService getAppLinkService() {
        return appLinkService;
    }

    @Override
    public JobsService getJobsService() {
        return jobsService;
    }

    @Override
    public FolderJobsService getFolderJobsService() {
        return folderJobsService;
    }

    @Override
    public DigitalAssetsService getDigitalAssetsService() {
        return digitalAssetsService;
    }

    @Override
    public CollectionsService getCollectionsService() {
        return collectionsService;
    }

    /**
     * This and the other listener methods delegate to the request provider, which exists even for
     * unauthenticated clients, so they work in either mode.
     */
    @Override
    public void addStatsListener(StatsListener listener) {
        idcClientProvider.addStatsListener(listener);
    }

    @Override
    public void removeStatsListener(StatsListener listener) {
        idcClientProvider.removeStatsListener(listener);
    }

    @Override
    public void addRequestListener(RequestListener listener) {
        idcClientProvider.addRequestListener(listener);
    }

    @Override
    public void removeRequestListener(RequestListener listener) {
        idcClientProvider.removeRequestListener(listener);
    }

    @Override
    public OAuthUnauthorizedServiceImpl getOAuthUnauthorizedService() {
        return oauthUnauthorizedService;
    }

    @Override
    public OAuthServiceImpl getOAuthService() {
        return oauthService;
    }

    @Override
    public SitesServiceImpl getSitesService() {
        return sitesService;
    }

    @Override
    public ActivityServiceImpl getActivityService() {
        return activityService;
    }

    @Override
    public CSRFTokenServiceImpl getCSRFTokenService() {
        return csrfTokenService;
    }

    @Override
    public AssetRepositoryService getAssetRepositoryService() {
        return assetRepositoryService;
    }

    @Override
    public FileChunkService getFileChunkService() {
        return fileChunkService;
    }

    /** {@inheritDoc} */
    @Override
    public String absoluteServerUrl(String url) {
        if (url == null) {
            return null;
        }
        try {
            return serverUri.resolve(url).toString();
        }
        catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public void setExceptionListener(ExceptionListener listener) {
        // Passed to the exception factory, which every mapped SyncException is built through.
        this.exceptionFactory.setExceptionListener(listener);
    }

    /**
     * True once server info has been loaded; the constructor uses it to decide whether to build
     * the public-link service and to run the template, sites and cloud-storage steps.
     */
    public boolean isInitialized() {
        return (serverInfo != null);
    }
}
