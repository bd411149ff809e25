package welvatec.core.http;

import java.net.CookieStore;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The HTTP connection state to one social server: client, host, cookies.
 */
public interface XHTTPSession {

    OkHttpClient getOkHttpClient();

    XHTTPMethod getMethod(String path);

    org.apache.http.client.HttpClient getHttpClient();

    String getHostURI();

    void setHostURI(String uri);

    /** A POST of body to host + path with the given headers. */
    Request getRequest(String path, RequestBody body, List<XHTTPHeader> headers);

    void setCredentials(String user, String password);

    boolean credentialsAreSet();

    void clearCredentials();

    void clear();

    CookieStore getOKHttpCookieStore();

    org.apache.http.client.CookieStore getCookieStore();
}
