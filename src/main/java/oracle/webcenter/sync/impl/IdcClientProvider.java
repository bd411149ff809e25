/*
 * Creates and caches the RIDC clients used to reach the content server, sends requests with the
 * configured credentials and user agent, and reports each request to registered listeners. A
 * static block routes RIDC logging to one java.util.logging logger and creates the single client
 * manager shared by all instances. The constructor validates the server URI and builds the
 * IdcContext; getIdcClient then hands out a cached client, and sendRequest wraps the response. The
 * wrapper makes header lookups case-insensitive, ignores a NullPointerException while closing the
 * stream, and copies headers into the binder of a service error.
 */
package oracle.webcenter.sync.impl;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.logging.Logger;

import oracle.stellent.ridc.IdcClient;
import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.IdcClientManager;
import oracle.stellent.ridc.IdcContext;
import oracle.stellent.ridc.IdcRequestConfig;
import oracle.stellent.ridc.SimpleIdcClientManager;
import oracle.stellent.ridc.common.log.ILog;
import oracle.stellent.ridc.common.log.ILogProvider;
import oracle.stellent.ridc.common.log.LogFactory;
import oracle.stellent.ridc.common.log.jdk.JDKLog;
import oracle.stellent.ridc.common.util.CaseInsensitiveKeyHashMap;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataFactory;
import oracle.stellent.ridc.protocol.ServiceException;
import oracle.stellent.ridc.protocol.ServiceResponse;
import oracle.stellent.ridc.protocol.http.IdcHttpClientConfig;
import oracle.stellent.ridc.protocol.http.IdcHttpClientConnection;
import oracle.stellent.ridc.protocol.http.IdcHttpProtocol;
import oracle.webcenter.sync.client.AuthenticationType;
import oracle.webcenter.sync.client.RequestListener;
import oracle.webcenter.sync.client.StatsListener;
import oracle.webcenter.sync.client.SyncClientConfig;
import oracle.webcenter.sync.exception.ConfigurationException;

import org.apache.commons.lang3.StringUtils;

/**
 * Common wrapper to make it easier to deal with issues relating to logging and locale.
 */
public final class IdcClientProvider {
    /**
     * Created once in the static initializer and used by create for every client that any instance
     * builds.
     */
    private static final IdcClientManager idcClientManager;

    static {

        // Use JUL as our logging framework
        final Logger julLogger = Logger.getLogger("oracle.stellent.ridc");

        final ILog log = new JDKLog(julLogger);
        // Associate our RIDC logger instance with RIDC LogFactory
        LogFactory.setLogProvider(new ILogProvider() {
            // The same JDKLog is returned whatever class name is asked for, so all RIDC classes
            // log through the oracle.stellent.ridc logger.
            public ILog getLog(final String className) {
                return log;    // return the default logger instance

            }
        });

        // Create an idcClientManager object for communication

        idcClientManager = new SimpleIdcClientManager();
    }

    private final SyncClientImpl syncClient;
    private final SyncClientConfig syncClientConfig;
    private final Locale userLocale;

    /**
     * Prepended to each header name when headers are copied into an error binder, e.g.
     * Content-Type becomes the local key header#Content-Type.
     */
    public final static String LOCAL_HEADER_PREFIX = "header#";
    private final IdcContext userContext;
    /**
     * Keyed by service name for clients whose URL carries ?IdcService=name, or by GET_CLIENT for
     * the single bare-URL client; ConcurrentHashMap.computeIfAbsent builds each one at most once
     * per key, even with concurrent callers.
     */
    private final Map<String, IdcClient<IdcHttpClientConfig, IdcHttpProtocol, IdcHttpClientConnection>> clients = new ConcurrentHashMap<>();
    /**
     * Copy-on-write sets let listeners be added or removed while a notification loop runs, each
     * loop seeing a snapshot; adding a listener that is already present has no effect.
     */
    private final Set<StatsListener> statsListeners = new CopyOnWriteArraySet<>();
    private final Set<RequestListener> requestListeners = new CopyOnWriteArraySet<>();

    private final static String GET_CLIENT = "GET";

    /**
     * Checks in order that the URI is absolute, that its scheme is exactly http or https
     * (lowercase), and that it has a host, throwing ConfigurationException at the first failure.
     * Any AuthenticationType other than Bearer selects basic auth.
     */
    IdcClientProvider(final SyncClientImpl aSyncClient, final SyncClientConfig aSyncClientConfig) {


        this.syncClient = aSyncClient;
        this.syncClientConfig = aSyncClientConfig;
        this.userLocale = syncClientConfig.getUserLocale();
        // validate URI
        URI uri = syncClient.getServerUri();
        if (!uri.isAbsolute()) {
            throw syncClient.exceptionFactory.createException(ConfigurationException.class, "Server URL is not absolute");
        }

        // validate URI scheme
        if (!"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme())) {
            throw syncClient.exceptionFactory.createException(ConfigurationException.class, "Unsupported scheme in server URL: {0}. Valid schemes are http and https", uri.getScheme());
        }

        // validate host
        if (StringUtils.isBlank(uri.getHost())) {
            throw syncClient.exceptionFactory.createException(ConfigurationException.class, "Host name missing from server URL");
        }

        this.userContext = new IdcContext(syncClientConfig.getAuthorizationCredentials());
        this.userContext.setUserAgent(syncClientConfig.getUserAgent());
        // set on IDC Context.
        this.userContext.setAuthScheme(syncClientConfig.getAuthenticationType() == AuthenticationType.Bearer ? IdcContext.HttpAuthScheme.BearerToken : IdcContext.HttpAuthScheme.BasicAuth);
    }

    /**
     * Every configured IDC property is copied onto the client config before initialize, and the
     * properties map is iterated directly, so it must not be null; RIDC failures are turned into
     * sync exceptions by the exception mapper.
     */
    private IdcClient<IdcHttpClientConfig, IdcHttpProtocol, IdcHttpClientConnection> create(String url) {
        try {
            IdcClient<IdcHttpClientConfig, IdcHttpProtocol, IdcHttpClientConnection> client = idcClientManager.createClient(url);

            IdcHttpClientConfig config = client.getConfig();
            Map<String, String> idcProperties = syncClientConfig.getIdcConfigProperties();
            for (Map.Entry<String, String> entry : idcProperties.entrySet()) {
                config.setProperty(entry.getKey(), entry.getValue());
            }

            config.setHttpLibrary(syncClientConfig.getHttpLibrary());
            client.initialize();
            return client;
        } catch (IdcClientException ex) {
            throw syncClient.exceptionMapper.createSyncException("Error initializing the RIDC client", ex);
        }
    }


    /**
     * A per-service client is used only when the service name is not in the message body and query
     * strings on POST are enabled, e.g. GET_FOLDER maps to serverUri?IdcService=GET_FOLDER cached
     * under GET_FOLDER; every other request shares the bare-URL client.
     */
    protected IdcClient<?, ?, ?> getIdcClient(final String idcServiceName, final boolean isIdcServiceNameInMessageBody) {
        return !isIdcServiceNameInMessageBody && syncClientConfig.isQueryStringOnPost() ? clients.computeIfAbsent(idcServiceName, (k) -> create(syncClient.getServerUri().toString() + "?IdcService=" + k)) : clients.computeIfAbsent(GET_CLIENT, (k) -> create(syncClient.getServerUri().toString()));
    }


    public DataBinder sendRequestSimple(final IdcClient<?, ?, ?> idcJaxrsClient, final DataBinder request) throws IdcClientException {
        return sendRequestSimple(idcJaxrsClient, request, null);
    }

    public DataBinder sendRequestSimple(final IdcClient<?, ?, ?> idcJaxrsClient, final DataBinder request, final IdcRequestConfig requestConfig) throws IdcClientException {
        final ServiceResponse response = sendRequest(idcJaxrsClient, request, requestConfig);
        return response.getResponseAsBinder();
    }

    public final ServiceResponse sendRequest(final IdcClient<?, ?, ?> idcJaxrsClient, final DataBinder request) throws IdcClientException {
        return sendRequest(idcJaxrsClient, request, null);
    }

    /**
     * Request listeners are told before sending, and the finally block reports timing even when
     * sending throws; in that case response stays null and only stats listeners are told. The
     * duration covers the send and the header copy, not the reading of the body.
     */
    public final ServiceResponse sendRequest(final IdcClient<?, ?, ?> idcJaxrsClient, final DataBinder request, final IdcRequestConfig requestConfig) throws IdcClientException {
        notifyRequestStarted(request);

        long started = System.currentTimeMillis();
        ServiceResponse response = null;
        try {
            response = idcJaxrsClient.sendRequest(this.userContext, request, requestConfig);
            // copy over headers and wrap them in a CaseInsensitiveKeyHashMap
            Map<String, String> headers = new CaseInsensitiveKeyHashMap<String>();
            for (String headerName : response.getHeaderNames()) {
                headers.put(headerName, response.getHeader(headerName));
            }
            return new ServiceResponseWrapper(idcJaxrsClient.getDataFactory(), this.userContext.getEncoding(), headers, response.getResponseStream(), response.getResponseType());
        } finally {
            long responseReceived = System.currentTimeMillis();
            notifyRequestComplete(getRequestName(request), response, responseReceived - started, started, responseReceived);
        }
    }

    protected Locale getUserLocale() {
        return this.userLocale;
    }

    protected String getDeviceId() {
        return syncClient.getDeviceId();
    }

    void notifyRequestStarted(final DataBinder request) {
        for (RequestListener listener : requestListeners) {
            listener.onRequest(request);
        }
    }

    /**
     * Stats listeners always receive the timing, with a fixed 0 as the last argument, while
     * request listeners receive onResponse only when a response exists. A listener that throws
     * stops the rest and, because this runs in sendRequest's finally block, replaces any exception
     * already in flight.
     */
    void notifyRequestComplete(final String requestId, final ServiceResponse response, final long duration, final long started, final long responded) {
        for (StatsListener listener : statsListeners) {
            listener.onRequestComplete(requestId, duration, started, responded, 0);
        }
        if (response != null) {
            for (RequestListener listener : requestListeners) {
                listener.onResponse(requestId, response);
            }
        }
    }

    /**
     * Null listeners are ignored silently here and in the three methods below.
     */
    public void addStatsListener(final StatsListener listener) {
        if (listener == null) return;
        this.statsListeners.add(listener);
    }

    public void removeStatsListener(final StatsListener listener) {
        if (listener == null) return;
        this.statsListeners.remove(listener);
    }

    public void addRequestListener(final RequestListener listener) {
        if (listener == null) return;
        this.requestListeners.add(listener);
    }

    public void removeRequestListener(final RequestListener listener) {
        if (listener == null) return;
        this.requestListeners.remove(listener);
    }

    /**
     * Labels requests for listeners: a null request gives _Request_Null, and a missing or empty
     * IdcService local value gives _Request_Unknown.
     */
    private String getRequestName(final DataBinder request) {
        if (request == null) return "_Request_Null";
        final String serviceName = request.getLocal(FrameworkFoldersFields.IdcService);
        return (StringUtils.isEmpty(serviceName) == false) ? serviceName : "_Request_Unknown";
    }

    static class ServiceResponseWrapper extends ServiceResponse {
        public ServiceResponseWrapper(DataFactory oGateway, String encoding, Map<String, String> headers, InputStream inStream, ResponseType type) {
            super(oGateway, encoding, headers, inStream, type);

            // Wrap the response stream so that a NullPointerException thrown while closing it is ignored
            setResponseStream(new FilterInputStream(getResponseStream()) {
                @Override
                public void close() throws IOException {
                    try {
                        super.close();
                    } catch (NullPointerException e) {
                        // ignore NPE on close
                    }
                }
            });
        }

        /**
         * On a ServiceException, every response header is added to the error binder under
         * header#name and the same exception is rethrown, so callers can read headers from its
         * binder; other IdcClientException types pass through untouched.
         */
        @Override
        public DataBinder getResponseAsBinder() throws IdcClientException {
            try {
                return super.getResponseAsBinder();
            } catch (ServiceException e) {
                // Add Headers as binder local data
                DataBinder binder = e.getBinder();
                for (String headerName : getHeaderNames()) {
                    String header = getHeader(headerName);
                    binder.putLocal(LOCAL_HEADER_PREFIX + headerName, header);
                }
                throw e;
            }
        }
    }
}
