/* Stand-in for the content-server client library (not available here): error reported by a service (StatusCode &lt; 0 in the response binder). */
package oracle.stellent.ridc.protocol;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.model.DataBinder;

public class ServiceException extends IdcClientException {
    private static final long serialVersionUID = 1L;

    private final transient DataBinder m_binder;
    private final int m_statusCode;

    public ServiceException(DataBinder binder, int statusCode, String statusMessage) {
        super(statusMessage);
        m_binder = binder;
        m_statusCode = statusCode;
    }

    public DataBinder getBinder() {
        return m_binder;
    }

    public int getStatusCode() {
        return m_statusCode;
    }

    public String getStatusMessage() {
        return getMessage();
    }
}
