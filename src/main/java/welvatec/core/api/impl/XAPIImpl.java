/*
 * Implements a JSON-over-HTTP API client on OkHttp. setSession takes an HTTP session from
 * XHTTPSessionManager and derives the RemoteJSON path. connect then runs one of two login flows: a
 * retrying POST loop that follows 302 Location headers, retries once with credentials after a 401
 * or 412 and throws on a 301, or a single basic-auth GET. Calls go out either through a dynamic
 * proxy, which turns each interface method call into one XAPIPackage sent on its own, or as a list
 * of packages posted to the batch endpoint. Every request carries the header list that getHeaders
 * builds from the instance fields. The login flags set during connect decide which logout requests
 * disconnect sends. connect throws if setSession has not run first, and the call and get paths
 * read fSession directly.
 */
package welvatec.core.api.impl;

import android.content.ContentResolver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.oracle.ccs.documents.android.session.LoginLoggingUtils;
import com.oracle.ccs.documents.android.util.AuthorizationUtils;
import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.application.WelvatecVersion;
import com.oracle.ccs.mobile.android.application.authentication.ConnectionProfile;
import com.oracle.ccs.mobile.android.application.build.BuildType;
import com.oracle.ccs.mobile.android.application.build.Version;
import com.oracle.ccs.mobile.android.application.cache.ApplicationPreferencesCache;
import com.oracle.ccs.mobile.android.application.preferences.ApplicationPreference;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.ccs.mobile.util.GsonUtil;
import com.oracle.ccs.mobile.util.StringUtil;
import com.oracle.webcenter.cloud.documents.android.R;
import com.oracle.webcenter.cloud.documents.android.contentprovider.accounts.AccountProvider;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.login.LoginException;

import okhttp3.Authenticator;
import okhttp3.Credentials;
import okhttp3.JavaNetCookieJar;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Route;

import welvatec.core.api.XAPI;
import welvatec.core.api.XAPIInterface;
import welvatec.core.api.XAPIPackage;
import welvatec.core.api.exceptions.XAPIException;
import welvatec.core.api.exceptions.XAPISocialException;
import welvatec.core.build.XBuild;
import welvatec.core.exceptions.XConnectionLostException;
import welvatec.core.exceptions.XException;
import welvatec.core.exceptions.XHostRedirectException;
import welvatec.core.exceptions.XRuntimeException;
import welvatec.core.exceptions.infos.XExceptionInfo;
import welvatec.core.http.XHTTPHeader;
import welvatec.core.http.XHTTPMethod;
import welvatec.core.http.XHTTPSession;
import welvatec.core.http.XHTTPSessionManager;
import welvatec.core.http.XHTTPStatus;
import welvatec.core.http.implOKHttp.ContentTrustManager;
import welvatec.core.http.implOKHttp.LoggingInterceptor;
import welvatec.core.http.implOKHttp.StopRedirectInterceptor;
import welvatec.core.http.implOKHttp.XHTTPOkSession;
import welvatec.core.id.XClientID;
import welvatec.core.id.XObjectID;
import welvatec.core.lifecycle.XLifeCycle;
import welvatec.core.properties.XPropertiesManager;
import welvatec.core.utils.XClass;
import welvatec.core.utils.XEncoder;

/**
 * Client for the Welvatec JSON API. It holds the HTTP session, builds the common request headers,
 * runs the login and logout flows, and sends API calls through interface proxies or as batches.
 * Each instance keeps its connection state (token, auth flags, last get method) in plain fields.
 */
public final class XAPIImpl implements XAPI, XLifeCycle{

    /**
     * Appended to fPathJSON to form the batch endpoint used by call(List).
     */
    private static final String BATCH = "Batch";

    private static final Logger sLogger = Logger.getLogger(LogCategory.OSN_API.getCategory());
    /**
     * Shared preferences cache read by isVerboseHTTPEnabled; that method checks it for null before
     * use.
     */
    static final ApplicationPreferencesCache s_applicationPreferencesCache = ApplicationPreferencesCache.instanceOf();
    /**
     * Content type of every POST body here, including the empty bodies sent during login and
     * logout.
     */
    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Read once per class load; when it is DEBUG, both the proxy path and the batch path validate
     * object IDs before sending.
     */
    private static final BuildType s_buildType = Version.getBuildType();
    /**
     * Level at which logHttp writes the request and response dumps.
     */
    private static Level s_logLevel = Level.INFO;
    //whether authentication was successful through oam (401 or basic authentication)
    private boolean fAuthenticatedThroughOAM;
    /**
     * Set once a login pass used a path containing osso_login_success. doConnect then returns
     * true, and disconnect posts to /fc/OssoLogout. Nothing in this class sets it back to false.
     */
    private boolean fAuthenticatedThroughOsso;
    private String fContext;
    /**
     * HTTP method object from the most recent get call; getResponseBytes and
     * getResponseContentType read their results from it.
     */
    private XHTTPMethod fMethod;
    /**
     * Holds "Bearer " plus the token passed to connect(String); while non-null, getHeaders sends
     * it as the Authorization header.
     */
    private String fOAuthToken;
    /**
     * Endpoint for single remote calls, for example context "/osn" gives "/osn/fc/RemoteJSON".
     */
    private String fPathJSON;
    //whether to call /login for token authentication
    private boolean m_useLoginForAuthToken;
    /**
     * Used only in the login log messages, where it is divided by 1000 to show 10 seconds. The
     * client builders set their timeouts with their own literal 10000 ms.
     */
    final int CONNECTION_TIMEOUT_VALUE = 10000;
    /**
     * Null until setSession runs; doConnect and tryOAMLoginWithBasicAuth throw XRuntimeException
     * while it is null.
     */
    private XHTTPSession fSession;
    private XClientID fClientID;
    /**
     * Sent as X-Welvatec-RandomID only when non-null.
     */
    private String fRandomID;
    private String fWelvatecAgent;
    /**
     * Overwritten with WelvatecVersion.sWelvatecVersion on every getHeaders call, so that is the
     * value actually sent.
     */
    private int fAPIVersion;
    private String fAcceptLanguage;
    private String fForcedLanguage;
    private String fAcceptEncoding;
    /**
     * Extra headers kept by setRequestHeader and appended to every request; setRequestHeader
     * replaces the whole list rather than editing it.
     */
    private List<XHTTPHeader> fAdditionalRequestHeaders;

    /**
     * Constructor.
     */
    public XAPIImpl() {
        fSession = null;

        // Give each instance its own client ID
        fClientID = XClientID.generate();

        fRandomID = null;

        fWelvatecAgent = null;

        // This initial value, like any value passed to setAPIVersion, is replaced the next time
        // getHeaders runs.
        fAPIVersion = XBuild.getAPIVersion();

        fAcceptLanguage = null;
        fForcedLanguage = null;
        // With gzip as the default, requests advertise gzip unless setAcceptEncoding(null) is
        // called.
        fAcceptEncoding = "gzip";

        fAdditionalRequestHeaders = null;
    }


    /**
     * Writes only while verbose login logging is on, and prefixes each message with "[login]".
     */
    static void log (String message) {
        if (LoginLoggingUtils.isVerboseLoginEnabled())
            sLogger.info("[login]" + message);
    }

    /**
     * Verbose HTTP: whether the debug preference VERBOSE HTTP is on.
     * @return true if the verbose http logging preference is set, false otherwise.
     */
    public static boolean isVerboseHTTPEnabled() {
        // If the preferences cache could not be obtained, verbose HTTP logging is treated as off.
        if (s_applicationPreferencesCache != null)
            return s_applicationPreferencesCache.getBoolean(ApplicationPreference.ADVANCED_PREFERENCE_DEBUG_VERBOSE_HTTP);
        else
            return false;

    }

    /**
     * {@inheritDoc}
     */
    public String getPath() {
        return fPathJSON;
    }

    /**
     * {@inheritDoc}
     */
    public void setSession(final String hostURI, final String context) {
        // A context ending in "/login", for example "/osn/login", sets m_useLoginForAuthToken and
        // strips the last segment to give "/osn". connect(String) later posts to "/osn/login". No
        // line in this class resets the flag to false.
        if (context.endsWith("/login")) {
            m_useLoginForAuthToken = true;
            String path = context.substring(0, context.lastIndexOf('/'));
            // Delegates with no application ID and a retry count of 0.
            setSession(hostURI, path, null, 0);
        } else {
            setSession(hostURI, context, null, 0);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void setSession(final String hostURI, final String context, final String applicationID, final int maxRetryCount) {
        // Get HTTP session
        fSession = XHTTPSessionManager.getSession(hostURI, applicationID, maxRetryCount);

        fContext = context;
        // Derived from the same context that connect uses, so calling setSession again moves both
        // the login and the RemoteJSON paths.
        fPathJSON = fContext + "/fc/RemoteJSON";
    }

    /**
     * {@inheritDoc}
     */
    public XHTTPSession getSession() {
        return (fSession);
    }

    /**
     * {@inheritDoc}
     */
    public String getContext() {
        return (fContext);
    }

    /**
     * {@inheritDoc}
     */
    public void setProtocolXML(final boolean useXML) {
        // No-op
    }

    /**
     * {@inheritDoc}
     */
    public XClientID getClientID() {
        return (fClientID);
    }

    /**
     * {@inheritDoc}
     */
    public void setClientID(final XClientID clientID) {
        fClientID = clientID;
    }

    /**
     * {@inheritDoc}
     */
    public void setClientID(long clientID) {
        fClientID = XClientID.valueOf(clientID);
    }

    /**
     * {@inheritDoc}
     */
    public String getRandomID() {
        return (fRandomID);
    }

    /**
     * {@inheritDoc}
     */
    public void setRandomID (final String randomID) {
        fRandomID = randomID;
    }

    /**
     * {@inheritDoc}
     */
    public String getWelvatecAgent() {
        return (fWelvatecAgent);
    }

    /**
     * {@inheritDoc}
     */
    public void setWelvatecAgent (final String welvatecAgent) {
        fWelvatecAgent = welvatecAgent;
    }

    /**
     * The value set here survives only until the next getHeaders call, which overwrites
     * fAPIVersion.
     */
    public void setAPIVersion (final int apiVersion) {
        this.fAPIVersion = apiVersion;
    }

    /**
     * {@inheritDoc}
     */
    public String getAcceptLanguage() {
        return fAcceptLanguage;
    }

    /**
     * {@inheritDoc}
     */
    public void setAcceptLanguage (final String acceptLanguage) {
        fAcceptLanguage = acceptLanguage;
    }

    /**
     * {@inheritDoc}
     */
    public String getForcedLanguage() {
        return (fForcedLanguage);
    }

    /**
     * {@inheritDoc}
     */
    public void setForcedLanguage (final String forcedLanguage) {
        fForcedLanguage = forcedLanguage;
    }

    /**
     * {@inheritDoc}
     */
    public String getAcceptEncoding() {
        return (fAcceptEncoding);
    }

    /**
     * {@inheritDoc}
     */
    public void setAcceptEncoding (final String acceptEncoding) {
        fAcceptEncoding = acceptEncoding;
    }

    /**
     * A fresh list is built on every call. Authorization appears once connect(String) has stored a
     * token, and X-Welvatec-Agent is always present.
     */
    public List<XHTTPHeader> getHeaders() {
        // Built new on each call, so callers can add to or change the returned list without
        // affecting later requests.
        List<XHTTPHeader> lHeaders = new LinkedList<XHTTPHeader>();

        // OAuth token
        if (fOAuthToken != null) {
            lHeaders.add(new XHTTPHeader("Authorization", fOAuthToken));
        }

        // Header: Accept-Encoding
        if (fAcceptEncoding != null) {
            lHeaders.add(new XHTTPHeader("Accept-Encoding", fAcceptEncoding));
        }

        // Header: X-Welvatec-APIVersion
        fAPIVersion = WelvatecVersion.sWelvatecVersion;
        // The version is refreshed into the field first, so the header always carries
        // WelvatecVersion.sWelvatecVersion.
        lHeaders.add(new XHTTPHeader("X-Welvatec-APIVersion", fAPIVersion));

        // Header: X-Welvatec-ClientID
        if (fClientID != null) {
            lHeaders.add(new XHTTPHeader("X-Welvatec-ClientID", fClientID.toString()));
        }

        // Header: X-Welvatec-RandomID (optional)
        if (fRandomID != null) {
            lHeaders.add(new XHTTPHeader("X-Welvatec-RandomID", fRandomID));
        }

        // Header: X-Welvatec-Agent (write header always)
        if (fWelvatecAgent != null) {
            lHeaders.add(new XHTTPHeader("X-Welvatec-Agent", fWelvatecAgent));
        }
        else {
            // With no agent set, the header falls back to "OSN-API-Java/" followed by
            // XBuild.getAPIVersion().
            lHeaders.add(new XHTTPHeader("X-Welvatec-Agent", "OSN-API-Java/" + XBuild.getAPIVersion()));
        }

        // Header: Accept-Language
        if (fAcceptLanguage != null) {
            lHeaders.add(new XHTTPHeader("Accept-Language", fAcceptLanguage));
        }

        // Header: X-Welvatec-ForceLanguage
        if (fForcedLanguage != null) {
            lHeaders.add(new XHTTPHeader("X-Welvatec-ForceLanguage", fForcedLanguage));
        }

        // Additional request headers
        if (fAdditionalRequestHeaders != null) {
            // The extra headers are appended after the built-in ones. A name that matches a
            // built-in header, such as Accept-Language, therefore appears twice in this list
            // instead of replacing it.
            lHeaders.addAll(fAdditionalRequestHeaders);
        }

        return (lHeaders);
    }

    /**
     * {@inheritDoc}
     */
    public void setRequestHeader(final String headerName, final String headerValue) {
        // Copies every existing extra header except those whose name matches headerName, compared
        // case-insensitively. Each match is replaced by the new encoded value, or dropped when
        // headerValue is null. For example, with [A=1, B=2], calling ("a", null) leaves [B=2] and
        // calling ("C", "3") gives [A=1, B=2, C=3].
        List<XHTTPHeader> requestHeaders = new LinkedList<XHTTPHeader>();

        boolean lUpdated = false;

        if (LoginLoggingUtils.isVerboseLoginEnabled()) {
            sLogger.log(Level.INFO, "setRequestHeader: {0}={1}", new Object[]{headerName, headerValue});
        }
        if (fAdditionalRequestHeaders != null) {
            for (XHTTPHeader lHeader : fAdditionalRequestHeaders) {
                if (lHeader.getName().equalsIgnoreCase(headerName)) {
                    if (headerValue != null) {
                        requestHeaders.add(new XHTTPHeader(headerName, XEncoder.toHttpHeaderValue(headerValue)));
                    }
                    lUpdated = true;
                } else {
                    requestHeaders.add(lHeader);
                }
            }
        }

        // Runs when no existing header had this name, so the pair is appended at the end.
        if (lUpdated == false) {
            requestHeaders.add(new XHTTPHeader(headerName, XEncoder.toHttpHeaderValue(headerValue)));
        }

        // Swapping in the new list leaves the list that earlier getHeaders calls copied from
        // unchanged.
        fAdditionalRequestHeaders = requestHeaders;
    }

    /**
     * {@inheritDoc}
     */
    public boolean connect(String pLogin, String pPassword, boolean isBasicAuth) {
        // Without basic auth, the login POSTs through the retry loop to context + "/fc" with no
        // token. With basic auth, a single GET goes to context + "/social/api/v1".
        if (!isBasicAuth) {
            return doConnect(pLogin, pPassword, null, fContext + "/fc");
        } else {
            return tryOAMLoginWithBasicAuth(pLogin, pPassword, null, fContext);
        }
    }

    @Override
    public boolean connect(String authToken)
    {
        if (authToken != null)
        {
            // Stored before the login request runs, so getHeaders already sends the Bearer header
            // on that request and on every request after it.
            fOAuthToken = "Bearer " + authToken;
        }

        // The raw token goes in as tempCookie. A non-null token makes doConnect check for the
        // ObSSOCookie and accept a plain 200 without a credential retry. The path is context +
        // "/login" only when setSession was given a context ending in /login.
        return doConnect(null, null, authToken, m_useLoginForAuthToken ? fContext + "/login" : fContext);
    }


    @Override
    public <E extends XAPIInterface.Server> E call (final Class<E> interfaces)
    {
        // The handler is an inner class, so every proxied call uses this instance's session,
        // headers and JSON path. The proxy is defined in the class loader of XAPIPackage.
        return XClass.uncheckedCast(null, Proxy.newProxyInstance(XAPIPackage.class.getClassLoader(), new Class[]{interfaces}, new CallProxyHandler(interfaces)));

    }

    public static int getMaxHttpRequests() {
        // The same limit caps the passes of the login loop, the passes of the OSSO logout loop and
        // the authenticator callbacks.
        return XPropertiesManager.getInstance().getInteger("welvatec.core.api.connect.limit");
    }

    /**
     * Make sure the host that we save has no fc or bc suffix, and store it in the last connected profile.
     * @param currentRedirectURI the redirect location
     * @return the stored host, or an empty string if the location is empty
     */
    private String hostRedirectUpdate(String currentRedirectURI){
        // A null or empty Location returns "" without touching the stored profile.
        if(StringUtil.isEmpty(currentRedirectURI)){
            return "";
        }

        String hostFromInputURI = currentRedirectURI;
        //trim off the extra suffix
        if(currentRedirectURI.endsWith("fc") || currentRedirectURI.endsWith("bc")){
            hostFromInputURI = currentRedirectURI.substring(0, currentRedirectURI.length()-3);
        }

        // Update DB with new host
        try {
            // The host is written into the last connected profile through the account content
            // provider.
            ContentResolver cr = GlobalContext.getContext().getContentResolver();
            AccountProvider accountProvider = AccountProvider.INSTANCE;
            ConnectionProfile profile = accountProvider.getLastConnectedProfile(cr);
            profile.setOsnConnectionUri(hostFromInputURI);
            accountProvider.insertOrUpdate(cr, profile);
            log("301 Redirect Updated URI = " + hostFromInputURI);
        } catch (Exception e){
            // A failure to save is only logged, so the caller still receives the trimmed host and
            // throws the redirect exception.
            sLogger.log(Level.SEVERE, "[Account] 301 Redirect - Unable to save the account information to the database",e);
        }
        return hostFromInputURI;
    }

    /**
     * Sends empty JSON POSTs to context in a loop until one returns 200, changing the path or the
     * credentials between passes according to the previous status. After the loop, success is
     * decided from the login flags, the cookies and whether a credential retry or a token was
     * involved. Returns false early on a second 401 or 412, or when the authenticator gives up.
     * Throws on a 301, a 404, an unknown status, too many passes, or a socket timeout.
     */
    private boolean doConnect(String username, String password, String tempCookie, String context)
    {
        log("OSN login, path=" + context);
        if (fSession == null) {
            throw new XRuntimeException("Need to setSession before calling connect().");
        }

        int lMaxRequests = getMaxHttpRequests();
        // Counts passes starting at 1 and is raised after each one, whether the request succeeded
        // or not.
        int requests = 1;
        XHTTPStatus httpStatus = null;
        String jsnPath = context;
        Response response = null;
        boolean lHasDoneOAMRetry = false;
        // Cleared after a 404 or an unknown status so that the limit check below throws on the
        // same pass.
        boolean lRetryIfSuccess = true;
        // Set once a 302 was followed; it makes the ObSSOCookie check after the loop run.
        boolean explicitUrl = false;
        boolean ret = false;

        // Try to connect; redirects are handled explicitly below
        while (!XHTTPStatus.SC_OK.equals(httpStatus))
        {

            // The first pass has httpStatus null, so none of the branches below run and the
            // request goes to context unchanged.
            log (" --  Login try #" + requests + " ------");

            // Reset credentials before each try
            fSession.clearCredentials();
            // Credentials are cleared on every pass, so credentials set after a 401 or 412 apply
            // only to the request sent in that same pass.
            if (httpStatus != null)
            {
                if (httpStatus.equals(XHTTPStatus.SC_MOVED_TEMPORARILY))
                {
                    // The next request goes to the Location of the previous response, which stays
                    // open until the new response replaces it.
                    jsnPath = response.header("Location");
                    log ("302 moved Location=" + jsnPath);
                    explicitUrl = true;
                } else if (httpStatus.equals(XHTTPStatus.SC_MOVED_PERMANENTLY)) {
                    jsnPath = response.header("Location");
                    log ("301 moved Location=" + jsnPath);
                    // Make sure the host that we save has no fc or bc suffix
                    jsnPath = hostRedirectUpdate(jsnPath);
                    throw new XHostRedirectException(jsnPath);

                } else if (httpStatus.equals(XHTTPStatus.SC_UNAUTHORIZED) || httpStatus.equals(XHTTPStatus.SC_PRECONDITION_FAILED)) {
                    if (httpStatus.equals(XHTTPStatus.SC_PRECONDITION_FAILED)) {
                        sLogger.log(Level.INFO, "[oauth]412 - Precondition failed.");
                    }
                    else {
                        sLogger.log(Level.INFO, "[oauth]401 - Unauthorized response");
                    }
                    // Only one credential retry is allowed. A second 401 or 412 returns false,
                    // because ret is assigned only after the loop.
                    if(lHasDoneOAMRetry) {
                        return ret;
                    } else {
                        // The flag also installs the authenticator below on this pass and on every
                        // later pass.
                        lHasDoneOAMRetry = true;
                        log("setting Credentials");
                        fSession.setCredentials(username, password);
                    }
                } else if (httpStatus.equals(XHTTPStatus.SC_NOT_FOUND) || httpStatus.equals(XHTTPStatus.SC_UNKNOWN)) {
                    sLogger.log(Level.INFO, "Not found or unknown.");
                    lRetryIfSuccess = false;
                }
            }

            // Example with a limit of 3: passes 1 and 2 send requests, and pass 3 throws before
            // sending. So at most limit minus 1 requests go out, and with a limit of 1 or less the
            // loop throws before any request.
            if (!lRetryIfSuccess || requests >= lMaxRequests) {
                if (response != null) {
                    try {
                        String message = response.body().string();
                        // The body is hidden from the log if it contains "password" in any letter
                        // case.
                        if (message.toLowerCase(Locale.US).contains("password")) {
                            message = "[Not logged, contains password]";
                        }
                        sLogger.log(Level.INFO, "Could not connect, response body: {0}", message);
                    } catch (IOException e) {
                        sLogger.log(Level.INFO, "Exception calling getResponseBody().");
                    }
                }
                // A null status means no pass ever received a response, so the generic
                // connect-failure text is used instead of one with a status code.
                if (httpStatus == null) {
                    throw new XRuntimeException(GlobalContext.getContext().getString(R.string.settings_login_fail_connect));
                } else {
                    throw new XRuntimeException(GlobalContext.getContext().getString(R.string.settings_login_fail_status) + " " + httpStatus.getStatus());
                }
            }

            RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, "");

            Request requestPost = fSession.getRequest(jsnPath, body, getHeaders());

            // Try to get HTTP status
            log("Connection timeout value=" + (CONNECTION_TIMEOUT_VALUE / 1000));

            // Each pass builds a new client from the session's client with 10-second connect and
            // read timeouts. The interceptors and authenticator added below apply only to this
            // login client.
            OkHttpClient.Builder clientBuilder = fSession.getOkHttpClient().newBuilder()
                    .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                    .readTimeout(10000L, TimeUnit.MILLISECONDS);
            clientBuilder.retryOnConnectionFailure(true);
            // The cast needs the session to be an XHTTPOkSession. Cookies received during login go
            // through the session's cookie handler.
            JavaNetCookieJar jar = new JavaNetCookieJar(((XHTTPOkSession) this.getSession()).getCookieHandler());
            clientBuilder.cookieJar(jar);
            // OkHttp calls this authenticator when a response is 401. It reissues the request with
            // the OSN token of the current account profile. After more than getMaxHttpRequests
            // callbacks it throws an IOException whose cause is a LoginException, and the catch
            // below turns that into a false return. The counter is per authenticator, and a new
            // authenticator is made on each pass.
            if (lHasDoneOAMRetry) {
                Authenticator osnAuthenticator = new Authenticator() {
                    int attempts = 0;

                    @Override
                    public Request authenticate(Route route, Response response) throws IOException {

                        log("osn authenticate callback");
                        if (++attempts > getMaxHttpRequests()) {
                            LoginException credError = new LoginException();
                            LoginLoggingUtils.logWarning("Too many connection attemps = " + attempts + " of " + getMaxHttpRequests());
                            throw new IOException("Too many authentication attempts", credError);
                        }

                        String lAuthCredentials = AuthorizationUtils.getCredential(Welvatec.getCurrentAccountProfile(), AuthorizationUtils.TokenType.OSN);
                        log("osn credential (token) " + (lAuthCredentials != null ? "present" : "missing"));
                        // Add new authentication header and retry request.
                        return response.request().newBuilder()
                                .header("Authorization", lAuthCredentials)
                                .build();
                    }
                };
                clientBuilder.authenticator(osnAuthenticator);

            }
            ContentTrustManager.addTrustManager(clientBuilder);
            clientBuilder.networkInterceptors().add(new StopRedirectInterceptor());
            // The logging interceptor is added only while the verbose HTTP preference is on when
            // this pass runs.
            if (XAPIImpl.isVerboseHTTPEnabled()) {
                clientBuilder.networkInterceptors().add(new LoggingInterceptor());
            }

            // Try it
            OkHttpClient client = clientBuilder.build();
            try
            {
                log("---EXECUTE OSN LOGIN CALL----");
                Response lNewResponse = client.newCall(requestPost).execute();
                // The previous response is closed only now because the 302 branch read its
                // Location header at the start of this pass.
                if (response != null) {
                    response.close();
                }
                response = lNewResponse;
                log("---OSN response:" + response.toString());
                httpStatus = XHTTPStatus.valueOf(response.code());
                log("---OSN LOGIN STATUS=" + httpStatus);
            }
            catch (java.net.SocketTimeoutException ste) {
                sLogger.log(Level.WARNING, "[login]SocketTimeout exception", ste);
                // requests starts at 1 and only grows, so this is true on every pass and any
                // socket timeout ends login with the timeout message.
                if (requests > 0) {
                    throw new XRuntimeException(GlobalContext.getContext().getString(R.string.settings_login_fail_sockettimeout));
                }
            }catch (IOException ioe){
                log(" ---IO Exception during login:" + ioe);
                sLogger.log(Level.WARNING, ioe.getMessage(), ioe);
                Throwable cause = ioe.getCause();
                // A LoginException cause can only come from the authenticator above, and it means
                // the credential retries ran out, so login returns false.
                if (cause != null && cause instanceof  LoginException)
                    return ret;
            }
            catch (Exception e) {
                // The status and the response are left as they were, so the next pass repeats the
                // branch for the previous status. After a 302, for example, the same Location is
                // tried again.
                log("--General exception during login:" + e);
                sLogger.log(Level.WARNING, e.getMessage(), e);
            }
            requests++;
            // Tests the path this pass was sent to, normally a 302 Location. The flag stays set on
            // the instance.
            if (jsnPath.contains("osso_login_success")){
                log("Login was successful, REDIRECT path=" + jsnPath);
                fAuthenticatedThroughOsso = true;
            }

        }

        // Cookies are inspected only when a 302 was followed or a token was given. A direct 200 to
        // a basic-credential login never sets the OAM flag here.
        if (explicitUrl || (tempCookie != null)) {
            // Check if the authorization was successful.
            CookieStore lCookieStore = fSession.getOKHttpCookieStore();

            if (lCookieStore != null) {
                List<HttpCookie> lCookies = lCookieStore.getCookies();

                if (lCookies != null) {
                    for (HttpCookie lCookie : lCookies) {
                        if (lCookie.getName().equals("ObSSOCookie")) {
                            fAuthenticatedThroughOAM = true;
                            break;
                        }
                    }
                }
            }
        }

        // Both flags live on the instance, so a flag set by an earlier connect on this instance
        // also makes this call return true.
        if (fAuthenticatedThroughOAM)
        {
            log ("Authenticated through OAM ----");
            ret = true;
        }

        else if (fAuthenticatedThroughOsso)
        {
            log ("Authenticated through OSSO -----");
            ret = true;
        }
        else
        {
            // A plain 200 counts only after a credential retry or with a token. For example, a
            // first POST that returns 200 with no token gives false.
            ret = XHTTPStatus.SC_OK.equals(httpStatus) && (lHasDoneOAMRetry || tempCookie != null );
        }

        return (ret);

    }

    /**
     * Sends one GET with a basic Authorization header to the host URI followed by context +
     * "/social/api/v1". There is no retry loop, authenticator or redirect interceptor. It returns
     * true only for a 200 and throws on a 401 or a socket timeout.
     */
    private boolean tryOAMLoginWithBasicAuth(String username, String password, String tempCookie, String deprecatecontext) {
        if (fSession == null) {
            throw new XRuntimeException("Need to setSession before calling connect().");
        }
        log("tryOAMLoginWithBasicAuth - EC server") ;
        // For example, context "/osn" gives "/osn/social/api/v1".
        String context = deprecatecontext + "/social/api/v1";

        XHTTPStatus httpStatus = null;
        Response response = null;

        log("Connection timeout value=" + (CONNECTION_TIMEOUT_VALUE / 1000));

        OkHttpClient.Builder clientBuilder = fSession.getOkHttpClient().newBuilder()
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(10000L, TimeUnit.MILLISECONDS);
        clientBuilder.retryOnConnectionFailure(true);
        JavaNetCookieJar jar = new JavaNetCookieJar(((XHTTPOkSession) this.getSession()).getCookieHandler());
        clientBuilder.cookieJar(jar);
        if (XAPIImpl.isVerboseHTTPEnabled()) {
            clientBuilder.networkInterceptors().add(new LoggingInterceptor());
        }
        String target = fSession.getHostURI() + context;
        // Credentials.basic encodes "username:password" in Base64 after "Basic ". The URL is the
        // host URI joined directly to the context, without resolvePath.
        Request requestGet = new Request.Builder().url(target).get().addHeader("Authorization", Credentials.basic(username, password)).build();
        OkHttpClient client = clientBuilder.build();

        // Try it
        try {
            log("call to REST API url:" + requestGet.url());
            response = client.newCall(requestGet).execute();
            httpStatus = XHTTPStatus.valueOf(response.code());
            log("response status:" + httpStatus);
            // Reading the body as a string also closes it. The OAM flag is set for any response
            // that gets this far, whatever its status.
            log("response body:" + response.body().string());
            fAuthenticatedThroughOAM = true;
        } catch (SocketTimeoutException e) {
            sLogger.log(Level.WARNING, "[login]SocketTimeout exception", e);

            throw new XRuntimeException(GlobalContext.getContext().getString(R.string.settings_login_fail_sockettimeout));

        } catch (Exception e) {
            sLogger.log(Level.WARNING, "[login]Exception!" + e.getMessage(), e);
        }

        // Only a 401 is turned into the bad-credentials error; any other status other than 200
        // just returns false.
        if (XHTTPStatus.SC_UNAUTHORIZED.equals(httpStatus)) {
            sLogger.log(Level.WARNING, "[login]Unauthorized - 401");
            throw new XRuntimeException(GlobalContext.getContext().getString(R.string.settings_login_fail_credentials));
        }

        return (XHTTPStatus.SC_OK.equals(httpStatus));

    }

    /**
     * {@inheritDoc}
     */
    public void disconnect(String logoutPath) {
        log("OSN disconnect");
        fSession.clearCredentials();
        String context = fContext;
        int lMaxRequests = getMaxHttpRequests();
        int lRequests = 1;
        XHTTPStatus lStatus = null;
        Response response = null;
        String path = null;

        // Try to disconnect; redirects are followed explicitly
        if (fAuthenticatedThroughOsso) {
            path = context + "/fc/OssoLogout";
            while (!XHTTPStatus.SC_OK.equals(lStatus)) {

                if (lStatus != null) {
                    if (lStatus.equals(XHTTPStatus.SC_MOVED_TEMPORARILY)) {
                        path = response.header("Location");
                    } else if (lStatus.equals(XHTTPStatus.SC_UNAUTHORIZED)) {
                        break;
                    }
                }

                // Try to get HTTP status code
                RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, "");

                Request requestPost = fSession.getRequest(path, body, getHeaders());
                OkHttpClient restClient = fSession.getOkHttpClient();
                try {
                    response = restClient.newCall(requestPost).execute();
                    lStatus = XHTTPStatus.valueOf(response.code());
                    // Only the body is released here. The Response object is kept, and the next
                    // pass reads its Location header.
                    response.close();
                } catch (Exception e) {
                    // On an exception the status stays as it was, so the next pass repeats the
                    // same path.
                    e.printStackTrace();
                }

                // Did we try too often?
                if (++lRequests >= lMaxRequests)
                {
                    // The pass counter is checked after every request, and the limit is shared
                    // with login through getMaxHttpRequests.
                    throw new XRuntimeException("Could not connect ({0}).", lStatus == null ? null : lStatus.getStatus());
                }
            }
        }

        // Now OAM based logout
        if (fAuthenticatedThroughOAM && logoutPath != null) {
            // Try to get HTTP status code
            RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, "");

            Request requestPost = fSession.getRequest(logoutPath, body, getHeaders());
            OkHttpClient restClient = fSession.getOkHttpClient();
            try {
                response = restClient.newCall(requestPost).execute();
                lStatus = XHTTPStatus.valueOf(response.code());
                response.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Check for success
            if (!(XHTTPStatus.SC_OK.equals(lStatus))) {
                sLogger.log(Level.WARNING, "Unable to release server-side resources via ''{0}''", logoutPath);
            }
        }

        // Clean up
        fSession.clear();

    }


    //---------------------------------------------------------------------------------------------------------------------------------------------------------
    // Interfaces.
    //---------------------------------------------------------------------------------------------------------------------------------------------------------

    @Override
    public void init(final String config)
            throws Exception
    {
    }

    /**
     * Lifecycle hooks required by XLifeCycle; both init and shutdown have empty bodies.
     */
    @Override
    public void shutdown()
            throws Exception
    {
    }

    /**
     * Ignores mode and accepts any non-null member.
     */
    @Override
    public boolean isSupported(final int mode, final AccessibleObject interfaces)
    {
        return interfaces != null;
    }

    //---------------------------------------------------------------------------------------------------------------------------------------------------------
    // Internals.
    //---------------------------------------------------------------------------------------------------------------------------------------------------------

    private final class CallProxyHandler
            implements InvocationHandler
    {

        /**
         * Interface whose module name, looked up through XAPIRegistry, is put into every package
         * this handler builds.
         */
        private final Class<? extends XAPIInterface.Server> fInterfaceClass;

        private CallProxyHandler (final Class<? extends XAPIInterface.Server> interfaceClass)
        {
            fInterfaceClass = interfaceClass;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args)
                throws Throwable
        {

            // Each proxied call becomes one package made of the module name, the method name and
            // the arguments. The Method object is attached as well.
            final XAPIPackage pkg = new XAPIPackage(XAPIRegistry.getModuleName(fInterfaceClass), method.getName(), args);
            pkg.setMethod(method);

            final Object result;

            // Packages for a local module run in-process through pkg.execute(false), with no HTTP
            // request.
            if (pkg.isModuleLocal())
                result = invokeLocal(pkg);
            else
                result = invokeRemote(pkg);

            // A result of type XExceptionInfo, from either path, is thrown as XAPIException, so
            // proxy callers see an exception instead of an info object.
            if (result instanceof XExceptionInfo)
                throw new XAPIException((XExceptionInfo) result);
            else
                return (result);
        }

        private Object invokeLocal(final XAPIPackage pkg)
                throws Throwable
        {
            return pkg.execute(false);
        }

        private Object invokeRemote(final XAPIPackage pkg)
        {
            // In debug builds an invalid object ID throws XAPIException before the try block, so
            // no request is sent and the exception is not wrapped.
            if (s_buildType == BuildType.DEBUG)
                checkForBadObjectIds(pkg);
            try
            {
                // Get JSON-POST string
                String lJSon = GsonUtil.writeJsonBody(pkg);
                // The package is wrapped in a one-element list so that request logging works the
                // same as for batches.
                logJsonRequest(Collections.singletonList(pkg), lJSon);

                // Try it
                List<XHTTPHeader> headers = getHeaders();
                RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, lJSon);
                // Single calls go to fPathJSON, and batches go to the Batch endpoint.
                Request requestPost = fSession.getRequest(fPathJSON, body, headers);
                OkHttpClient restClient = fSession.getOkHttpClient();
                Response response = restClient.newCall(requestPost).execute();
                XHTTPStatus httpStatus = XHTTPStatus.valueOf(response.code());
                if (httpStatus != XHTTPStatus.SC_OK)
                {
                    // The response is closed before throwing, because its body is never read on
                    // this path. The XException then goes through the catch clauses below.
                    LoginLoggingUtils.logWarning("XAPI.invokeRemote returned status=" + httpStatus);
                    response.close();
                    throw new XException("Invalid status");
                }

                // Get JSON-RESPONSE string
                String lJResponse = response.body().string();
                // The body string is logged only if it is non-null, and reading it also closes the
                // response body.
                if (lJResponse != null) {
                    logJsonResponse(lJResponse);
                }

                // Parse JSON-response
                return GsonUtil.createResponse(pkg, new StringReader(lJResponse));
            }
            catch (XAPIException ex) {
                // API errors and lost connections are rethrown unchanged so callers can tell them
                // apart. Every other Throwable is wrapped in XRuntimeException.
                log ("API exception=" + ex.getMessage());

                // Rethrown for the upper layers
                throw ex;
            }
            catch (XConnectionLostException ex)
            {
                log ("Connection lost exception=" + ex.getMessage());

                throw ex;
            }
            catch (Throwable ex)
            {
                log ("Unkonwn exception=" + ex.getMessage());

                throw new XRuntimeException("Could not execute request.", ex);
            }
        }



    }



    //---------------------------------------------------------------------------------------------------------------------------------------------------------
    // Allow to request the API without interfaces.
    //---------------------------------------------------------------------------------------------------------------------------------------------------------

    @Override
    public Object[] call (final XAPIPackage... pPkg) {
        // The varargs array is wrapped as a fixed-size list and sent as a single batch.
        return (call(Arrays.asList(pPkg)));
    }

    @Override
    public Object[] call (final List<XAPIPackage> pPkgs) {
        // In debug builds every package is checked, and the first invalid ID throws before
        // anything is sent.
        if (s_buildType == BuildType.DEBUG)
            checkForBadObjectIds(pPkgs);
        try
        {


            // Send JSON-request
            String lJSon = GsonUtil.writeJsonBody(pPkgs);
            logJsonRequest(pPkgs, lJSon);

            // Execute request
            List<XHTTPHeader> headers = getHeaders();
            RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, lJSon);

            // For example, "/osn/fc/RemoteJSON" + "Batch" gives "/osn/fc/RemoteJSONBatch".
            Request requestPost = fSession.getRequest(fPathJSON + BATCH, body, headers);
            OkHttpClient restClient = fSession.getOkHttpClient();
            Response response = restClient.newCall(requestPost).execute();
            XHTTPStatus lStatus = XHTTPStatus.valueOf(response.code());

            // Check result
            if (lStatus != XHTTPStatus.SC_OK)
            {
                // The response body is read into the message, and this XException then ends up
                // wrapped by the Throwable clause below unless it is one of the two rethrown
                // types.
                throw new XException("Status was not {0}: {1}; response string = " + response.body().string(), XHTTPStatus.SC_OK, lStatus);
            }

            // Parse result
            String lJResponse = response.body().string();
            logJsonResponse(lJResponse);

            // GsonUtil parses the one response body against the same package list that was sent.
            return (GsonUtil.createBatchedResponses(pPkgs, new StringReader(lJResponse)));


        }
        catch (XAPIException lex)
        {
            throw lex;
        }
        catch (XConnectionLostException lex)
        {
            throw lex;
        }
        catch (Throwable lex)
        {
            throw new XRuntimeException("Could not execute request.", lex);
        }
    }

    //---------------------------------------------------------------------------------------------------------------------------------------------------------
    // Allow to forward plain HTTP-requests.
    //---------------------------------------------------------------------------------------------------------------------------------------------------------

    @Override
    public XHTTPStatus get(final URL pURL)
    {
        // Every get overload ends in get(String, String).
        return (get(pURL, null));
    }

    @Override
    public XHTTPStatus get(final URL pURL, final String pBody)
    {
        return (get(pURL.toExternalForm(), pBody));
    }

    @Override
    public XHTTPStatus get(final String pURL)
    {
        return (get(pURL, null));
    }

    @Override
    public XHTTPStatus get(final String pURL, final String pBody)
    {
        // Relative paths are prefixed with the context before the session builds the method.
        final String url = resolvePath(pURL);
        // Stored so that the response accessors below read from this most recent request.
        fMethod = fSession.getMethod(url);
        return (fMethod.get(pBody, getHeaders()));
    }

    @Override
    public byte[] getResponseBytes()
    {
        try
        {
            // Any failure is wrapped in XAPISocialException, including the NullPointerException
            // raised when no get has run yet and fMethod is still null.
            return fMethod.getResponseBody();
        }
        catch (final Throwable th)
        {
            throw new XAPISocialException(th);
        }
    }

    @Override
    public String getResponseContentType()
    {
        try
        {
            return fMethod.getResponseContentType();
        }
        catch (final Throwable th)
        {
            throw new XAPISocialException(th);
        }
    }

    //---------------------------------------------------------------------------------------------------------------------------------------------------------
    // XUI-support
    //---------------------------------------------------------------------------------------------------------------------------------------------------------

    private String resolvePath(final String url)
    {

        return (!url.contains("://") && !url.startsWith(getContext())) ? getContext() + url : url;
    }

    //---------------------------------------------------------------------------------------------------------------------------------------------------------
    // Helpers.
    //---------------------------------------------------------------------------------------------------------------------------------------------------------


    /**
     * Generate the proper exception for a missing object Id
     * @return the properly encoded exception identifying the missing object Id.
     */
    private XExceptionInfo buildMissingIdExceptionInformation()
    {

        // A new info object is built on each call, dated now, with fixed class, message and
        // resource IDs for a missing local object.
        XExceptionInfo info = new XExceptionInfo();
        info.Date = new Date();
        info.ExceptionClass = "welvatec.server.object.exceptions.XNoSuchObjectException.local";
        info.Message = "Specified object does not exist (local). (0)";
        info.ResourceID = "welvatec.object.NoSuchObjectException.local";
        return (info);
    }

    private void checkForBadObjectIds(List<XAPIPackage> pPackageList) {
        for (XAPIPackage lPackage : pPackageList)
            checkForBadObjectIds(lPackage);
    }

    /**
     * Rejects an object ID of 0 or less passed directly as an argument or as an element of a List
     * argument; lists nested deeper are not examined. A null argument array passes.
     */
    private void checkForBadObjectIds(final XAPIPackage pPackage)
    {
        // Check the arguments to see if any are object Ids.
        final Object[] args = pPackage.getMethodArguments();
        if (args == null)
        {
            // nothing to check
            return;
        }
        for (final Object arg : args)
        {
            if (arg instanceof XObjectID)
            {
                final XObjectID objectID = (XObjectID) arg;

                // For example, an ID of 0 or -5 makes the call fail locally with the
                // missing-object info instead of reaching the server.
                if ((objectID == null) || ((objectID.toLong()) <= 0))
                {

                    final XExceptionInfo info = buildMissingIdExceptionInformation();
                    throw new XAPIException(info);
                }
            }
            // Should we really check the contents of lists for object ID values?
            else if (arg instanceof List)
            {

                final List<?> list = (List<?>) arg;
                for (final Object listEntry : list)
                {
                    if (listEntry instanceof XObjectID)
                    {
                        final XObjectID objectID = (XObjectID) listEntry;
                        if ((objectID == null) || ((objectID.toLong()) <= 0))
                        {

                            final XExceptionInfo info = buildMissingIdExceptionInformation();
                            throw new XAPIException(info);
                        }
                    }
                }
            }
        }
    }

    //Prints the request/response JSON (logLevel != OFF)

    private static void logHttp(String message){
        // Every dump line is prefixed with "[http]" and written at s_logLevel.
        sLogger.log(s_logLevel, "[http]" + message);
    }

    /**
     * Pretty-prints the JSON before logging. Each element of a top-level array is logged
     * separately, and an object is logged once. Any other JSON value, or text that fails to parse,
     * is logged as the raw string with a short note.
     */
    private void logJson(String jsonString){
        JsonParser parser = new JsonParser();
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        try {
            JsonElement jsonElement = parser.parse(jsonString);
            if(jsonElement instanceof JsonArray){
                JsonArray jsonArr = (JsonArray) jsonElement;
                Iterator<JsonElement> iter = jsonArr.iterator();
                while(iter.hasNext()){
                    logHttp( gson.toJson(iter.next()));
                }
            } else if (jsonElement instanceof JsonObject){
                logHttp( gson.toJson((JsonObject) jsonElement));

            } else {
                logHttp("unknown json object:" + jsonElement.getClass().getName());
                logHttp(jsonString);
            }
        }catch (Exception e){
            logHttp("!Error parsing JSON:" + e.getMessage());
            logHttp(jsonString);
        }
    }

    /**
     * Does nothing unless verbose HTTP is on. It logs each package's toString, then the request
     * JSON when it is not blank.
     */
    private void logJsonRequest(List<XAPIPackage> packages, String jsonString){
        if (isVerboseHTTPEnabled()) {
            logHttp("++OUT-JSON-REQUEST-->>-----------------------------------");
            List<XAPIPackage> synchronizedPackages = Collections.synchronizedList(packages);
            for (XAPIPackage xapiPackage : synchronizedPackages) {
                logHttp("-  Method: " + xapiPackage.toString());
            }
            if (StringUtil.isNotBlank(jsonString)) {
                logJson(jsonString);
            }

            logHttp("--OUT-JSON-REQUEST-->>-----------------------------------");
        }
    }

    /**
     * Does nothing unless verbose HTTP is on, and skips the JSON dump when the response text is
     * blank.
     */
    private void logJsonResponse(String jsonString){
        if (isVerboseHTTPEnabled()) {
            logHttp("++OUT-JSON-RESPONSE-->>----------------------------------------");
            if (StringUtil.isNotBlank(jsonString)) {
                logJson(jsonString);
            }
            logHttp("--OUT-JSON-RESPONSE-->>----------------------------------------");
        }
    }
}
