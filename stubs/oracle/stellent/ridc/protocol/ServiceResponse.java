/* Stand-in for the content-server client library (not available here): an HTTP response: headers plus a body read as binder or stream. */
package oracle.stellent.ridc.protocol;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataFactory;
import oracle.stellent.ridc.model.DataObject;
import oracle.stellent.ridc.model.DataResultSet;

/**
 * The body is parsed as JSON with LocalData and ResultSets objects in this stub, unlike the
 * library, whose Java client reads the content server's HDA text format.
 */
public class ServiceResponse {

    public enum ResponseType {
        BINDER, STREAM
    }

    private final DataFactory m_dataFactory;
    private final String m_encoding;
    private final Map<String, String> m_headers;
    private final ResponseType m_responseType;
    private InputStream m_responseStream;
    private DataBinder m_binder;

    public ServiceResponse(DataFactory dataFactory, String encoding, Map<String, String> headers, InputStream responseStream, ResponseType responseType) {
        m_dataFactory = dataFactory;
        m_encoding = encoding;
        m_headers = headers;
        m_responseStream = responseStream;
        m_responseType = responseType;
    }

    public String getHeader(String name) {
        return m_headers.get(name);
    }

    public Iterable<String> getHeaderNames() {
        return m_headers.keySet();
    }

    public ResponseType getResponseType() {
        return m_responseType;
    }

    public InputStream getResponseStream() {
        return m_responseStream;
    }

    public void setResponseStream(InputStream responseStream) {
        m_responseStream = responseStream;
    }

    /**
     * Reads the body as a JSON binder (once; later calls return the same binder). A binder whose
     * LocalData StatusCode is negative raises ServiceException carrying it.
     */
    public DataBinder getResponseAsBinder() throws IdcClientException {
        if (m_binder == null) {
            try (Reader reader = new InputStreamReader(m_responseStream, m_encoding)) {
                m_binder = parseBinder(m_dataFactory, JsonParser.parseReader(reader));
            } catch (IOException | JsonParseException | IllegalStateException e) {
                throw new ProtocolException("Unable to read the response binder", e);
            }
        }
        String statusCode = m_binder.getLocal("StatusCode");
        int code = 0;
        try {
            code = statusCode == null ? 0 : Integer.parseInt(statusCode.trim());
        } catch (NumberFormatException e) {
            code = -1;
        }
        if (code < 0) {
            throw new ServiceException(m_binder, code, m_binder.getLocal("StatusMessage"));
        }
        return m_binder;
    }

    public void close() {
        try {
            if (m_responseStream != null) {
                m_responseStream.close();
            }
        } catch (IOException e) {
            // nothing left to release
        }
    }

    /** {"LocalData":{..},"ResultSets":{"Name":{"fields":[{"name":..}],"rows":[[..]]}}} to a binder. */
    public static DataBinder parseBinder(DataFactory factory, JsonElement json) {
        DataBinder binder = factory.createDataBinder();
        JsonObject root = json.getAsJsonObject();
        if (root.has("LocalData") && root.get("LocalData").isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("LocalData").entrySet()) {
                String value = text(e.getValue());
                if (value != null) {
                    binder.putLocal(e.getKey(), value);
                }
            }
        }
        if (root.has("ResultSets") && root.get("ResultSets").isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("ResultSets").entrySet()) {
                JsonObject rsJson = e.getValue().getAsJsonObject();
                DataResultSet rs = factory.createDataResultSet();
                java.util.List<DataResultSet.Field> fields = new java.util.ArrayList<>();
                for (JsonElement f : rsJson.has("fields") ? rsJson.getAsJsonArray("fields") : new JsonArray()) {
                    fields.add(new DataResultSet.Field(f.isJsonObject() ? text(f.getAsJsonObject().get("name")) : text(f)));
                }
                rs.setFields(fields);
                for (JsonElement r : rsJson.has("rows") ? rsJson.getAsJsonArray("rows") : new JsonArray()) {
                    DataObject row = factory.createDataObject();
                    JsonArray values = r.getAsJsonArray();
                    for (int i = 0; i < fields.size(); i++) {
                        String value = i < values.size() ? text(values.get(i)) : null;
                        row.put(fields.get(i).getName(), value == null ? "" : value);
                    }
                    rs.addRow(row);
                }
                binder.addResultSet(e.getKey(), rs);
            }
        }
        return binder;
    }

    private static String text(JsonElement value) {
        if (value == null || value.isJsonNull()) {
            return null;
        }
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }
}
