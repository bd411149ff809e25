/* Stand-in for the content-server client library (not available here): default client manager; http(s) URLs get an HTTP client. */
package oracle.stellent.ridc;

import oracle.stellent.ridc.config.ConfigurationException;
import oracle.stellent.ridc.protocol.http.IdcHttpClient;

public class SimpleIdcClientManager implements IdcClientManager {

    @SuppressWarnings("unchecked")
    @Override
    public <C, P, N> IdcClient<C, P, N> createClient(String url) throws IdcClientException {
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            throw new ConfigurationException("Unsupported connection URL: " + url);
        }
        return (IdcClient<C, P, N>) new IdcHttpClient(url);
    }
}
