/*
 * Sends a batch of API packages to the server as one JSON POST through Volley and hands the
 * decoded results back as an array. The constructor settles everything up front: the batch URL
 * from the current session, a header map copied from the API headers plus the session's cookies,
 * and the JSON body written from the packages. Volley then reads the headers, content type and
 * body from the getters and passes the raw reply to parseNetworkResponse. A successful result goes
 * to deliverResponse and the listener, and a decoding failure becomes a ParseError for the error
 * listener.
 */
package com.oracle.ccs.mobile;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.ccs.mobile.util.GsonUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import welvatec.core.api.XAPIPackage;
import welvatec.core.exceptions.XIOException;
import welvatec.core.http.XHTTPHeader;

/**
 * Volley request for OSN
 */
public class OSNVolleyRequest extends Request<Object[]> {

	/**
	 * Public key names; this class itself does not read them.
	 */
	public static final String RETURN_STATUS = "returnStatus";
	public static final String RETURN_VALUE = "returnValue";
	public static final String EXCEPTION = "exception";

    private static final String COOKIE = "Cookie";

	private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());
	/**
	 * Resolves to "application/json; charset=utf-8", which matches the UTF-8 bytes produced by
	 * getBody.
	 */
	private static final String PROTOCOL_CONTENT_TYPE = String.format("application/json; charset=%s", "utf-8");

	/**
	 * Built once in the constructor and returned as-is by getHeaders, so header or cookie changes
	 * made after construction do not reach this request.
	 */
	private final Map<String, String> m_headers;
	private final Response.Listener<Object[]> listener;
    /**
     * Kept so the reply can be decoded alongside the same packages that were sent.
     */
    private final List<XAPIPackage> m_packages;
	private final String m_requestBody;

	public OSNVolleyRequest(List<XAPIPackage> packages, Response.Listener<Object[]> listener, Response.ErrorListener errorListener) {
		// The URL is read from the session at construction, so a request built before a host
		// change still posts to the old host.
		super(Method.POST, getWelvatecUrl(), errorListener);

		// Headers, including cookies, are captured before the session credentials are cleared
		// below.
		this.m_headers = coerceHeaders();

		this.listener = listener;
        this.m_packages = packages;

        // XAPI entries become the body of the post request
		m_requestBody = GsonUtil.writeJsonBody(m_packages);

		// Clear the credentials stored on the session
		Welvatec.getAPI().getSession().setCredentials(null, null);

	}

	private static String getWelvatecUrl() {
		return Welvatec.getAPI().getSession().getHostURI() + Welvatec.getAPI().getContext() + "/fc/RemoteJSONBatch";
	}

	@Override
	protected void deliverResponse(Object[] response) {
        // Volley calls this on the main thread after a successful parse, and the listener receives
        // the array built by createBatchedResponses.
        listener.onResponse(response);
	}

	@Override
	protected Response<Object[]> parseNetworkResponse(NetworkResponse response) {
		try {
            // Runs on a Volley worker thread; the reply's cache headers are kept so Volley can
            // cache the result.
            return Response.success(createBatchedResponses(response), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Either failure is reported as a ParseError, which Volley routes to the error
            // listener instead of deliverResponse.
            return Response.error(new ParseError(e));
        } catch (XIOException e) {
            return Response.error(new ParseError(e));
        }
    }

    private Object[] createBatchedResponses(NetworkResponse response) throws UnsupportedEncodingException, XIOException {

        // The charset comes from the Content-Type header and falls back to UTF-8 when none is
        // given.
        String charset = HttpHeaderParser.parseCharset(response.headers, "utf-8");
        String jsonString = new String(response.data, charset);
        InputStreamReader
                inputStreamReader = new InputStreamReader(new ByteArrayInputStream(response.data),
                HttpHeaderParser.parseCharset(response.headers, "utf-8"));
        Object[] responses = null;

        try {
            responses = GsonUtil.createBatchedResponses(m_packages, inputStreamReader);
        } catch (IOException e) {
            s_logger.log(Level.WARNING, e.getMessage(), e);
            // Rethrown as XIOException so that parseNetworkResponse turns it into a ParseError;
            // only the message is carried over, not the cause.
            throw new XIOException(e.getMessage());
        }
        return responses;
    }

    private static Map<String, String> coerceHeaders() {
		// Each API header becomes one map entry; a repeated name keeps the last value.
		List<XHTTPHeader> headers = Welvatec.getAPI().getHeaders();
		Map<String, String> map = new HashMap<String, String>(headers.size());

		for (XHTTPHeader header : headers) {
			map.put(header.getName(),  header.getValue());
		}

        // Cookies are added after the API headers, so they extend any Cookie header already
        // present.
        addCookies(map);

		return map;
	}

    /**
     * Append cookies to the headers as a semicolon separated list.
     * @param map header map
     */
    private static void addCookies(Map<String, String> map) {
        CookieStore cookieStore = Welvatec.getAPI().getSession().getOKHttpCookieStore();

        // When there is no store or no cookies, the map is left unchanged and no Cookie header is
        // added.
        if(cookieStore == null){
            return;
        }

        List<HttpCookie> cookies = cookieStore.getCookies();
        if( cookies == null || cookies.isEmpty()){
            return;
        }

        for(HttpCookie httpCookie:cookies){
            // Example: cookies a=1 and b=2 give a Cookie header of "a=1; b=2; ", with each pair
            // followed by a semicolon and a space.
            String cookie = httpCookie.getName() + "=" + httpCookie.getValue() + "; ";
            String headerCookie = map.get(COOKIE);
            if(headerCookie == null) {
                map.put(COOKIE, cookie);
            } else {
                map.put(COOKIE, headerCookie + cookie);
            }
        }
    }

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return m_headers == null ? super.getHeaders() : m_headers;
	}

	@Override
	public String getBodyContentType() {
		return PROTOCOL_CONTENT_TYPE;
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		try {
			// A null body makes Volley send the POST with no payload.
			return m_requestBody == null ? null : m_requestBody.getBytes("utf-8");
		} catch (UnsupportedEncodingException uee) {
			VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", m_requestBody, "utf-8");
			return null;
		}
	}

}
