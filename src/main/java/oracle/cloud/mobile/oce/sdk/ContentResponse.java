package oracle.cloud.mobile.oce.sdk;

import com.google.gson.JsonElement;

import java.io.Serializable;

import okhttp3.Headers;

import retrofit2.Response;

/**
 * One HTTP reply: its JSON body, or only its headers for a reply without body.
 */
public class ContentResponse implements Serializable {
    private final transient Response<?> response;
    private final transient Headers headers;
    private transient ContentException exception = null;

    public ContentResponse(Response<?> response) {
        this.response = response;
        this.headers = response.headers();
    }

    /**
     * A successful reply whose body was not read.
     */
    public ContentResponse(Headers headers) {
        this.response = null;
        this.headers = headers;
    }

    public boolean isSuccess() {
        return response == null || response.isSuccessful();
    }

    public JsonElement getAsJson() {
        if (response != null && response.body() instanceof JsonElement) {
            return (JsonElement) response.body();
        }
        return null;
    }

    public Headers getHeaders() {
        return headers;
    }

    /**
     * @return the error of an unsuccessful reply (the error body is read once), null on success
     */
    public synchronized ContentException getException() {
        if (exception == null && !isSuccess()) {
            exception = new ContentException(ContentException.REASON.responseError, null,
                    "HTTP " + response.code() + " " + response.message() + " for " + response.raw().request().url(),
                    response, response.code());
        }
        return exception;
    }
}
