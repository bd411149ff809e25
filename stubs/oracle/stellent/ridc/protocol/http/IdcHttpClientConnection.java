/* Stand-in for the content-server client library (not available here): opens HTTP connections through the configured
 * HttpURLConnectionFactory (property "httpurlconnection.httpURLConnectionFactory", a class with a static instance()
 * or a no-arg constructor), or through URL.openConnection when none is configured. */
package oracle.stellent.ridc.protocol.http;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;

import oracle.stellent.ridc.config.ConfigurationException;
import oracle.stellent.ridc.protocol.http.httpurlconnection.impl.HttpURLConnectionFactory;

public class IdcHttpClientConnection {
    private final HttpURLConnectionFactory m_factory;

    public IdcHttpClientConnection(IdcHttpClientConfig config) throws ConfigurationException {
        m_factory = createFactory(config.getProperty(IdcHttpClientConfig.CONNECTION_FACTORY));
    }

    public HttpURLConnection open(URL url) throws IOException {
        return m_factory != null ? m_factory.openConnection(url) : (HttpURLConnection) url.openConnection();
    }

    private static HttpURLConnectionFactory createFactory(String className) throws ConfigurationException {
        if (className == null || className.trim().isEmpty()) {
            return null;
        }
        try {
            Class<?> cls = Class.forName(className.trim());
            try {
                Method instance = cls.getMethod("instance");
                if (Modifier.isStatic(instance.getModifiers())) {
                    return (HttpURLConnectionFactory) instance.invoke(null);
                }
            } catch (NoSuchMethodException e) {
                // no singleton accessor: use the constructor
            }
            return (HttpURLConnectionFactory) cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new ConfigurationException("Unusable HTTP connection factory " + className, e);
        }
    }
}
