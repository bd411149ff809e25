/*
 * Shows one workflow task's workflow name and assigned role, with a comment field and a radio
 * button for each of the task's actions, and submits the chosen action. Each radio id is
 * RADIO_BASE_ID plus the action's index in the task's action list, so doOk can turn the checked id
 * back into that action. doOk then passes the action name and the optional comment to
 * DataWorkflowActions, using the last accessed account's client, and closes the dialog. The task
 * comes in through the constructor and must be set before onCreate, which reads it for the title.
 */
package com.oracle.ccs.documents.android.ar.workflow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.oracle.ccs.documents.android.BaseDialogFragment;
import com.oracle.ccs.documents.android.session.ServerAccountManager;
import com.oracle.webcenter.cloud.documents.android.R;

import oracle.cloud.mobile.cec.sdk.management.ContentManagementClient;
import oracle.cloud.mobile.cec.sdk.management.model.workflow.WorkflowAction;
import oracle.cloud.mobile.cec.sdk.management.model.workflow.WorkflowActionOperation;
import oracle.cloud.mobile.cec.sdk.management.model.workflow.WorkflowTask;

/**
 * Dialog letting the user pick and submit an action for a workflow task.
 */
public final class WorkflowActionDialog extends BaseDialogFragment {

    /**
     * Offset added to each action's list index to form its radio id, and subtracted again in doOk:
     * the first action gets id 1000, the third 1002.
     */
    public static int RADIO_BASE_ID = 1000;

    /**
     * Task whose actions are offered; read in onCreate, onViewCreated and doOk, so it must not be
     * null.
     */
    private final WorkflowTask workflowTask;

    private TextView taskNameView;
    private TextView assignedToView;

    private ProgressBar progressBar = null;
    private RadioGroup radioGroup;

    private EditText workflowComment;

    private Spinner roleSpinner;

    int selected = 0;

    public static WorkflowActionDialog createWorkflowDialog(WorkflowTask workflowTask) {
        return new WorkflowActionDialog(workflowTask);
    }

    public WorkflowActionDialog(WorkflowTask workflowTask) {
        this.workflowTask = workflowTask;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is the name of the content item under review, not the workflow name, which
        // goes in taskNameView below.
        setTitle(workflowTask.getItem().getName());
        setPositiveButton(R.string.button_submit);
        setNegativeButton(R.string.button_cancel);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.workflow_action_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        workflowComment = (EditText) view.findViewById(R.id.workflow_comment);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        radioGroup = (RadioGroup) view.findViewById(R.id.workflow_action_radio_group);

        assignedToView = (TextView) view.findViewById(R.id.workflow_action_assigned_to_role);
        taskNameView = (TextView) view.findViewById(R.id.workflow_action_workflow_name);

        // The role name is filled into a formatted string resource rather than shown bare.
        assignedToView.setText(getContext().getString(R.string.ar_workflow_assigned_to_role, workflowTask.getAssignedToRoleName()));
        taskNameView.setText(workflowTask.getWorkflowName());

        // Each time the view is built, the progress bar starts hidden and the comment field
        // visible.
        progressBar.setVisibility(View.GONE);
        workflowComment.setVisibility(View.VISIBLE);

        // Buttons are added in the order getWorkflowActions returns them, which keeps checked id
        // minus RADIO_BASE_ID equal to the list index; no button is pre-checked.
        int radioButtonId = RADIO_BASE_ID;
        for (WorkflowAction workflowAction :workflowTask.getWorkflowActions()) {
            RadioButton rdbtn = new RadioButton(getContext());
            rdbtn.setId(radioButtonId);
            rdbtn.setText(workflowAction.getName());
            radioGroup.addView(rdbtn);
            radioButtonId++;
        }
    }

    @Override
    public void doOk() {
        ContentManagementClient restClient = ServerAccountManager.getLastAccessedAccount().getContentManagementClient();
        // RadioGroup reports -1 when nothing is checked, which is below RADIO_BASE_ID, so the
        // toast is shown and the dialog stays open.
        final int radioButtonPosition = radioGroup.getCheckedRadioButtonId();
        if( radioButtonPosition < RADIO_BASE_ID) {
            Toast.makeText(getContext(), R.string.action_workflow_no_action_selected, Toast.LENGTH_LONG).show();
            return;
        }
        // Example: checked id 1001 gives index 1, the task's second action.
        WorkflowAction workflowAction =  workflowTask.getWorkflowActions().get(radioButtonPosition - RADIO_BASE_ID);
        String workflowActionName = workflowAction.getName();

        String comment = workflowComment.getText().toString();
        // A blank or whitespace-only comment is sent as null; any other text is sent as typed,
        // untrimmed.
        String commentText = (comment.trim().isEmpty()) ?  null : comment;

        WorkflowActionOperation workflowActionOperation = new WorkflowActionOperation(workflowTask, workflowActionName, commentText);
        // The dialog closes as soon as this call returns; no outcome of the action is checked
        // here.
        DataWorkflowActions.getInstance(restClient).performWorkflowAction(workflowActionOperation);

        this.dismiss();
    }

}
