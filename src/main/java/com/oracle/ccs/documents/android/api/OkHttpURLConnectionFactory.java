/*
 * Holds a shared OkHttp client with its own cookie store, plus an HttpURLConnectionFactory
 * singleton. Static initializers run top to bottom, so the timeouts and cookie manager exist
 * before the client is built from them. openConnection returns a platform HttpURLConnection that
 * reuses only the timeout values, not the OkHttp client.
 */
package com.oracle.ccs.documents.android.api;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;

import oracle.stellent.ridc.protocol.http.httpurlconnection.impl.HttpURLConnectionFactory;

import welvatec.core.http.implOKHttp.ContentTrustManager;

public final class OkHttpURLConnectionFactory
    implements HttpURLConnectionFactory
{
    
    private static final OkHttpClient OK_HTTP_CLIENT;
    private static int CONNECTION_TIMEOUT_MS = 1000 * 5;        // 5 seconds
    private static int READ_TIMEOUT_MS = 1000 * 40;           // 40 seconds

    /**
     * Must stay above the static block that reads it; the client's cookie jar and the cookie
     * helpers below share this one accept-all, in-memory store.
     */
    private static CookieHandler m_cookieHandler = new CookieManager (null, CookiePolicy.ACCEPT_ALL);
    static { 
        // This client retries on connection failure and allows 40-second reads, longer than its
        // 5-second connect limit.
        final OkHttpClient.Builder builder = new OkHttpClient.Builder ()
                                                    .connectTimeout (CONNECTION_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                                                    .readTimeout (READ_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                                                    .followRedirects(true)
                                                    .cookieJar(new JavaNetCookieJar (m_cookieHandler))
                                                    .retryOnConnectionFailure(true);

        ContentTrustManager.addTrustManager (builder);        
        OK_HTTP_CLIENT = builder.build();
    }
   
    /**
     * The cast holds because m_cookieHandler is created as a CookieManager.
     */
    public static CookieStore getCookieStore () { return ((CookieManager)m_cookieHandler).getCookieStore (); }
    /**
     * Empties the store shared with OK_HTTP_CLIENT, so its next requests carry no stored cookies.
     */
    public static void clearCookies () { ((CookieManager)m_cookieHandler).getCookieStore ().removeAll (); }
    public static OkHttpClient getOkHttpClient () { return OK_HTTP_CLIENT; }
    
    //==========================================================================================================================================================================
    // Singleton Instance
    //==========================================================================================================================================================================

    private static final OkHttpURLConnectionFactory s_instance;
    public static final OkHttpURLConnectionFactory instance () { return s_instance; }
    static {
        s_instance = new OkHttpURLConnectionFactory ();
    }
    
    //==========================================================================================================================================================================
    // Implementation HttpURLConnectionFactory
    //==========================================================================================================================================================================
    
   
    @Override
    public void setProxy (Proxy proxy) { 
    }

    @Override
    public HttpURLConnection openConnection (URL url) throws IOException
    {
        // Opened by the platform URL handler rather than OK_HTTP_CLIENT, so that client's
        // configuration does not apply.
        HttpURLConnection conn = (HttpURLConnection)url.openConnection ();
        conn.setConnectTimeout (CONNECTION_TIMEOUT_MS);
        conn.setReadTimeout (READ_TIMEOUT_MS);
        conn.setInstanceFollowRedirects(true);
        // This static call sets the default for every HttpURLConnection in the process, not only
        // this one.
        HttpURLConnection.setFollowRedirects(true);
        
        return conn;
    }
    
}
