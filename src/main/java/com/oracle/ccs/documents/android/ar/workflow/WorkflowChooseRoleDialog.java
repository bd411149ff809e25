/*
 * Lets the user choose one of several workflow tasks for the same item by their assigned roles,
 * then reports the choice through SelectedCallback. It reuses the workflow action layout, hiding
 * the comment field and progress bar. There is one radio button per task, labelled with its role,
 * and the first is checked in advance. The ids run from RADIO_BASE_ID, so doOk maps the checked id
 * back to a list index and calls the callback before dismissing.
 */
package com.oracle.ccs.documents.android.ar.workflow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.oracle.ccs.documents.android.BaseDialogFragment;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.Collections;
import java.util.List;

import oracle.cloud.mobile.cec.sdk.management.model.workflow.WorkflowTask;

/**
 * Lets the user choose which of several workflow tasks (roles) to act on.
 */
public final class WorkflowChooseRoleDialog extends BaseDialogFragment {

    /**
     * Same id scheme as WorkflowActionDialog: radio id minus this base is the task's index in
     * workflowTasks.
     */
    public static int RADIO_BASE_ID = 1000;

    private final List<WorkflowTask> workflowTasks;

    private TextView taskNameView;
    private TextView assignedToView;

    private RadioGroup radioGroup;

    int selected = 0;

    /**
     * Null only when built through the no-argument constructor; doOk calls it without a null
     * check.
     */
    private final SelectedCallback callback;

    public static WorkflowChooseRoleDialog createWorkflowDialog(List<WorkflowTask> tasks, final SelectedCallback callback) {
        return new WorkflowChooseRoleDialog(tasks, callback);
    }

    public WorkflowChooseRoleDialog(List<WorkflowTask> workflowTasks, final SelectedCallback callback) {
        this.workflowTasks = workflowTasks;
        this.callback = callback;
    }

    /**
     * For the framework, which re-creates the dialog (e.g. on rotation) without its tasks and
     * callback; onCreate then dismisses it.
     */
    public WorkflowChooseRoleDialog() {
        this(Collections.emptyList(), null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate carries on after this call, so the guards below must also hold for the empty
        // list the no-argument constructor supplies.
        if (callback == null) {
            dismissAllowingStateLoss();
        }
        // Every task here belongs to the same item, so the first task supplies the title, and
        // below, the workflow name.
        if (workflowTasks.size() > 0) {
            setTitle(workflowTasks.get(0).getItem().getName());
        }
        setPositiveButton("Ok");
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
        radioGroup = (RadioGroup) view.findViewById(R.id.workflow_action_radio_group);
        assignedToView = (TextView) view.findViewById(R.id.workflow_action_assigned_to_role);
        taskNameView = (TextView) view.findViewById(R.id.workflow_action_workflow_name);
        view.findViewById(R.id.workflow_comment).setVisibility(View.GONE);
        view.findViewById(R.id.progressBar).setVisibility(View.GONE);
        // The subtitle shows a fixed "multiple roles" text rather than a single role name.
        assignedToView.setText(getContext().getString(R.string.action_workflow_multiple_roles));
        if (workflowTasks.size() > 0) {
            taskNameView.setText(workflowTasks.get(0).getWorkflowName());
        }
        int radioButtonId = RADIO_BASE_ID;
        for (WorkflowTask workflowTask : workflowTasks) {
            RadioButton rdbtn = new RadioButton(getContext());
            // Pre-checking the first button means OK normally has a selection; only an empty task
            // list leaves none, which reaches the toast in doOk.
            if (radioButtonId == RADIO_BASE_ID) {
                rdbtn.setChecked(true);
            }
            // Post-increment: this button takes the current id, and the next one gets id plus one,
            // e.g. 1000, 1001, 1002.
            rdbtn.setId(radioButtonId++);
            rdbtn.setText(workflowTask.getAssignedToRoleName());
            radioGroup.addView(rdbtn);
        }
    }

    @Override
    public void doOk() {
        final int radioButtonPosition = radioGroup.getCheckedRadioButtonId();
        if (radioButtonPosition < RADIO_BASE_ID) {
            //NO SELECTED
            Toast.makeText(getContext(), R.string.action_workflow_no_action_selected, Toast.LENGTH_LONG).show();
            return;
        } else {
            WorkflowTask selected = workflowTasks.get(radioButtonPosition - RADIO_BASE_ID);
            // The callback runs before this dialog is dismissed; in WorkflowAssetActions it delays
            // the next dialog for that reason.
            callback.onSelected(selected);
        }
        this.dismissAllowingStateLoss();
    }


    /**
     * Receives the task the user picked; called at most once per OK press, from doOk.
     */
    public interface SelectedCallback {

        public void onSelected(WorkflowTask workflowTask);

    }

}
