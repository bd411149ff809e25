/*
 * Holds one snapshot of an asynchronous server job: its id, status text, completion percentage,
 * status code, message, message key and action. Every field is set once by the constructor and
 * then only read through getters. To show later progress, a caller must build a new instance.
 */
package oracle.webcenter.sync.data;

/**
 * This class represents an instance of an UCM AsyncJob.
 *
 */
public class JobInfo extends SyncDTO {
    private static final long serialVersionUID = 1L;

    private String jobId;
    private String status;
    private int percentage;
    private int statusCode;
    private String message;
    private String messageKey;
    private String action;

    /**
     * Constructs a new instance with the specified data.
     */
    public JobInfo(final String jobId, final String status, final int percentage, final int statusCode,
                   final String message, final String messageKey, final String action) {
        this.jobId = jobId;
        this.status = status;
        this.percentage = percentage;
        this.statusCode = statusCode;
        this.message = message;
        this.messageKey = messageKey;
        this.action = action;
    }

    /**
     * Returns the job identifier given to the constructor, under the name getId.
     */
    public String getId() {
        return jobId;
    }

    public String getStatus() {
        return status;
    }

    public final int getPercentage() {
        return percentage;
    }

    public final int getStatusCode() {
        return statusCode;
    }

    public final String getMessage() {
        return message;
    }

    public final String getMessageKey() {
        return messageKey;
    }

    public final String getAction() {
        return action;
    }

}
