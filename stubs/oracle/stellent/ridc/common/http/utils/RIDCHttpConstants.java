/* Stand-in for the content-server client library (not available here): HTTP constants. */
package oracle.stellent.ridc.common.http.utils;

public class RIDCHttpConstants {
    /** HTTP library used by the client; connections are opened through java.net.HttpURLConnection. */
    public enum HttpLibrary {
        httpurlconnection
    }
}
