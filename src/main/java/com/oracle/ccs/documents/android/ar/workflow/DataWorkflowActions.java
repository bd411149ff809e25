/*
 * Runs workflow actions (approve, reject, cancel) on content items and reports their progress.
 * performWorkflowAction records a status object by task id, adds it to the DataWorkflowTasks cache
 * and posts it on the main-thread bus. It then runs a bulk operation on an io thread. Each outcome
 * updates that same status object and posts it again: failure, error, or success followed by
 * re-reading the item's approval status. One shared instance is kept per management client and
 * replaced when a client with a different hash code is passed.
 */
package com.oracle.ccs.documents.android.ar.workflow;

import com.oracle.ccs.documents.android.async.BusProvider;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import oracle.cloud.mobile.cec.sdk.management.ContentManagementClient;
import oracle.cloud.mobile.cec.sdk.management.model.item.ApprovalStatus;
import oracle.cloud.mobile.cec.sdk.management.model.workflow.BulkItemOperationWorkflowAction;
import oracle.cloud.mobile.cec.sdk.management.model.workflow.BulkItemOperationWorkflowActionStart;
import oracle.cloud.mobile.cec.sdk.management.model.workflow.WorkflowActionOperation;
import oracle.cloud.mobile.cec.sdk.management.model.workflow.WorkflowActionStatus;
import oracle.cloud.mobile.cec.sdk.management.request.item.GetCaasItem;
import oracle.cloud.mobile.oce.sdk.ContentException;

/**
 * The class tracks data workflow actions by task id.
 */
public class DataWorkflowActions {
    /**
     * Replaced rather than cleared when the client changes, which also discards the tracked tasks.
     */
    private static DataWorkflowActions SINGLETON = null;

    private final ContentManagementClient managementClient;

    /**
     * Keyed by task id. Entries are added in startAction and removed only by clearCache; endAction
     * leaves them in place.
     */
    private Map<String,WorkflowActionStatus> activeTasks = new HashMap<>();

    private DataWorkflowActions(ContentManagementClient managementClient) {
        this.managementClient = managementClient;
    }

    /**
     * Clients are compared only by hashCode. A different hash builds a new instance with an empty
     * activeTasks map.
     */
    public static DataWorkflowActions getInstance(ContentManagementClient managementclient) {

        if (SINGLETON == null) {
            SINGLETON = new DataWorkflowActions(managementclient);
        } else if (SINGLETON.managementClient.hashCode() != managementclient.hashCode()) {
            // we've changed client between server accounts
            SINGLETON = new DataWorkflowActions(managementclient);
        }

        return SINGLETON;
    }

    /**
     * Generate an event to be consumed by the UI
     * @param actionStatus Update with the current status
     */
    public void postEventAction(WorkflowActionStatus actionStatus) {
        // add to the task status cache
        DataWorkflowTasks.getInstance(managementClient).updateWorkflowTaskStatus(actionStatus);

        // post to event bus
        EventWorkflowActionStatus event = new EventWorkflowActionStatus(actionStatus);
        // The cache is updated before posting, so subscribers that read DataWorkflowTasks see the
        // new status.
        BusProvider.mainThreadPoster().post(event);
    }


    public void startAction(WorkflowActionStatus actionStatus) {
        DataWorkflowTasks.log("startAction for itemId:"+actionStatus.getItemId()+": ACTION="+actionStatus.getSubmittedAction());
        activeTasks.put(actionStatus.getTaskId(), actionStatus);
    }

    public void endAction(WorkflowActionStatus actionStatus) {
        // Only logs; the task stays in activeTasks, so isItemInWorkflow still reports it.
        DataWorkflowTasks.log("endAction for itemId:"+actionStatus.getItemId());
    }

    /**
     * The argument is looked up as a task id key, the same key that startAction uses.
     */
    public boolean isItemInWorkflow(String actionId) {
        return activeTasks.get(actionId) != null;
    }

    public void clearCache() {
        activeTasks = new HashMap<>();
    }

    /**
     * Perform a workflow action (approved, rejected, cancel)
     * @param workflowActionOperation the action to perform
     */
    public void performWorkflowAction(final WorkflowActionOperation workflowActionOperation) {

        // create a cached action state
        final WorkflowActionStatus actionStatus = new WorkflowActionStatus();
        // The status starts with the item id, task id and submitted action value from the
        // operation.
        actionStatus.setSubmitAction(workflowActionOperation.getItemId(),
                workflowActionOperation.getTaskId(), workflowActionOperation.getActionValue());


        // The status is recorded and posted before any network work, so the UI can show the
        // submitted state immediately.
        startAction(actionStatus);

        // send status to the UI
        postEventAction(actionStatus);

        // Start performing workflow action
        BulkItemOperationWorkflowActionStart workflowActionAsync = new BulkItemOperationWorkflowActionStart(managementClient,workflowActionOperation);


        BulkItemOperationWorkflowAction workflowActionTask = new BulkItemOperationWorkflowAction(managementClient, workflowActionAsync);

        // Each emitted response is checked with isComplete; responses before completion are only
        // logged.
        Observable.create(workflowActionTask)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(workflowActionResponse -> {
                    DataWorkflowTasks.log("workflow action poll..." + workflowActionResponse.getProgress());
                    if(workflowActionResponse.isComplete()) {

                        DataWorkflowTasks.log("workflow action complete");
                        WorkflowActionOperation operationResult = workflowActionResponse.getWorkflowActionOperationResult();
                        if(operationResult != null) {

                            // A failed item takes precedence over a success item when both are
                            // present.
                            if(operationResult.getFailedItem() != null)
                                onWorkflowFailed(operationResult.getFailedItem(), actionStatus);
                            else if(operationResult.getSuccessItem() != null)
                                onWorkflowSuccess(operationResult.getSuccessItem(), actionStatus);
                                // TODO - find out if this ever happens
                            else {
                                DataWorkflowTasks.internalError("Unknown state?:" + workflowActionResponse.getMessage());
                                // Passes the response message so that onWorkflowException uses it
                                // instead of reading a null exception.
                                onWorkflowException(null, workflowActionResponse.getMessage(), actionStatus);
                            }
                        } else {
                            // Only logs here; the status is neither updated nor posted, though
                            // endAction still runs when the stream completes.
                            DataWorkflowTasks.internalError("UNEXPECTED STATE - WorkflowActionOperationResult is null???");
                        }
                    }
            }, throwable -> onWorkflowException((Exception)throwable, null, actionStatus),
                () -> {
                    DataWorkflowTasks.log(": completed!!");
                    endAction(actionStatus);
                });

    }

    /**
     * The operation's success does not say whether the item ended up approved or rejected, so the
     * item is fetched again and its approval status is read.
     */
    private void onWorkflowSuccess(WorkflowActionOperation.ItemResult item, WorkflowActionStatus actionStatus) {
        DataWorkflowTasks.log("SUCCESS:"+item.getMessage());

        GetCaasItem workflowActionAsync = new GetCaasItem(managementClient,actionStatus.getItemId());
        // request the item without links
        workflowActionAsync.linksNone();
        DataWorkflowTasks.log("fetch content item status:"+actionStatus.getItemId());
        Single.create(workflowActionAsync)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(getCaasItemResult -> {
                // inspect the status
                if(getCaasItemResult.getApprovalStatus() == ApprovalStatus.Approved) {
                    DataWorkflowTasks.log("Approved!");
                    actionStatus.setApproved();
                } else if(getCaasItemResult.getApprovalStatus() == ApprovalStatus.Rejected) {
                    DataWorkflowTasks.log("Rejected!");
                    actionStatus.setRejected();
                } else {
                    DataWorkflowTasks.log("status:" + getCaasItemResult.getApprovalStatus());
                    actionStatus.setSuccess();
                }

                postEventAction(actionStatus);
                endAction(actionStatus);
            }, throwable -> {
                DataWorkflowTasks.log("Failure getting content item!:"+throwable);
                // A failed item fetch is reported as an exception, even though the workflow action
                // itself succeeded.
                onWorkflowException((Exception)throwable, null, actionStatus);
            });
    }

    private void onWorkflowFailed(WorkflowActionOperation.ItemResult item, WorkflowActionStatus actionStatus) {
        DataWorkflowTasks.log("FAILED:"+item.getMessage());
        actionStatus.setFailure(item.getMessage());

        postEventAction(actionStatus);
        endAction(actionStatus);
    }

    private void onWorkflowException(Exception t, String msgInfo, WorkflowActionStatus actionStatus) {
        // The message is chosen in this order: the explicit msgInfo, then a ContentException's
        // content error detail, then its verbose message, and finally the exception's own message.
        String message;
        if(msgInfo != null)
            message = msgInfo;
        else {
            if (t instanceof ContentException) {
                ContentException contentException = (ContentException) t;
                if (contentException.getContentError() != null) {
                    message = contentException.getContentError().getDetail();
                } else
                    message = contentException.getVerboseErrorMessage();
            } else {
                message = t.getMessage();
                DataWorkflowTasks.log("exception:" + t);
            }
        }
        DataWorkflowTasks.log(": FAILED request:"+message);

        // t is null when the message came from the response rather than from a thrown error.
        actionStatus.setException(t, message);

        postEventAction(actionStatus);
        endAction(actionStatus);
    }
}
