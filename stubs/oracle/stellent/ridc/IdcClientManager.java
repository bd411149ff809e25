/* Stand-in for the content-server client library (not available here): factory of clients per URL. */
package oracle.stellent.ridc;

public interface IdcClientManager {
    <C, P, N> IdcClient<C, P, N> createClient(String url) throws IdcClientException;
}
