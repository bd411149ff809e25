/* Stand-in for the content-server client library (not available here): transport failure or unaccepted HTTP status. */
package oracle.stellent.ridc.protocol;

import oracle.stellent.ridc.IdcClientException;

public class ProtocolException extends IdcClientException {
    private static final long serialVersionUID = 1L;

    private final int m_httpStatus;

    public ProtocolException(String message, int httpStatus) {
        super(message);
        m_httpStatus = httpStatus;
    }

    public ProtocolException(String message, Throwable cause) {
        super(message, cause);
        m_httpStatus = -1;
    }

    /** The HTTP status the server answered, or -1 when none arrived. */
    public int getHttpStatus() {
        return m_httpStatus;
    }
}
