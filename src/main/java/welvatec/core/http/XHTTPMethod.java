package welvatec.core.http;

/**
 * A plain HTTP request against the session's host.
 */
public interface XHTTPMethod {

    XHTTPStatus get(String body, java.util.List<XHTTPHeader> headers);

    byte[] getResponseBody();

    String getResponseContentType();
}
