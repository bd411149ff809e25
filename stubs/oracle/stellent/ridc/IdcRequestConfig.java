/* Stand-in for the content-server client library (not available here): per-request options. */
package oracle.stellent.ridc;

public class IdcRequestConfig {
    private int m_readTimeout = -1;

    /** Read timeout in ms for this request; negative keeps the connection's own. */
    public void setReadTimeout(int millis) {
        m_readTimeout = millis;
    }

    public int getReadTimeout() {
        return m_readTimeout;
    }
}
