package oracle.webcenter.sync.data;

import java.io.Serializable;
import java.util.HashMap;

/**
 * How an action-framework action is invoked: URL, HTTP method, body data, headers, token and the
 * app-link role to request.
 */
public class AFInvoke implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum AFInvokeMethodEnum {
        GET,
        POST
    }

    private final String url;
    private final AFInvokeMethodEnum method;
    private final String data;
    private final HashMap<String, String> headers;
    private final String token;
    private final String appLinkRole;

    public AFInvoke(String url, AFInvokeMethodEnum method, String data, HashMap<String, String> headers, String token, String appLinkRole) {
        this.url = url;
        this.method = method;
        this.data = data;
        this.headers = headers;
        this.token = token;
        this.appLinkRole = appLinkRole;
    }

    public String getUrl() {
        return url;
    }

    public AFInvokeMethodEnum getMethod() {
        return method;
    }

    public String getData() {
        return data;
    }

    /** Null when the payload gives none. */
    public HashMap<String, String> getHeaders() {
        return headers;
    }

    /** Null when the payload gives none. */
    public String getToken() {
        return token;
    }

    public String getAppLinkRole() {
        return appLinkRole;
    }
}
