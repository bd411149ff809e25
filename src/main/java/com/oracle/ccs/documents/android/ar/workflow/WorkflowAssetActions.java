/*
 * Chooses which workflow task to act on for an item and opens the matching dialog. The
 * item-and-task-id entry point uses the DataWorkflowTasks cache, fetching the task list from the
 * server first when the cache is empty. It then narrows to the item's tasks not in workflow status
 * and picks one of them, or asks the user to pick a role when several remain and no task id was
 * given. The task overload of showWorkflowActionDialog opens WorkflowActionDialog when the task
 * has actions, and otherwise shows an alert. isItemInActiveWorkflowStatus answers a separate
 * question from the same cache.
 */
package com.oracle.ccs.documents.android.ar.workflow;

import android.os.Handler;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.oracle.ccs.documents.android.session.ServerAccountManager;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.List;

import oracle.cloud.mobile.cec.sdk.management.ContentManagementClient;
import oracle.cloud.mobile.cec.sdk.management.model.workflow.WorkflowActionStatus;
import oracle.cloud.mobile.cec.sdk.management.model.workflow.WorkflowTask;

public class WorkflowAssetActions {

    /**
     * taskId may be null, in which case several matching tasks lead to the role chooser instead of
     * a lookup by id.
     */
    public static void showWorkflowActionDialog(final FragmentActivity activity, final String itemId, final String taskId) {
        DataWorkflowTasks.log("Show action dialog");
        ContentManagementClient restClient = ServerAccountManager.getLastAccessedAccount().getContentManagementClient();
        final DataWorkflowTasks dataTaskServer = DataWorkflowTasks.getInstance(restClient);
        if (dataTaskServer.isCacheEmpty()) {
            DataWorkflowTasks.log("NO workflow task found, make server request");
            // The task list is filtered only once the fetch has completed, so it runs against the
            // refreshed cache.
            dataTaskServer.getWorkflowTaskListCount(workflowTaskList -> {
                //Workflow tasks list completed. CHeck for the task and call dialog
                List<WorkflowTask> tasks = dataTaskServer.getWorkflowTasksNotInWorkflowStatus(itemId);
                processWorkflowTaskList(activity, tasks, taskId);
            }, error -> {
                DataWorkflowTasks.log("Error getting workflow tasks:" + error);
                // Passing a null task makes the overload below show the "action missing" alert.
                showWorkflowActionDialog(activity, null);
            });
        } else {
            List<WorkflowTask> tasks = dataTaskServer.getWorkflowTasksNotInWorkflowStatus(itemId);
            processWorkflowTaskList(activity, tasks, taskId);
        }
    }

    /**
     * Outcomes: a null list gives the alert; exactly one task is used even if taskId names
     * another; several tasks plus a taskId use the matching task, or the alert if none match;
     * several tasks without a taskId open the role chooser; an empty list gives the alert.
     */
    private static void processWorkflowTaskList(final FragmentActivity activity, List<WorkflowTask> workflowTasks, String taskId) {
        WorkflowTask taskToShow = null;
        boolean dialogShown = false;
        if (workflowTasks != null) {
            DataWorkflowTasks.log("Processing workflow task list: " + workflowTasks.size());
            if (workflowTasks.size() == 1) {
                //Found a single, so action this
                taskToShow = workflowTasks.get(0);
            } else {
                if (taskId != null) {
                    //Search for workflow task
                    for (WorkflowTask workflowTask : workflowTasks) {
                        // The loop does not stop at a match, so if ids repeat, the last matching
                        // task is used.
                        if (taskId.equals(workflowTask.getId())) {
                            taskToShow = workflowTask;
                        }
                    }
                } else if (workflowTasks.size() > 1) {
                    //Let user select the role
                    WorkflowChooseRoleDialog.createWorkflowDialog(workflowTasks, new WorkflowChooseRoleDialog.SelectedCallback() {
                        @Override
                        public void onSelected(final WorkflowTask workflowTask) {
                            //Delay displaying the action dialog to allow dismiss of role dialog
                            Handler handler = new Handler();
                            Runnable r = new Runnable() {
                                public void run() {
                                    showWorkflowActionDialog(activity, workflowTask);
                                }
                            };
                            // The action dialog opens 500 ms after the role is chosen, on the
                            // handler of the thread that created it.
                            handler.postDelayed(r, 500);
                        }
                    }).show(activity.getSupportFragmentManager(), "workflow_dialog_fragment");
                    // Marks the role chooser as shown so the fallback below does not also open the
                    // alert.
                    dialogShown = true;
                }
            }
        }
        if (!dialogShown) {
            showWorkflowActionDialog(activity, taskToShow);
        }
    }


    public static void showWorkflowActionDialog(FragmentActivity activity, WorkflowTask workflowTask) {
        DataWorkflowTasks.log("showWorkflowActionDialog");
        // Both a null task and a null or empty action list lead to the alert, since the action
        // dialog needs at least one action to offer.
        if ((workflowTask != null) && (workflowTask.getWorkflowActions() != null) && (workflowTask.getWorkflowActions().size() > 0)) {
            DataWorkflowTasks.log("..OK");
            WorkflowActionDialog.createWorkflowDialog(workflowTask).show(activity.getSupportFragmentManager(), "workflow_dialog_fragment");
        } else {
            DataWorkflowTasks.log("..NO ACTIONS");
            new AlertDialog.Builder(activity).setTitle(R.string.action_workflow_action).setMessage(R.string.action_workflow_action_missing).setPositiveButton(R.string.button_ok, null).show();
        }
    }

    /**
     * True only when the item has at least one task and none has action state None; for example
     * two tasks, one in state None, give false, and no tasks give false.
     */
    public static boolean isItemInActiveWorkflowStatus(String itemId) {
        //Is the Item in a workflow task?
        ContentManagementClient restClient = ServerAccountManager.getLastAccessedAccount().getContentManagementClient();
        //Get Workflow tasks for item
        List<WorkflowTask> taskList = DataWorkflowTasks.getInstance(restClient).getWorkflowTasksForItemId(itemId);
        boolean inWorkflow = (taskList != null && taskList.size() > 0);
        //Check all tasks
        if (inWorkflow) {
            for (WorkflowTask task : taskList) {
                if (task.getWorkflowActionStatus().getState() == WorkflowActionStatus.State.None) {
                    inWorkflow = false; //Workflow tasks not complete
                }
            }
        }
        return inWorkflow;

    }

}
