package oracle.cloud.mobile.cec.sdk.management.request;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import oracle.cloud.mobile.cec.sdk.management.ContentManagementClient;
import oracle.cloud.mobile.oce.sdk.ContentClient;
import oracle.cloud.mobile.oce.sdk.ContentErrorString;
import oracle.cloud.mobile.oce.sdk.ContentException;

import retrofit2.Call;

/**
 * Top level abstract managed request. A request is uniquely identified
 * by the 'request' url and any query parameters <br>
 * <p>
 * Contains information about the restful api i.e. GET, POST, QUERY_ARGS,
 * BODY, etc. Other common request data available to all requests such as headers
 */
public abstract class ManagementRequest {
    /**
     * False by default, so requests do not ask for a fresh server response.
     */
    private boolean forceRefresh = false;

    /**
     * Sets whether the request should force a server refresh
     * 
     * @param isForceRefresh True to force request fetch from server
     */
    public void forceRefresh(boolean isForceRefresh) {
        this.forceRefresh = isForceRefresh;
    }

    /**
     * @return control for force server refresh
     */
    protected String getCacheControl() {
        // "no-cache" asks for a server response instead of a cached one; null adds no cache
        // directive.
        return forceRefresh ? "no-cache" : null;
    }

    /**
     * @return gson
     */
    protected static Gson gson() {
        // Every request uses the SDK's shared Gson, so bodies and responses are handled the same
        // way as elsewhere in the SDK.
        return ContentClient.gson();
    }

    /**
     * @return standard 'unsupported version' exception
     */
    protected ContentException getVersionException() {
        // The message is the unsupported-version text followed by the concrete class name, with a
        // status of 0.
        return new ContentException(ContentException.REASON.invalidVersion, null, ContentErrorString.UNSUPPORTED_VERSION_REQUEST + getClass().getName(), null, 0);
    }

    /**
     * Only PUT request should override this and return true
     * 
     * @return true if a management token is required for this PUT request
     */
    public boolean requireTokenForPut() {
        // Returns true unless a subclass overrides it; none of the classes here do.
        return true;
    }

    /**
     * Gets the call to be executed
     * 
     * @param client the current content management client
     * @return call to be executed
     */
    public abstract Call<JsonElement> getCall(ContentManagementClient client);

    /**
     * Gets the call to be executed with no response. This is 
     * here to keep retrofit happy (can't deserialize empty response)
     * 
     * @param client the current content management client
     * @return call to be executed
     */
    public Call<Void> getCallNoResponse(ContentManagementClient client) {
        // Null by default; only requests whose response body is empty need to override this.
        return null;
    }
}
