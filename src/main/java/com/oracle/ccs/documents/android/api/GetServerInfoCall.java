/*
 * Probes a content server with a GET_SERVER_INFO request to learn where it redirects and which
 * authentication schemes it advertises. executeServerRequest appends the service query to the
 * server URI and sends it through this instance's OkHttp client, which follows redirects and keeps
 * cookies. It optionally logs the response and returns a ResultInfo. extractRedirectUrl reads the
 * redirect target from the hop before the final response and reduces it to scheme, host and port,
 * while getAuthenticationTypes scans the WWW-Authenticate header for basic and bearer. The
 * response is closed only after both have been derived.
 */
package com.oracle.ccs.documents.android.api;

import com.oracle.ccs.documents.android.session.LoginLoggingUtils;
import com.oracle.ccs.mobile.util.StringUtil;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.EnumSet;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import oracle.webcenter.sync.client.AuthenticationType;

import welvatec.core.http.implOKHttp.ContentTrustManager;

public final class GetServerInfoCall 
{
    
    //======================================================================================================================
    // Instance
    //======================================================================================================================
    
    public static final GetServerInfoCall instance () { if (s_instance == null) { s_instance = new GetServerInfoCall(); } return s_instance; }
    /**
     * Created by instance() on its first call and reused afterwards; the public constructor still
     * allows separate instances, each with its own client and cookies.
     */
    private static GetServerInfoCall s_instance;

    static final void log (String message)
    {
        LoginLoggingUtils.log (message);
    }

    public GetServerInfoCall () {
        
        // With 5-second connect and read timeouts and no retry on connection failure, a probe of
        // an unreachable server fails quickly instead of being retried. Redirects are followed, so
        // the final response keeps the redirect hop as priorResponse for extractRedirectUrl.
        // m_cookieHandler is already set here because field initializers run before the
        // constructor body.
        OkHttpClient.Builder builder = new OkHttpClient.Builder ().connectTimeout (
            5, TimeUnit.SECONDS).readTimeout (5, TimeUnit.SECONDS)
                .followRedirects(true)
                .cookieJar (new JavaNetCookieJar (m_cookieHandler))
                .retryOnConnectionFailure (false);
        
        ContentTrustManager.addTrustManager (builder);
        
        m_okHttpClient = builder.build ();
    }
    
    //======================================================================================================================
    // Private
    //======================================================================================================================
    
    private final OkHttpClient m_okHttpClient;
    /**
     * Accepts every cookie into an in-memory store, so cookies set by one hop of a redirect chain
     * are sent on the next.
     */
    private CookieHandler m_cookieHandler = new CookieManager (null, CookiePolicy.ACCEPT_ALL);

    //======================================================================================================================
    // Constants
    //======================================================================================================================
    
    private static final String WWW_AUTHENTICATE_HEADER = "WWW-Authenticate";
    private static final String AUTHENTICATE_BASIC = "basic";
    private static final String AUTHENTICATE_BEARER = "bearer";
    private static final String GET_SERVER_INFO = "?IdcService=GET_SERVER_INFO";
    
    //======================================================================================================================
    // Public Methods
    //======================================================================================================================

    public ResultInfo executeServerRequest (URI serverUri, String userAgent)
        throws IOException, URISyntaxException
    {
        log ("================ GET_SERVER_INFO ==============");
        
        String urlPath = URI.create (serverUri.toString () + GET_SERVER_INFO).toString();
        log (">>>> url: " + urlPath);
        
        // Connection: close asks the server not to keep the socket open after this one probe.
        final Request request = 
            new Request.Builder ()
                .url (urlPath)
                .addHeader ("Connection", "close")
                .addHeader ("User-Agent", userAgent)
                .build ();
        
        try {
            
            Response response = m_okHttpClient.newCall (request).execute ();            
            // Closes the response on every path, including when logging or header parsing throws,
            // which releases its connection.
            try {
                logResponse(response);

                return new ResultInfo (extractRedirectUrl (response), getAuthenticationTypes (response.headers ()));
            } finally {
                response.close ();
            }
        }
        catch (Exception ex) {
            // The exception is logged and rethrown unchanged; precise rethrow lets this compile
            // because only the declared checked exceptions or unchecked ones can reach here.
            log ("GET_SERVER_INFO exception=" + ex);
            throw ex;

        } finally {
            log ("================ EXIT GET_SERVER_INFO ==============");
        }
    }
    /**
     * Does nothing unless verbose login logging is on; then it logs a non-success code, each
     * header and the whole body. Reading the body consumes it, which is harmless because
     * executeServerRequest uses only headers and priorResponse afterwards.
     */
    public void logResponse(Response response) throws IOException 

    {
        if (LoginLoggingUtils.isVerboseLoginEnabled ())
        {
            if (!response.isSuccessful ())
            {
                log("response failed with code" + response.code());
            }

            // log the response headers
            log ("================ response headers ==============");
            final Headers headers = response.headers();
            for (int i=0;i<headers.size();i++) {
                log (headers.name(i)+ ": "+headers.value(i));
            }
            
            if (response.body() != null) {
                log (response.body().string());
            }
        }    
    }
    
        
    static String extractRedirectUrl (Response response)
    {
        //  in the case of a REDIRECT 302, the location of the redirect is as follows
        //      response.priorResponse().header ("Location");
        // while the following is the response of the redirected location
        //      response.header (...)
        String redirectUrl = null;
        Response prior = null;
        if ( (prior=response.priorResponse()) != null ) {
            
            if ( prior.isRedirect() ) {
                redirectUrl = prior.header ("Location");
                log (" >>>>>> REDIRECT response to >> "+redirectUrl);
                log ("Location header="+ redirectUrl);
                
                if (redirectUrl != null) {
                    try {
                        URI uri = prior.request ().url ().uri ().resolve (new URI (redirectUrl));
                        redirectUrl = uri.getScheme()+"://"+uri.getHost();
                        if (uri.getPort () != -1 && uri.getPort () != 80) { redirectUrl += ":"+uri.getPort (); }
                        log (">>>>>> final uri:"+redirectUrl);
                    } catch (URISyntaxException ex) {
                        log (">>>>>> syntax exception on redirect url:"+ex);
                    }
                }
            }
        }
        return redirectUrl;
    }

    /**
     * Lowercases the header and tests for the substrings basic and bearer, so Bearer realm="x",
     * Basic yields both and Negotiate yields neither. A missing header also yields an empty,
     * non-null set, after a warning.
     */
    public EnumSet<AuthenticationType> getAuthenticationTypes (Headers authenticateHeaders)
    {
        String authenticateHeader = authenticateHeaders.get (WWW_AUTHENTICATE_HEADER);
        log ("WWW-Authenticate="+authenticateHeader);
        EnumSet<AuthenticationType> authenticationTypes = EnumSet.noneOf (AuthenticationType.class);

        if (authenticateHeader == null)
        {
            LoginLoggingUtils.s_logger.warning (">>> GET_SERVER_INFO auth header response null - bad configuration on server? <<<");
            
        } else
        {
            authenticateHeader = authenticateHeader.toLowerCase ();
            if (authenticateHeader.contains (AUTHENTICATE_BASIC)) { authenticationTypes.add (AuthenticationType.Basic); }
            if (authenticateHeader.contains (AUTHENTICATE_BEARER)) { authenticationTypes.add (AuthenticationType.Bearer); }
        }
        
        return authenticationTypes;
    }

    //==========================================================================================================================================================================
    // Simple Wrapper INTERCEPTOR
    //==========================================================================================================================================================================

    private class RedirectInterceptor
        implements Interceptor
    {
        /**
         * Logs the status code, redirect flag and Location of each response passing through the
         * chain and returns the response unchanged.
         */
        @Override
        public Response intercept (Chain chain) throws IOException {
            
            Request request = chain.request ();

            // try the request
            Response response = chain.proceed (request);
            log (">>>>>isRedirect="+response.isRedirect());
            log (">>>>>responseCode=" + response.code());
            log (">>>>>redirectUri=" + response.header("Location"));
            
            response.isRedirect();

            // pass the original response on
            return response;
        }
    }
    
    //======================================================================================================================
    // Inner Classes
    //======================================================================================================================
    
    public class ResultInfo
    {
        private EnumSet<AuthenticationType> authenticationTypes;
        private String redirectUrl;
        

        public ResultInfo (String redirectUrl, EnumSet<AuthenticationType> authenticationTypes) {
            
            this.authenticationTypes = authenticationTypes;
            this.redirectUrl = redirectUrl;
        }
       
        /**
         * True only when StringUtil.isNotEmpty accepts the stored redirect URL.
         */
        public boolean hasRedirect() {
            return StringUtil.isNotEmpty(this.redirectUrl);
        }
        
        public String getRedirectUrl() { return this.redirectUrl; }
        
        public boolean isBearerSupported () { return authenticationTypes != null && authenticationTypes.contains (AuthenticationType.Bearer); }
    }
}
