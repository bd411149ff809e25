/*
 * Tracks the in-memory progress of one workflow action. setSubmitAction records the item, task and
 * action sent and moves the state to ActionInProcess. Later calls move it to an approved,
 * rejected, success, failure or exception outcome, and each sets only the fields it names.
 */
package oracle.cloud.mobile.cec.sdk.management.model.workflow;

/**
 * @hide locally kept workflow action state and status within current run session
 */
public class WorkflowActionStatus {
    public enum State {
        None,
        ActionInProcess,
        ActionCompleteSuccess,
        ActionCompleteFailed,
        ActionAssetApproved,
        ActionAssetRejected,
        ActionException,
        ActionEndOfList
    }

    private State state;

    private String itemId;
    private String taskId;

    private String submittedAction;
    private String actionErrorMessage;

    private Exception exception;

    /**
     * itemId and taskId start null, while the action and error text start empty.
     */
    public WorkflowActionStatus() {
        state = State.None;
        submittedAction = "";
        actionErrorMessage = "";
        exception = null;
    }

    public State getState() {
        return state;
    }

    public String getSubmittedAction() {
        return submittedAction;
    }

    public String getItemId() {
        return itemId;
    }

    public String getActionErrorMessage() {
        return actionErrorMessage;
    }

    public String getTaskId() {
        return taskId;
    }

    public Exception getException() {
        return exception;
    }

    /**
     * Leaves any earlier error message and exception in place.
     */
    public void setSubmitAction(String itemId, String taskId, String submittedAction) {
        state = State.ActionInProcess;
        this.itemId = itemId;
        this.taskId = taskId;
        this.submittedAction = submittedAction;
    }

    public void setRejected() {
        state = State.ActionAssetRejected;
    }

    public void setApproved() {
        state = State.ActionAssetApproved;
    }

    /**
     * Clears the error message but keeps any stored exception.
     */
    public void setSuccess() {
        state = State.ActionCompleteSuccess;
        actionErrorMessage = "";
    }

    public void setFailure(String message) {
        state = State.ActionCompleteFailed;
        actionErrorMessage = message;
    }

    public void setException(Exception exception, String message) {
        state = State.ActionException;
        this.exception = exception;
        actionErrorMessage = message;
    }

    /**
     * Resets only the state to None; ids, action, message and exception keep their last values.
     */
    public void clearState() {
        state = State.None;
    }
}
