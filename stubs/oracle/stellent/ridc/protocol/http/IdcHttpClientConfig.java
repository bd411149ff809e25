/* Stand-in for the content-server client library (not available here): configuration of an HTTP client: URL, properties and HTTP library. */
package oracle.stellent.ridc.protocol.http;

import java.util.HashMap;
import java.util.Map;

import oracle.stellent.ridc.common.http.utils.RIDCHttpConstants;

public class IdcHttpClientConfig {
    public static final String CONNECTION_FACTORY = "httpurlconnection.httpURLConnectionFactory";
    public static final String SOCKET_TIMEOUT = "socketTimeout";

    private final String m_connectionUrl;
    private final Map<String, String> m_properties = new HashMap<>();
    private RIDCHttpConstants.HttpLibrary m_httpLibrary = RIDCHttpConstants.HttpLibrary.httpurlconnection;

    public IdcHttpClientConfig(String connectionUrl) {
        m_connectionUrl = connectionUrl;
    }

    public String getConnectionUrl() {
        return m_connectionUrl;
    }

    public void setProperty(String name, String value) {
        m_properties.put(name, value);
    }

    public String getProperty(String name) {
        return m_properties.get(name);
    }

    public void setHttpLibrary(RIDCHttpConstants.HttpLibrary httpLibrary) {
        m_httpLibrary = httpLibrary;
    }

    /** Socket (read) timeout in ms; -1 or absent keeps the connection's own. */
    public int getSocketTimeout() {
        String value = m_properties.get(SOCKET_TIMEOUT);
        try {
            return value == null ? -1 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
