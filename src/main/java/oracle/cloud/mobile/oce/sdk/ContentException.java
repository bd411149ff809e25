package oracle.cloud.mobile.oce.sdk;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * SDK error. A failed server reply keeps its HTTP status and, when the body is a JSON error
 * object, the parsed {@link ContentError}.
 */
public class ContentException extends RuntimeException {
    public enum REASON {
        invalidRequest,
        responseError,
        generalError,
        invalidVersion
    }

    private final REASON reason;
    private final int responseCode;
    private ContentError contentError = null;
    private String errorBody = null;

    public ContentException(REASON reason, String message) {
        this(reason, null, message, null, 0);
    }

    public ContentException(REASON reason, String message, Throwable cause) {
        this(reason, cause, message, null, 0);
    }

    public ContentException(REASON reason, Throwable cause, String message, Response<?> response, int responseCode) {
        super(message, cause);
        this.reason = reason;
        this.responseCode = responseCode;
        ResponseBody body = (response != null) ? response.errorBody() : null;
        if (body != null) {
            try {
                errorBody = body.string();
                ContentError error = ContentClient.gson().fromJson(errorBody, ContentError.class);
                if (error != null && (error.getDetail() != null || error.getTitle() != null)) {
                    contentError = error;
                }
            } catch (Exception ex) {
                // not a JSON error object: only the raw body is kept
            }
        }
    }

    public REASON getReason() {
        return reason;
    }

    public int getResponseCode() {
        return responseCode;
    }

    /**
     * @return the server's error object, or null when the reply carried none
     */
    public ContentError getContentError() {
        return contentError;
    }

    /**
     * @return the server's detail text if there is one, else the message
     */
    public String getDetail() {
        if (contentError != null && contentError.getDetail() != null) {
            return contentError.getDetail();
        }
        return getMessage();
    }

    /**
     * @return reason, message, HTTP status, server error and cause in one line
     */
    public String getVerboseErrorMessage() {
        StringBuilder sb = new StringBuilder();
        sb.append(reason).append(": ").append(getMessage());
        if (responseCode != 0) {
            sb.append(" (HTTP ").append(responseCode).append(')');
        }
        if (contentError != null) {
            sb.append(" - ").append(contentError.getTitle()).append(": ").append(contentError.getDetail());
        } else if (errorBody != null && !errorBody.isEmpty()) {
            sb.append(" - ").append(errorBody);
        }
        if (getCause() != null) {
            sb.append(" cause: ").append(getCause());
        }
        return sb.toString();
    }
}
