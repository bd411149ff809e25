/* Stand-in for the content-server client library (not available here): pluggable source of HTTP connections. An implementation is named by
 * class in the client property "httpurlconnection.httpURLConnectionFactory" and found through its static instance()
 * (or its no-arg constructor). */
package oracle.stellent.ridc.protocol.http.httpurlconnection.impl;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

public interface HttpURLConnectionFactory {
    void setProxy(Proxy proxy);

    HttpURLConnection openConnection(URL url) throws IOException;
}
