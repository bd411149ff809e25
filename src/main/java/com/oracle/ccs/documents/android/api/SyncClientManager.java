/*
 * Holds one process-wide SyncClient for the signed-in Documents account, builds it from a
 * ConnectionProfile, and points it at a fixed mobile path on the server's host. Callers fetch the
 * client through getClient, optionally checking the account id, and read server capabilities
 * through it; most capability helpers return false or null instead of throwing when no client is
 * set. An exception listener clears the shared client when that same client reports an
 * UnauthorizedException. createClient fills a per-account cache of enabled action framework apps,
 * which shutdown empties along with the client. The current user's profile is cached for an hour,
 * and callers set three availability flags that are kept here.
 */
package com.oracle.ccs.documents.android.api;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.util.LruCache;

import com.oracle.ccs.documents.android.ContentApplication;
import com.oracle.ccs.documents.android.Sort;
import com.oracle.ccs.documents.android.log.Diagnostics;
import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.documents.android.session.LoginLoggingUtils;
import com.oracle.ccs.documents.android.util.CachedValue;
import com.oracle.ccs.documents.android.util.ConnectivityUtils;
import com.oracle.ccs.mobile.android.application.authentication.ConnectionProfile;
import com.oracle.ccs.mobile.android.push.DeviceFactory;
import com.oracle.ccs.mobile.annotations.FeatureFlag;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.stellent.ridc.common.http.utils.RIDCHttpConstants;
import oracle.webcenter.sync.client.AuthenticationSupport;
import oracle.webcenter.sync.client.AuthenticationType;
import oracle.webcenter.sync.client.ExceptionListener;
import oracle.webcenter.sync.client.StatsListener;
import oracle.webcenter.sync.client.SyncClient;
import oracle.webcenter.sync.client.SyncClientConfig;
import oracle.webcenter.sync.client.SyncClientFactory;
import oracle.webcenter.sync.client.UserService;
import oracle.webcenter.sync.data.AFApplicationInfo;
import oracle.webcenter.sync.data.Feature;
import oracle.webcenter.sync.data.ServerInfo;
import oracle.webcenter.sync.data.UserInfo;
import oracle.webcenter.sync.exception.ServerNotInitializedException;
import oracle.webcenter.sync.exception.SyncException;
import oracle.webcenter.sync.exception.UnauthorizedException;
import oracle.webcenter.sync.rest.OrderByParam;

import org.apache.commons.lang3.StringUtils;

@SuppressWarnings("unused")
public final class SyncClientManager {

    private static final Logger LOG = LogUtil.getLogger(SyncClientManager.class);

    /**
     * This path replaces whatever path the configured server URL carries, so only the scheme, host
     * and port of that URL reach the client.
     */
    private static final String CLOUD_IDCPLG_PATH = "/documents/mobile/android";

    //Sync measurements
    private static final StatsListener SYNC_STATS_LOGGER = new StatsListener() {
        @Override
        public void onRequestComplete(String requestDescription, long duration, long requestVolume, long responseVolume,
                                      int statusCode) {
            // The String.format cost is only paid when the RIDC tag is loggable at INFO; volumes
            // and status code are ignored.
            if (Log.isLoggable("RIDC", Log.INFO)) {
                Log.i("RIDC", String.format("%s (%d ms)", requestDescription, duration));
            }
        }
    };

    private static final ExceptionListener AUTH_ERROR_HANDLER = new ExceptionListener() {

        @Override
        public void notifyException(SyncClient syncClient, Exception e) {
            // The reference comparison keeps a late error from a replaced client from clearing a
            // newer one. After the clear, getClient throws ServerNotInitializedException until
            // setClient installs a client again.
            if (SyncClientManager.syncClient == syncClient && e instanceof UnauthorizedException) {
                setClient(null);
            }
        }
    };

    /**
     * Readers copy this into a local, so a single call checks and uses the same instance even if
     * another thread replaces it.
     */
    private static SyncClient syncClient = null;
    /**
     * Volatile so the unlocked fast path in getCurrentUserInfo sees a value written under
     * userInfoLock.
     */
    private static volatile CachedValue<UserInfo> userInfo = null;
    private static final Object userInfoLock = new Object();
    private static boolean damAvailable = false;
    private static boolean assetReposAvailable = false;
    private static boolean workflowTasksAvailable = false;
    /**
     * Keyed by server account id and holds at most four lists; the least recently used entry is
     * evicted first.
     */
    private static final LruCache<String, List<AFApplicationInfo>> clientAFAppsCache = new LruCache<String, List<AFApplicationInfo>>(4);

    /**
     * Throws rather than returning null, so callers must handle ServerNotInitializedException or
     * check isInitialized first.
     */
    public static SyncClient getClient() throws ServerNotInitializedException {
        final SyncClient client = syncClient;
        if(client == null) {
            throw new ServerNotInitializedException("Default sync client is not initialized", null);
        }
        return client;
    }
    
    public static SyncClient getClient(String accountId) throws ServerNotInitializedException {
    	final SyncClient client = syncClient;
    	// accountId must be non-null because equals is called on it; a client for another account
    	// counts the same as no client.
    	if(client == null  || !accountId.equals(client.getServerAccountId())) {
    		throw new ServerNotInitializedException("Sync client is not initialized for accountId=" + accountId, null);
    	}
    	return client;
    }

    /**
     * Mirrors the server URL and username into diagnostics data so reports describe the active
     * client; null removes both keys. The cached user info and AF apps are left untouched.
     */
    public static void setClient(SyncClient client) {
        syncClient = client;
        if (client != null) {
            Diagnostics.putCustomData("SYNC_CLIENT_SERVER_URL", client.getServerUri().toString());
            Diagnostics.putCustomData("SYNC_CLIENT_USERNAME", client.getUsername());
        } else {
            Diagnostics.removeCustomData("SYNC_CLIENT_SERVER_URL");
            Diagnostics.removeCustomData("SYNC_CLIENT_USERNAME");
        }
    }

    public static boolean getDamAvailable() {
        return damAvailable;
    }

    public static void setDamAvailable(final boolean available) {
        damAvailable = available;
    }

    public static boolean getAssetReposAvailable() {
        return assetReposAvailable;
    }

    public static boolean getWorkflowTasksAvailable() {
        return workflowTasksAvailable;
    }

    public static void setAssetReposAvailable(final boolean available) {
        assetReposAvailable = available;
    }

    public static void setWorkflowTasksAvailable(final boolean available) {
        workflowTasksAvailable = available;
    }

    public static UserInfo getCurrentUserInfo(final boolean cacheResult) throws SyncException {
        // One hour in milliseconds: 60 * 60 * 1000 = 3,600,000.
        final long CACHE_VALIDITY = 60 * 60 * 1000L;

        // Fast path without the lock; only a cache younger than an hour is returned here.
        if (cacheResult) {
            final CachedValue<UserInfo> cachedUserInfo = userInfo;
            if (cachedUserInfo != null && cachedUserInfo.isValid(CACHE_VALIDITY)) {
                return cachedUserInfo.value;
            }
        }

        // Threads that missed the fast path serialize here, so concurrent callers trigger one
        // profile fetch instead of several.
        synchronized (userInfoLock) {
            // Check again inside critical section
            if (!cacheResult || userInfo == null || userInfo.age() > CACHE_VALIDITY) {
                // If no client is set, getClient throws here and the previous cached value stays
                // in place.
                final UserService userService = getClient().getUserService();
                userInfo = new CachedValue<UserInfo>(userService.getCurrentUserProfile());
            }
            return userInfo.value;
        }
    }

    /**
     * Probes the server's mobile path directly without a SyncClient, so it can run before any
     * client exists.
     */
    public static boolean isBearerAuthenticationSupported(final ConnectionProfile connectionProfile)
            throws IOException, URISyntaxException {
        final AuthenticationSupport authenticationSupport = new AuthenticationSupport(
                buildSubsystemUri(connectionProfile), ContentApplication.appCtx().getBuildStringForUserAgent());
        final java.util.Set<AuthenticationType> authenticationTypes = authenticationSupport.getSupportedAuthenticationTypes();
        return authenticationTypes.contains(AuthenticationType.Bearer);
    }

    public static GetServerInfoCall.ResultInfo callGetServerInfo(final ConnectionProfile connectionProfile)
            throws IOException, URISyntaxException {
        return GetServerInfoCall.instance().executeServerRequest(buildSubsystemUri(connectionProfile),
                ContentApplication.appCtx().getBuildStringForUserAgent());
    }

    private static URI buildSubsystemUri(final ConnectionProfile connectionProfile)
            throws URISyntaxException, MalformedURLException {
        final URI uri = new URL(connectionProfile.getDOCSConnectionUri()).toURI();
        return replacePath(uri, CLOUD_IDCPLG_PATH);
    }

    public static SyncClient createClient(final ConnectionProfile connectionProfile)
            throws SyncException, URISyntaxException, MalformedURLException {
        // stripToNull turns null, empty and whitespace-only ids into null, so all three are
        // rejected as unauthorized.
        if(StringUtils.stripToNull(connectionProfile.getDOCSAccountId()) == null) {
            LoginLoggingUtils.log("SyncClientManager.createClient | no account id when we should have all credentials");
            throw new UnauthorizedException();
        }

        // no need to create a new client if already exists and corresponds to the same accountId
        final SyncClient existingClient = syncClient;
        // An existing client is reused only for the same account id. A new client is returned but
        // not installed; the caller must pass it to setClient to make it the shared one.
        if (existingClient != null
        		&& StringUtils.equals(existingClient.getServerAccountId(), connectionProfile.getDOCSAccountId())) {
        	return existingClient;
        }

        final String serverUrl = connectionProfile.getDOCSConnectionUri();
        final URI serverURI = new URL(serverUrl).toURI();
        final URI cloudURI = replacePath(serverURI, CLOUD_IDCPLG_PATH);

        LOG.log(Level.INFO, "Connecting with URL:" + cloudURI.toString());
        SyncClientConfig clientConfig;
        OauthAuthenticationHandler oauthAuthenticationHandler = null;

        String username = connectionProfile.getUsername();
        // Basic profiles hand the plain password to the config; other profiles hand the stored
        // encrypted password string to the OAuth handler.
        if (connectionProfile.isBasic()) {
            char[] password = ConnectionProfile.getPassword(connectionProfile).toCharArray();
            clientConfig = new SyncClientConfig(cloudURI, username, password);
        } else {
            // With OAuth, the authentication handler is attached to the new client once it is created,
            // so that tokens it obtains are applied to that client.
            final String oauthPIDString = connectionProfile.getEncryptedPassword();
            oauthAuthenticationHandler =
                    new OauthAuthenticationHandler(connectionProfile, oauthPIDString.toCharArray(), "DOCS");
            clientConfig = new SyncClientConfig(cloudURI, oauthAuthenticationHandler);
        }
        clientConfig.setServerAccountId(connectionProfile.getDOCSAccountId());
        clientConfig.setHttpLibrary(RIDCHttpConstants.HttpLibrary.httpurlconnection);

        final Map<String, String> clientIdcConfigProperties = clientConfig.getIdcConfigProperties();
        // Routes RIDC's HttpURLConnection library through OkHttpURLConnectionFactory, named by
        // class so RIDC can instantiate it; socketTimeout is passed through as -1 exactly as
        // given.
        clientIdcConfigProperties.put("httpurlconnection.httpURLConnectionFactory", OkHttpURLConnectionFactory.class.getName());
        clientIdcConfigProperties.put("socketTimeout", "-1");

        // The locale is captured once here; a later change to the default locale does not reach
        // this client.
        final Locale locale = Locale.getDefault();
        clientConfig.setUserLocale(locale);

        final String userAgent = ContentApplication.appCtx().getBuildStringForUserAgent();
        clientConfig.setUserAgent(userAgent);
        clientConfig.setDeviceId(connectionProfile.getDeviceId());
        // Also publishes the same device id to DeviceFactory, outside the client config.
        DeviceFactory.setDOCSDeviceId(connectionProfile.getDeviceId());

        // Must run before createSyncClient, since changes to the config after creation would not
        // reach the new client.
        Diagnostics.onConfigureSyncClient(clientConfig);
        SyncClient newClient = SyncClientFactory.syncClientFactory().createSyncClient(clientConfig);

        newClient.addStatsListener(SYNC_STATS_LOGGER);
        newClient.setExceptionListener(AUTH_ERROR_HANDLER);

        // If validation throws, nothing is cached, no handler is attached and no client is
        // returned.
        newClient.validateClient();
        // Fills the AF cache under the new client's account id, which getAFApplications reads
        // later.
        initAFApplications(newClient);
        if (oauthAuthenticationHandler != null) {
            oauthAuthenticationHandler.attachClient(newClient);
        }
        return newClient;
    }

    private static URI replacePath(final URI uri, final String newPath) throws URISyntaxException {
        return new URI(uri.getScheme(), null, uri.getHost(), uri.getPort(), newPath, null, null);
    }

    public static boolean isInitialized() {
        return syncClient != null;
    }
    
    public static boolean isInitialized(String accountId) {
    	final SyncClient client = syncClient;
    	// StringUtils.equals treats two nulls as equal, so a null accountId matches a client whose
    	// account id is also null.
    	return client != null && StringUtils.equals(client.getServerAccountId(), accountId);
    }
    
    /**
     * Checks whether network is available and the sync client
     * is initialized for the passed account ID;
     * otherwise it throws the corresponding exception 
     * @param accountId the account where the operation is supposed to take place
     * @throws ConnectivityException
     * @throws ServerNotInitializedException
     */
    public static void verifyConnectivity(Context ctx, String accountId) {
    	// Connectivity is checked first, so an offline device reports ConnectivityException even
    	// when the client is also missing.
    	if (!ConnectivityUtils.isNetworkConnected(ctx)) {
    		throw new ConnectivityException();
    	}
    	
    	if (!SyncClientManager.isInitialized(accountId)) {
    		throw new ServerNotInitializedException("Sync client is not initialized for accountId=" + accountId, null);
    	}
    }

    /**
     * Returns null when no client is set; other failures from getServerInfo propagate.
     */
    public static String getDownloadURL() {
        try {
            SyncClient client = getClient();
            ServerInfo serverInfo = client.getServerInfo();
            return serverInfo.getClientURL("MobileAndroidClientURL");
        } catch (ServerNotInitializedException e) {
            return null;
        }
    }
    
    public static void removeClient(String accountId) {
    	// Only drops that account's cached AF apps; the shared client and user info stay.
    	clientAFAppsCache.remove(accountId);
    }

    /**
     * Clears diagnostics data through setClient and empties every cached AF list; the user info
     * cache is not reset.
     */
    public static void shutdown() {
    	setClient(null);
    	clientAFAppsCache.evictAll();
    }

    /**
     * Returns false both when no client is set and when server info throws
     * ServerNotInitializedException.
     */
    public static boolean supportsFeature(final Feature feature) {
        boolean featureSupported = false;
        try {
            if (isInitialized()) {
                final SyncClient client = syncClient;
                final ServerInfo serverInfo = client.getServerInfo();
                featureSupported = serverInfo.supports(feature);
            }
        } catch (ServerNotInitializedException e) {
        }

        return featureSupported;
    }


    /**
     * Returns null, not an empty array, when no client is set.
     */
    public static String[] getOnDemandThumbnailsExtensions() {
        String[] extensions = null;
        try {
            if (!isInitialized()) {
                return extensions;
            }
            final SyncClient client = syncClient;
            final ServerInfo serverInfo = client.getServerInfo();
            extensions = serverInfo.getOnDemandThumbnailsExtensions();
        } catch(ServerNotInitializedException e) {
        }
        return extensions;
    }

    /**
     * Returns false when no client is set or server info cannot be obtained.
     */
    public static boolean isExtensionInOnDemandThumnailsExtensions(final String extension) {
        boolean result = false;
        try {
            if (!isInitialized()) {
                return false;
            }
            final SyncClient client = syncClient;
            final ServerInfo serverInfo = client.getServerInfo();
            result = serverInfo.isExtensionInOnDemandThumnailsExtensions(extension);
        } catch(ServerNotInitializedException e) {
            result = false;
        }
        return result;
    }

    /**
     * Returns false when no client is set, so callers treat an uninitialized state as no thumbnail
     * support.
     */
    public static boolean isThumbnailSupportedForExtension(final String extension) {
        try {
            if (!isInitialized()) {
                return false;
            }
            SyncClient client = syncClient;
            ServerInfo serverInfo = client.getServerInfo();
            return serverInfo.isThumbnailSupportedForFileExt(extension);
        } catch (ServerNotInitializedException e) {
            return false;
        }

    }

    /**
     * Returns false when no client is set, so callers treat an uninitialized state as no preview
     * support.
     */
    public static boolean isPreviewSupportedForExtension(final String extension) {
        try {
            if (!isInitialized()) {
                return false;
            }
            final SyncClient client = syncClient;
            final ServerInfo serverInfo = client.getServerInfo();
            return serverInfo.isPreviewSupportedForExtension(extension);
        } catch (ServerNotInitializedException e) {
            return false;
        }
    }

    /**
     * The false branches are autoboxed; with a client the result comes straight from server info.
     */
    public static Boolean allowEncryptedPDFPreview() {
        try {
            if (!isInitialized()) {
                return false;
            }
            return SyncClientManager.getClient().getServerInfo().getAllowEncryptedPDFPreview();
        } catch (ServerNotInitializedException e) {
            return false;
        }
    }

    /**
     * Checks the given client rather than the shared one. The comparison trims and uppercases
     * first, so " starter " counts as STARTER.
     */
    public static boolean isLicenseTypeStarterEdition(final SyncClient client) {
        try {
            if (client == null) {
                return false;
            }
            String licenseType = client.getServerInfo().getLicenseType();
            if (null != licenseType) {
                licenseType = licenseType.trim().toUpperCase();
                if (licenseType.equals("STARTER")) {
                    LoginLoggingUtils.logWarning("License blocked because value is:" + licenseType);
                    return true;
                }
            }
            return false;
        } catch (ServerNotInitializedException e) {
            LoginLoggingUtils.log("--> Exception trying to get license type");
            return false;
        }
    }

    /**
     * null means no client; it is kept distinct from an empty list of fields.
     */
    public static List<ServerInfo.SortField> getSearchSortFields() {
        List<ServerInfo.SortField> sortFields = null;
        try {
            if (isInitialized()) {
                sortFields = getClient().getServerInfo().getSearchSortFields();
            }
        } catch (ServerNotInitializedException e) {
        }
        return sortFields;
    }

    /**
     * Each server field adds two entries to both lists, ascending then descending, so both lists
     * stay index-aligned; fields A and B give A asc, A desc, B asc, B desc. The lists are appended
     * to, not cleared, and remain untouched when false is returned.
     */
    public static boolean initSearchSortFields(Resources resources, List<OrderByParam> sortSearchFields,
                                               List<String> sortSearchFieldsStr) {
        List<ServerInfo.SortField> searchSortFields = getSearchSortFields();
        boolean result = false;
        if (searchSortFields != null) {
            for (ServerInfo.SortField field : searchSortFields) {
                sortSearchFields.add(new OrderByParam(field.field, OrderByParam.Order.asc));
                sortSearchFieldsStr.add(Sort.getLabel(resources, field.label, OrderByParam.Order.asc));

                sortSearchFields.add(new OrderByParam(field.field, OrderByParam.Order.desc));
                sortSearchFieldsStr.add(Sort.getLabel(resources, field.label, OrderByParam.Order.desc));
            }
            result = true;
        }

        return result;
    }

    private static void initAFApplications(SyncClient client) {
        List<AFApplicationInfo> afApps = client.getActionFrameworkService().getEnabledAFApplications();
        clientAFAppsCache.put(client.getServerAccountId(), afApps);
    }

    public static List<AFApplicationInfo> getAFApplications() {
        // With the flag off this returns null without touching the client. With it on, getClient
        // throws if no client is set, and null comes back when the account's entry was removed or
        // evicted.
        if(FeatureFlag.ACTION_FRAMEWORK.Enabled) {
            SyncClient client = getClient();
            return clientAFAppsCache.get(client.getServerAccountId());
        } else {
            return null;
        }
    }
}
