/*
 * Holds the status of a bulk item job as Gson reads it from the server's reply, and answers the
 * ObservableStatus checks for completion, failure and the error text from those fields. The work
 * result, when present, comes back as a WorkflowActionOperation listing the items handled and the
 * items that failed.
 */
package oracle.cloud.mobile.cec.sdk.management.model.item;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import oracle.cloud.mobile.cec.sdk.management.model.workflow.WorkflowActionOperation;
import oracle.cloud.mobile.cec.sdk.management.request.ObservableStatus;
import oracle.cloud.mobile.oce.sdk.ContentError;

/**
 * Status of a bulk item job:
 * {"id":"J1","progress":"processing|succeeded|failed","completed":false,"completedPercentage":50,
 *  "message":"...","error":{"detail":"..."},"result":{"items":[{"id","message"}],"failedItems":[...]}}.
 */
public class BulkItemOperationsStatus implements ObservableStatus {
    /**
     * Compared ignoring case, so "failed" and "FAILED" both count as failure.
     */
    static final String PROGRESS_FAILED = "failed";

    @Expose @SerializedName("id") private String id;
    @Expose @SerializedName("progress") private String progress;
    @Expose @SerializedName("completed") private Boolean completed;
    @Expose @SerializedName("completedPercentage") private Integer completedPercentage;
    @Expose @SerializedName("message") private String message;
    @Expose @SerializedName("error") private ContentError error;
    @Expose @SerializedName("result") private WorkflowActionOperation result;

    public String getId() {
        return id;
    }

    @Override
    public boolean isComplete() {
        // A missing completed flag reads as false, so a reply without it counts as still running.
        return Boolean.TRUE.equals(completed);
    }

    @Override
    public boolean isFailure() {
        // Failure is judged from the progress text alone; completed is not looked at, so a job can
        // report both complete and failed.
        return PROGRESS_FAILED.equalsIgnoreCase(progress);
    }

    @Override
    public String getErrorMessage() {
        // Prefers the error's detail; without an error or a detail it falls back to message, which
        // may itself be null.
        if (error != null && error.getDetail() != null) {
            return error.getDetail();
        }
        return message;
    }

    public String getProgress() {
        return progress;
    }

    public Integer getCompletedPercentage() {
        return completedPercentage;
    }

    public String getMessage() {
        return message;
    }

    public WorkflowActionOperation getWorkflowActionOperationResult() {
        return result;
    }
}
