package welvatec.core.api;

import java.lang.reflect.AccessibleObject;
import java.net.URL;
import java.util.List;

import welvatec.core.http.XHTTPHeader;
import welvatec.core.http.XHTTPSession;
import welvatec.core.http.XHTTPStatus;

/**
 * Client of the social server: session, request headers, login and logout, remote calls.
 */
public interface XAPI {

    void setSession(String hostURI, String context);

    void setSession(String hostURI, String context, String proxyHost, int proxyPort);

    XHTTPSession getSession();

    String getContext();

    void setProtocolXML(boolean useXML);

    void setRandomID(String randomID);

    void setWelvatecAgent(String welvatecAgent);

    void setAPIVersion(int apiVersion);

    void setAcceptLanguage(String acceptLanguage);

    void setForcedLanguage(String forcedLanguage);

    /** The headers every request carries. */
    List<XHTTPHeader> getHeaders();

    /** Log in with user and password (form or basic authentication). */
    boolean connect(String login, String password, boolean isBasicAuth);

    /** Log in with an OAuth token. */
    boolean connect(String authToken);

    /** Log out, posting to the logout path when one is given. */
    void disconnect(String logoutPath);

    /** A proxy whose every call is one remote call; a server error is thrown as XAPIException. */
    <E extends XAPIInterface.Server> E call(Class<E> server);

    /** Sends the packages as one batch; results in the same order, server errors as XExceptionInfo entries. */
    Object[] call(XAPIPackage... packages);

    Object[] call(List<XAPIPackage> packages);

    XHTTPStatus get(URL url);

    XHTTPStatus get(URL url, String body);

    XHTTPStatus get(String url);

    XHTTPStatus get(String url, String body);

    byte[] getResponseBytes();

    String getResponseContentType();

    boolean isSupported(int mode, AccessibleObject member);
}
