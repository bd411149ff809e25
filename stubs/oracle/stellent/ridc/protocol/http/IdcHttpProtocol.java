/* Stand-in for the content-server client library (not available here): maps a binder to an HTTP request and an HTTP
 * response to a ServiceResponse. The wire format is described in stubs/README.md ("Content server wire format"). */
package oracle.stellent.ridc.protocol.http;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.IdcContext;
import oracle.stellent.ridc.common.util.CaseInsensitiveKeyHashMap;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataFactory;
import oracle.stellent.ridc.model.DataObject;
import oracle.stellent.ridc.model.DataResultSet;
import oracle.stellent.ridc.model.TransferFile;
import oracle.stellent.ridc.protocol.ProtocolException;
import oracle.stellent.ridc.protocol.ServiceResponse;

/**
 * Turns a DataBinder into an HTTP request and an HTTP reply into a ServiceResponse through static
 * methods that a caller strings together. isGet tells the caller whether the binder wants a GET.
 * writeBody sends the parameters as a UTF-8 form, with IdcService first and the ridc: and
 * IdcHeader: locals left out. When the binder holds files or result sets, it sends multipart
 * instead, with result sets as JSON and file streams copied. headers builds the request headers
 * from the context, Accept: application/json and the IdcHeader: locals. readResponse checks the
 * status against validCodes, which is 200 when ridc:valid-http-codes has no parsable entry, and
 * unzips gzip bodies. An accepted status gives a BINDER response for JSON content and STREAM
 * otherwise. Any other status either keeps a JSON binder whose StatusCode is negative or throws
 * ProtocolException.
 */
public class IdcHttpProtocol {
    public static final String HEADER_PREFIX = "IdcHeader:";
    public static final String DIRECTIVE_PREFIX = "ridc:";
    public static final String HTTP_METHOD = "ridc:http-method";
    public static final String VALID_HTTP_CODES = "ridc:valid-http-codes";
    public static final String STATUS_CODE_HEADER = "ridc-http-status-code";

    /** True when the binder asks for GET and holds neither files nor result sets. */
    public static boolean isGet(DataBinder binder) {
        return "GET".equalsIgnoreCase(binder.getLocal(HTTP_METHOD)) && !isMultipart(binder);
    }

    public static boolean isMultipart(DataBinder binder) {
        return !binder.getFiles().isEmpty() || !binder.getResultSets().isEmpty();
    }

    /** The locals sent as parameters, IdcService first. */
    public static Map<String, String> parameters(DataBinder binder) {
        Map<String, String> params = new LinkedHashMap<>();
        if (binder.getLocal("IdcService") != null) {
            params.put("IdcService", binder.getLocal("IdcService"));
        }
        for (Map.Entry<String, String> e : binder.getLocalData().entrySet()) {
            if (!e.getKey().startsWith(HEADER_PREFIX) && !e.getKey().startsWith(DIRECTIVE_PREFIX) && e.getValue() != null) {
                params.put(e.getKey(), e.getValue());
            }
        }
        return params;
    }

    public static String formEncode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /** Request headers: authorization, user agent, Accept and the IdcHeader: locals. */
    public static Map<String, String> headers(IdcContext context, DataBinder binder) {
        Map<String, String> headers = new LinkedHashMap<>();
        String authorization = context == null ? null : context.getAuthorizationHeader();
        if (authorization != null) {
            headers.put("Authorization", authorization);
        }
        if (context != null && context.getUserAgent() != null) {
            headers.put("User-Agent", context.getUserAgent());
        }
        headers.put("Accept", "application/json");
        for (Map.Entry<String, String> e : binder.getLocalData().entrySet()) {
            if (e.getKey().startsWith(HEADER_PREFIX) && e.getValue() != null) {
                headers.put(e.getKey().substring(HEADER_PREFIX.length()), e.getValue());
            }
        }
        return headers;
    }

    /** Writes the POST body, as a form or (with files or result sets) as multipart. */
    public static void writeBody(HttpURLConnection conn, DataBinder binder) throws IOException {
        conn.setDoOutput(true);
        if (!isMultipart(binder)) {
            byte[] body = formEncode(parameters(binder)).getBytes(StandardCharsets.UTF_8);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            return;
        }
        String boundary = "----idc" + UUID.randomUUID().toString().replace("-", "");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        conn.setChunkedStreamingMode(0);
        try (OutputStream out = conn.getOutputStream()) {
            writeMultipart(out, binder, boundary);
        }
    }

    public static void writeMultipart(OutputStream out, DataBinder binder, String boundary) throws IOException {
        for (Map.Entry<String, String> e : parameters(binder).entrySet()) {
            part(out, boundary, e.getKey(), null, "text/plain; charset=UTF-8");
            out.write(e.getValue().getBytes(StandardCharsets.UTF_8));
            out.write(crlf());
        }
        for (Map.Entry<String, DataResultSet> e : binder.getResultSets().entrySet()) {
            part(out, boundary, e.getKey(), null, "application/json");
            out.write(toJson(e.getValue()).toString().getBytes(StandardCharsets.UTF_8));
            out.write(crlf());
        }
        for (Map.Entry<String, TransferFile> e : binder.getFiles().entrySet()) {
            TransferFile file = e.getValue();
            String type = file.getContentType() != null ? file.getContentType() : "application/octet-stream";
            part(out, boundary, e.getKey(), file.getFileName() != null ? file.getFileName() : e.getKey(), type);
            if (file.getInputStream() != null) {
                byte[] buffer = new byte[8192];
                for (int n; (n = file.getInputStream().read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
            out.write(crlf());
        }
        out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
    }

    private static void part(OutputStream out, String boundary, String name, String fileName, String contentType) throws IOException {
        StringBuilder sb = new StringBuilder("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(quote(name)).append('"');
        if (fileName != null) {
            sb.append("; filename=\"").append(quote(fileName)).append('"');
        }
        sb.append("\r\nContent-Type: ").append(contentType).append("\r\n\r\n");
        out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String quote(String s) {
        return s.replace("\"", "%22").replace("\r", "%0D").replace("\n", "%0A");
    }

    private static byte[] crlf() {
        return new byte[]{'\r', '\n'};
    }

    static JsonObject toJson(DataResultSet rs) {
        JsonObject json = new JsonObject();
        JsonArray fields = new JsonArray();
        List<String> names = new ArrayList<>();
        for (DataResultSet.Field field : rs.getFields()) {
            JsonObject f = new JsonObject();
            f.addProperty("name", field.getName());
            fields.add(f);
            names.add(field.getName());
        }
        JsonArray rows = new JsonArray();
        for (DataObject row : rs.getRows()) {
            JsonArray values = new JsonArray();
            for (String name : names) {
                values.add(row.get(name));
            }
            rows.add(values);
        }
        json.add("fields", fields);
        json.add("rows", rows);
        return json;
    }

    /** HTTP statuses that are not errors: local ridc:valid-http-codes, default 200. */
    public static Set<Integer> validCodes(DataBinder binder) {
        Set<Integer> codes = new HashSet<>();
        String list = binder.getLocal(VALID_HTTP_CODES);
        if (list != null) {
            for (String code : list.split(",")) {
                try {
                    codes.add(Integer.parseInt(code.trim()));
                } catch (NumberFormatException e) {
                    // skip a malformed entry
                }
            }
        }
        if (codes.isEmpty()) {
            codes.add(200);
        }
        return codes;
    }

    /**
     * Reads the answer. An accepted status gives a BINDER (Content-Type application/json) or STREAM response;
     * another status gives a BINDER response when its body is a binder with StatusCode &lt; 0 (the service error
     * surfaces from getResponseAsBinder), else ProtocolException with the status.
     */
    public static ServiceResponse readResponse(HttpURLConnection conn, DataBinder request, DataFactory factory, String encoding) throws IOException, IdcClientException {
        int status = conn.getResponseCode();
        Map<String, String> headers = new CaseInsensitiveKeyHashMap<>();
        for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
            if (e.getKey() != null) {
                headers.put(e.getKey(), String.join(", ", e.getValue()));
            }
        }
        headers.put(STATUS_CODE_HEADER, Integer.toString(status));
        InputStream body;
        try {
            body = conn.getInputStream();
        } catch (IOException e) {
            body = conn.getErrorStream();
        }
        if (body == null) {
            body = new ByteArrayInputStream(new byte[0]);
        }
        if ("gzip".equalsIgnoreCase(headers.get("Content-Encoding"))) {
            body = new GZIPInputStream(body);
        }
        String contentType = headers.get("Content-Type");
        boolean binder = contentType != null && contentType.toLowerCase(Locale.ROOT).startsWith("application/json");
        if (validCodes(request).contains(status)) {
            return new ServiceResponse(factory, encoding, headers, body, binder ? ServiceResponse.ResponseType.BINDER : ServiceResponse.ResponseType.STREAM);
        }
        String message = "HTTP " + status + (conn.getResponseMessage() != null ? " " + conn.getResponseMessage() : "");
        try (InputStream in = body) {
            if (binder) {
                byte[] bytes = readAll(in);
                DataBinder error = ServiceResponse.parseBinder(factory, JsonParser.parseString(new String(bytes, encoding)));
                if (error.getLocal("StatusCode") != null && error.getLocalData().getInteger("StatusCode", 0) < 0) {
                    return new ServiceResponse(factory, encoding, headers, new ByteArrayInputStream(bytes), ServiceResponse.ResponseType.BINDER);
                }
                if (error.getLocal("StatusMessage") != null) {
                    message += ": " + error.getLocal("StatusMessage");
                }
            }
        } catch (RuntimeException e) {
            // not a readable binder: report the status alone
        }
        throw new ProtocolException(message, status);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
