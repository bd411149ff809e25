/*
 * Builds one OkHttp client per session from timeouts and base headers that a static initializer
 * loads once from XProperties. The client gets java.net cookie handling, an optional HTTP proxy,
 * redirects, retries, and trust setup through ContentTrustManager. getRequest joins the host URI
 * with a relative path and builds a POST carrying the base headers plus the caller's headers.
 * setHostURI replaces the host URI that getRequest prefixes. The nested socket factory lazily
 * creates one SSLContext around a ContentTrustManager and removes one cipher suite on layered
 * sockets.
 */
package welvatec.core.http.implOKHttp;

import com.oracle.ccs.mobile.android.log.LogCategory;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.apache.http.client.HttpClient;

import welvatec.core.exceptions.XRuntimeException;
import welvatec.core.http.XHTTPHeader;
import welvatec.core.http.XHTTPMethod;
import welvatec.core.http.XHTTPSession;
import welvatec.core.properties.XProperties;
import welvatec.core.properties.XPropertiesManager;
import welvatec.core.utils.XString;
import welvatec.core.utils.XUtil;

public class XHTTPOkSession implements XHTTPSession
{
    private static final Logger sLogger = Logger.getLogger(LogCategory.OSN_API.getCategory());
    private static final Level s_logLevel= Level.FINER;

    /**
     * Shared by all instances; built in init with User-Agent and Connection, then copied into
     * every request from getRequest.
     */
    private static Headers m_headers;
    /**
     * Milliseconds, read in init and applied as the client's connect timeout.
     */
    private static int sConnectionTimeout;

    private static int sSoTimeout;

    private static int sSocketBufferSize;
    private static boolean sTcpNoDelay;

    private static boolean sUseExpectContinue;
    private static String sDefaultContentCharSet;
    private static String sDefaultUserAgent;

    /**
     * Always assigned a CookieManager in the constructor, which is what lets getOKHttpCookieStore
     * cast it.
     */
    private CookieHandler m_cookieHandler;

    /**
     * Runs init once on class load, so the timeouts and m_headers are set before any constructor
     * or getRequest reads them.
     */
    static
    {
        init();
    }

    /**
     * Stays null if the constructor cannot parse its uri; getHostURI and getRequest then throw
     * NullPointerException until setHostURI succeeds.
     */
    private URI m_hostUri;

    private OkHttpClient fClient;

    public CookieHandler getCookieHandler() {
        return m_cookieHandler;
    }

    public XHTTPOkSession(String uri, String proxyHost, int proxyPort)
    {
          OkHttpClient.Builder builder = new OkHttpClient.Builder();

          // A null store makes CookieManager use its default in-memory store; ACCEPT_ALL keeps
          // cookies from any domain.
          m_cookieHandler = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
          builder.cookieJar(new JavaNetCookieJar(m_cookieHandler));

          // A parse failure is only printed, so construction still completes.
          try {
              m_hostUri = new URI(uri);
          }
          catch (Exception e) {
              e.printStackTrace();
          }

          builder.followRedirects(true);


          // proxyPort is used only when proxyHost is non-blank; otherwise the client connects
          // directly.
          if (!XString.isBlank(proxyHost)) {
              Proxy proxyCfg = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
              builder.proxy(proxyCfg);
          }

          // OkHttp treats 0 as no timeout, so a zero property disables the limit.
          builder.connectTimeout(sConnectionTimeout,TimeUnit.MILLISECONDS);
          builder.readTimeout(sSoTimeout, TimeUnit.MILLISECONDS);
          builder.retryOnConnectionFailure(true);

          // Must run before build(), since the built client cannot be reconfigured.
          ContentTrustManager.addTrustManager(builder);

          fClient = builder.build();

      }

    @Override
    public OkHttpClient getOkHttpClient()
    {
        return fClient;
    }

    @Override
    public XHTTPMethod getMethod(String path)
    {
        return null;
    }

    @Override
    public HttpClient getHttpClient()
    {
        return null;
    }

    @Override
    public String getHostURI()
    {
        return m_hostUri.toString();
    }

    @Override
    public okhttp3.Request getRequest(String uri, RequestBody body, List<XHTTPHeader> headers) {


        // Plain concatenation with no separator added: host URI "h/base" and uri "/x" give
        // "h/base/x".
        final String myUri = m_hostUri.toString() + uri;

        Headers okhttpHeaders;
        Headers.Builder builder = new Headers.Builder();

        // Headers.get returns the last value for a name, so each base name is copied once.
        Set<String> okSet = m_headers.names();
        Iterator<String> okIter = okSet.iterator();

        //Simply dup the base set
        while(okIter.hasNext())
        {
            String headerName = okIter.next();

            builder.add(headerName,m_headers.get(headerName));
        }

        //Add the caller's headers, skipping Accept-Encoding
        Iterator<XHTTPHeader> hIter = headers.iterator();
        while(hIter.hasNext())
        {
            XHTTPHeader hdr = hIter.next();
            // The match is case-sensitive, so "accept-encoding" in another case is not skipped.
            if(hdr.getName().equals("Accept-Encoding"))
            {
                continue;
            }

            // add appends rather than replaces, so a caller's User-Agent sits beside the base one
            // in the builder.
            builder.add(hdr.getName(),hdr.getValue());

        }



        // Every request is a POST; OkHttp rejects a null body for POST.
        okhttp3.Request.Builder reqBuilder = new okhttp3.Request.Builder().url(myUri).post(body);

        okhttpHeaders = builder.build();

        // names() yields each name once and get gives its last value. With base User-Agent "A" and
        // a caller's "B", the request carries only "B".
        Set<String> finalHeaders = okhttpHeaders.names();

        Iterator <String> finalIter = finalHeaders.iterator();

        while(finalIter.hasNext())
        {
            String headerName = finalIter.next();

            reqBuilder.addHeader(headerName,okhttpHeaders.get(headerName));
        }

        return reqBuilder.build();
    }

    @Override
    public void setCredentials(String username, String password)
    {

    }

    @Override
    public void clear()
    {

    }

    @Override
    public boolean credentialsAreSet()
    {
        // The constructor never sets an authenticator, so clients built here report false.
        return (fClient.authenticator() != okhttp3.Authenticator.NONE);
    }

    @Override
    public void clearCredentials()
    {

    }

    @Override
    public CookieStore getOKHttpCookieStore() {
        return ((CookieManager)m_cookieHandler).getCookieStore();
    }

    @Override
    public void setHostURI(String uri)
    {
        try
        {
            URI rawUri = new URI(uri);

            // The stored URI is rebuilt from what XUtil.extractHost returns, not taken from the
            // given string directly.
            String newURI = XUtil.extractHost(rawUri).toURI();

            m_hostUri = new URI(newURI);
        }
        catch (Throwable t)
        {
            // Any parse or extraction failure becomes an XRuntimeException with this key.
            throw new XRuntimeException("welvatec.http.CouldNotSetHostURI", t);
        }
    }

    @Override
    public org.apache.http.client.CookieStore getCookieStore()
    {
        return null;
    }

    // In-memory cookie jar keyed by host
    static class OKHttpCookieJar implements CookieJar
    {
        /**
         * Maps a host name to the cookie list last received for it; the HashMap is unsynchronized.
         */
        private final HashMap<String, List<Cookie>> cookieStore = new HashMap<>();

        public OKHttpCookieJar()
        {
            System.out.println("init cookie jar");
        }

        /**
         * Keeps only scheme and host, dropping port, path and query.
         */
        private HttpUrl hostOnlyUrl(HttpUrl url)
        {
            HttpUrl.Builder builder = new HttpUrl.Builder().scheme(url.scheme());
            builder.host(url.host());
            return builder.build();
        }

        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies)
        {
            String host = url.host();
            List<Cookie> previous = cookieStore.get(host);
            // Each response replaces the host's whole list: two stored cookies followed by a
            // response setting one leaves one. Domain, path and expiry are not checked.
            cookieStore.put(host, cookies);
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url)
        {
            String host = url.host();
            List<Cookie> cookies = cookieStore.get(host);
            // Unknown hosts get an empty list rather than null.
            return cookies == null ? new ArrayList<>() : cookies;
        }
    }

    /**
     * Every createSocket overload goes through the one lazily created SSLContext.
     */
    public static class OSNSSLSocketFactory extends SSLSocketFactory
    {
        /**
         * Created on first use and reused; the null check is not synchronized.
         */
        private SSLContext fContext = null;
        /**
         * Computed on the first layered socket and reused for later ones.
         */
        private String[] m_ciperSuites;


        private static SSLContext createEasySSLContext() throws IOException {
            try {
                SSLContext sslcontext = SSLContext.getInstance(ContentTrustManager.SSL_PROTOCOL);
                // Null key managers and a null SecureRandom make the context fall back to the
                // installed defaults; trust is handled only by the new ContentTrustManager.
                sslcontext.init(null,
                        new TrustManager[]{new ContentTrustManager()},
                        null);
                return sslcontext;
            } catch (Exception e) {
                // Only the message is kept; the original exception is not attached as the cause.
                throw new IOException(e.getMessage());
            }
        }

        private SSLContext getSSLContext() throws IOException {
            if (this.fContext == null) {
                this.fContext = createEasySSLContext();
            }
            return this.fContext;
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
            SSLContext ctx = getSSLContext();
            SSLSocketFactory factory = ctx.getSocketFactory();

            SSLSocket sslSocket = (SSLSocket)factory.createSocket(socket,host,port,autoClose);

            if(m_ciperSuites == null)
            {
                // getSupportedCipherSuites here returns the engine's enabled suites, so the result
                // is the default enabled set minus one.
                String[] ciphers = getSupportedCipherSuites();

                // Going through a HashSet loses the original suite order.
                Set<String> cphrSet = new HashSet<String>(Arrays.asList(ciphers));

                //Never include this suite
                String defaultCipher = "SSL_RSA_WITH_3DES_EDE_CBC_SHA";

                cphrSet.remove(defaultCipher);

                m_ciperSuites = cphrSet.toArray(new String[cphrSet.size()]);

            }

            // Only this overload restricts suites; the other createSocket overloads return sockets
            // with the context's defaults.
            sslSocket.setEnabledCipherSuites(m_ciperSuites);

            return sslSocket;
        }

        @Override
        public Socket createSocket() throws IOException {
            return getSSLContext().getSocketFactory().createSocket();
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
            return getSSLContext().getSocketFactory().createSocket(host, port);
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress clientHost, int clientPort) throws IOException, UnknownHostException {
            return getSSLContext().getSocketFactory().createSocket(host, port, clientHost, clientPort);
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            return getSSLContext().getSocketFactory().createSocket(host, port);
        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress clientAddress, int clientPort) throws IOException {
            return getSSLContext().getSocketFactory().createSocket(address, port, clientAddress, clientPort);
        }

        @Override
        public String[] getDefaultCipherSuites()
        {
            try {
                return getSSLContext().createSSLEngine().getEnabledCipherSuites();
            } catch (IOException e) {
                // These overrides cannot throw checked exceptions, so a context failure becomes an
                // IllegalStateException.
                throw new IllegalStateException(e);
            }
        }

        @Override
        public String[] getSupportedCipherSuites()
        {
            try {
                // Returns enabled suites, identical to getDefaultCipherSuites.
                return getSSLContext().createSSLEngine().getEnabledCipherSuites();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static void init()
    {
        XProperties properties = XPropertiesManager.getInstance();

        properties.getInteger("welvatec.http.max.connections.per.host");
        properties.getInteger("welvatec.http.max.total.connections");
        // Values are read once per class load; later property changes do not reach existing or new
        // sessions.
        sDefaultContentCharSet = properties.getString("welvatec.http.protocol.content-charset");
        sDefaultUserAgent = properties.getString("welvatec.http.protocol.user-agent");
        sUseExpectContinue = properties.getBoolean("welvatec.http.protocol.use-expect-continue");
        sSocketBufferSize = properties.getSize("welvatec.http.protocol.socket-buffer-size");
        sTcpNoDelay = properties.getBoolean("welvatec.http.protocol.tcp-no-delay");
        sSoTimeout = properties.getMilliseconds("welvatec.http.protocol.so-timeout");
        sConnectionTimeout = properties.getMilliseconds("welvatec.http.protocol.connection-timeout");

        // The Connection header asks the server to keep the connection open between requests.
        Headers.Builder builder = new Headers.Builder();
        builder.add("User-Agent",sDefaultUserAgent);
        builder.add("Connection", "keep-alive");
        m_headers = builder.build();
    }
}
