/* Stand-in for the content-server client library (not available here): the HTTP client bound to one server URL. */
package oracle.stellent.ridc.protocol.http;

import java.io.IOException;
import java.net.HttpRetryException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import oracle.stellent.ridc.IdcClient;
import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.IdcContext;
import oracle.stellent.ridc.IdcRequestConfig;
import oracle.stellent.ridc.common.log.ILog;
import oracle.stellent.ridc.common.log.LogFactory;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataFactory;
import oracle.stellent.ridc.model.impl.DataFactoryImpl;
import oracle.stellent.ridc.protocol.ProtocolException;
import oracle.stellent.ridc.protocol.ServiceResponse;

public class IdcHttpClient implements IdcClient<IdcHttpClientConfig, IdcHttpProtocol, IdcHttpClientConnection> {
    private final IdcHttpClientConfig m_config;
    private final DataFactory m_dataFactory = new DataFactoryImpl();
    private IdcHttpClientConnection m_connection;

    public IdcHttpClient(String url) {
        m_config = new IdcHttpClientConfig(url);
    }

    @Override
    public DataBinder createBinder() {
        return m_dataFactory.createDataBinder();
    }

    @Override
    public IdcHttpClientConfig getConfig() {
        return m_config;
    }

    @Override
    public DataFactory getDataFactory() {
        return m_dataFactory;
    }

    @Override
    public synchronized void initialize() throws IdcClientException {
        m_connection = new IdcHttpClientConnection(m_config);
    }

    @Override
    public ServiceResponse sendRequest(IdcContext context, DataBinder binder, IdcRequestConfig requestConfig) throws IdcClientException {
        if (m_connection == null) {
            initialize();
        }
        String url = m_config.getConnectionUrl();
        boolean get = IdcHttpProtocol.isGet(binder);
        if (get) {
            url += (url.indexOf('?') >= 0 ? "&" : "?") + IdcHttpProtocol.formEncode(IdcHttpProtocol.parameters(binder));
        }
        ILog log = LogFactory.getLog(IdcHttpClient.class);
        log.log((get ? "GET " : "POST ") + binder.getLocal("IdcService"), null);
        HttpURLConnection conn = null;
        try {
            // Every request here goes through IdcHttpClientConnection over HttpURLConnection, and
            // the HTTP library set on the config is never read. The library instead uses whichever
            // HTTP library the config names.
            conn = m_connection.open(new URL(url));
            conn.setRequestMethod(get ? "GET" : "POST");
            int readTimeout = requestConfig != null && requestConfig.getReadTimeout() > 0 ? requestConfig.getReadTimeout() : m_config.getSocketTimeout();
            if (readTimeout > 0) {
                conn.setReadTimeout(readTimeout);
            }
            for (Map.Entry<String, String> header : IdcHttpProtocol.headers(context, binder).entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            if (!get) {
                IdcHttpProtocol.writeBody(conn, binder);
            }
            String encoding = context != null ? context.getEncoding() : "UTF-8";
            return IdcHttpProtocol.readResponse(conn, binder, m_dataFactory, encoding);
        } catch (HttpRetryException e) {
            throw new ProtocolException("HTTP " + e.responseCode() + " " + e.getReason(), e.responseCode());
        } catch (IOException e) {
            if (conn != null) {
                conn.disconnect();
            }
            throw new ProtocolException("Error sending " + binder.getLocal("IdcService") + " to " + m_config.getConnectionUrl(), e);
        }
    }
}
