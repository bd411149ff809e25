/*
 * IOException that records the HTTP status code and, optionally, the response headers of a failed
 * authentication exchange. Constructors without a headers argument set headers to null. The forms
 * that take a status but no message build a default message that includes the status code.
 */
package oracle.webcenter.sync.exception;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class AuthenticationHeaderException extends IOException {
    private static final long serialVersionUID = 1L;

    private final int statusCode;
    private final Map<String, List<String>> headers;

    public AuthenticationHeaderException(int statusCode) {
        // The cast selects the headers overload, because a bare null would be ambiguous with the
        // String constructor.
        this(statusCode, (Map<String, List<String>>) null);
    }

    public AuthenticationHeaderException(int statusCode, Map<String, List<String>> headers) {
        // A status of 401, for example, gives the message "No WWW-Authenticate was returned (HTTP
        // status: 401)".
        this(statusCode, headers, "No WWW-Authenticate was returned (HTTP status: " + statusCode + ")");
    }

    public AuthenticationHeaderException(int statusCode, String message) {
        super(message);

        this.statusCode = statusCode;
        this.headers = null;
    }

    public AuthenticationHeaderException(int statusCode, Map<String, List<String>> headers, String message) {
        super(message);

        this.statusCode = statusCode;
        this.headers = headers;
    }

    public AuthenticationHeaderException(int statusCode, String message, Throwable cause) {
        super(message, cause);

        this.statusCode = statusCode;
        this.headers = null;
    }

    public AuthenticationHeaderException(int statusCode, Map<String, List<String>> headers,
            String message, Throwable cause) {
        super(message, cause);

        this.statusCode = statusCode;
        this.headers = headers;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Returns null or the same map reference given to the constructor.
     */
    public Map<String, List<String>> getHeaders() {
        return headers;
    }

}
