/*
 * Adapts the approvals list behaviour to WorkflowTask rows. Grid rows use
 * WorkflowTasksViewHolderGrid, and each is bound to its task, its selection state, the refresh
 * flag and one thumbnail downloader shared by all rows. The empty-list text depends on whether the
 * data manager has finished running its task. showWorkflowPopup hands a task to
 * WorkflowAssetActions to open its action dialog.
 */
package com.oracle.ccs.documents.android.ar.workflow;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.oracle.ccs.documents.android.ar.approvals.ApprovalsListAdapter;
import com.oracle.ccs.documents.android.ar.approvals.ApprovalsThumbnailDownloader;
import com.oracle.ccs.documents.android.ui.lists.AbstractViewHolderRecyclerView;
import com.oracle.webcenter.cloud.documents.android.R;

import oracle.cloud.mobile.cec.sdk.management.model.workflow.WorkflowTask;

public class WorkflowTasksListAdapter extends ApprovalsListAdapter {

   
    private final FragmentActivity fragmentActivity;
    /**
     * One downloader per adapter, created in the constructor and passed to every bound row.
     */
    private final ApprovalsThumbnailDownloader thumbnailDownloader;

    public WorkflowTasksListAdapter(FragmentActivity activity, WorkFlowTasksListManager dataManager, AbstractViewHolderRecyclerView.ClickListener listener) {
        super(activity, dataManager, listener);
        this.setNoItemsImage(R.drawable.boilerplate_workflows);
        fragmentActivity = activity;
        thumbnailDownloader = new ApprovalsThumbnailDownloader(fragmentActivity);

    }
    
    @Override
    public String getNoItemsString() {
        // Before the data manager has run its task, the empty list reads "getting workflow tasks";
        // afterwards it reads "no workflow tasks".
        if (((WorkFlowTasksListManager)getRecyclerViewDataManager()).hasRunTask()) {
            return context.getString(R.string.ar_approvals_boilerplate_no_workflow_tasks);
        } else {
            return context.getString(R.string.ar_approvals_boilerplate_getting_workflow_tasks);
        }
    }
    
    @Override
    protected RecyclerView.ViewHolder getGridItemViewHolder(final ViewGroup parent) {
        final View v = LayoutInflater.from(parent.getContext()).inflate(getGridLayoutResourceId(), parent, false);
        return new WorkflowTasksViewHolderGrid(v, true, viewHolderClickListener, contentItemHandler, tileWidth);
    }

    @Override
    public void populateViewHolder(RecyclerView.ViewHolder holder, int listIndex, int viewType) {
        // Every list item is cast to WorkflowTask, so the data manager must hold only tasks.
        final WorkflowTask item = (WorkflowTask) getItem(listIndex);
        ((WorkflowTasksViewHolderGrid) holder).setAsset(this, thumbnailDownloader, item, super.isSelected(listIndex), super.manualRefresh);
    }

    public void showWorkflowPopup(WorkflowTask selectedItem) {
        WorkflowAssetActions.showWorkflowActionDialog(fragmentActivity,  selectedItem);
    }

   
}
