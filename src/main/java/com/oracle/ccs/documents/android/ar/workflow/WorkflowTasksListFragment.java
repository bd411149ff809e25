/*
 * Lists the user's workflow tasks on top of ApprovalsListFragment, using WorkFlowTasksListManager
 * and WorkflowTasksListAdapter. Tapping a row opens a revision preview of the task's item. The
 * more button and menu items open the action dialog through WorkflowAssetActions. A bus subscriber
 * registered in onCreate stores total-count events in CloudDocumentsApplication when the count
 * changes. It also copies action status events onto the matching task in the list. The count is
 * read in onCreate and written back in onDestroy.
 */
package com.oracle.ccs.documents.android.ar.workflow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.oracle.ccs.documents.android.AbstractRecyclerViewActionModeHandler;
import com.oracle.ccs.documents.android.application.DocsIntentGenerator;
import com.oracle.ccs.documents.android.ar.approvals.ApprovalsListFragment;
import com.oracle.ccs.documents.android.ui.lists.AbstractDataManager;
import com.oracle.ccs.documents.android.ui.lists.AbstractRecyclerViewAdapter;
import com.oracle.ccs.documents.android.ui.lists.IActionButtonClickListener;
import com.oracle.webcenter.cloud.documents.android.R;
import com.squareup.otto.Subscribe;

import oracle.cloud.mobile.cec.sdk.management.model.workflow.WorkflowCaasItem;
import oracle.cloud.mobile.cec.sdk.management.model.workflow.WorkflowTask;
import oracle.webcenter.cloud.documents.android.CloudDocumentsApplication;

public class WorkflowTasksListFragment extends ApprovalsListFragment {

   /**
    * dbWorkflowTasksCount is the last count written to the application store, and
    * newWorkflowTasksCount is the latest count seen; both stay -1 until onCreate loads the stored
    * value.
    */
   int dbWorkflowTasksCount = -1;
   int newWorkflowTasksCount = -1;
   
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starting both from the stored value means an event only triggers a write when its count
        // differs.
        dbWorkflowTasksCount = newWorkflowTasksCount = CloudDocumentsApplication.getWorkflowTasksCount();
        scopedBus.register(new WorkflowTaskEventHandler());
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    
        // Running tasks are stopped before the latest count is saved, whether or not it changed.
        getDataManager().endAnyExecutingTasks();
        CloudDocumentsApplication.setWorkflowTasksCount(newWorkflowTasksCount);
    }


    @Override
    public AbstractDataManager onCreateListDataManager() {

        
        return new WorkFlowTasksListManager(getActivity());

    }

    @Override
    protected AbstractRecyclerViewAdapter onCreateItemListAdapter() {
        approvalsListAdapter =  new WorkflowTasksListAdapter(getActivity(), (WorkFlowTasksListManager)getDataManager(), this.clickListener);
        // A tile width is passed on only when it is positive; otherwise the adapter keeps its own.
        if (tileWidth > 0) {
            WorkflowTasksListAdapter adaptor = (WorkflowTasksListAdapter) approvalsListAdapter;
            adaptor.setTileWidth(tileWidth);
        }
        return approvalsListAdapter;

    }
    
    @Override
    protected void createMoreButtonClickListener() {
        moreButtonClickListener = new IActionButtonClickListener() {
            @Override
            public void onActionButtonClicked(final View v, final int position) {
                // Stores the row so onMenuItemClick later resolves the same entry.
                m_lastSelectedPosition = position;
                WorkflowTask selectedItem = (WorkflowTask)approvalsListAdapter.getItem(position);
                 // The action id is ignored by handleAction here, so -1 opens the same action
                 // dialog as a menu item would.
                 handleAction(-1, selectedItem);
            }
        };
    }
    
    @Override
    public boolean onMenuItemClick(MenuItem item) {
     
        Object selectedEntry = getListAdapter().getItem(m_lastSelectedPosition);
        return handleAction(item.getItemId(), selectedEntry);
    }

    @Override
    protected boolean handleAction(int action_id, Object selectedItem) {
        Boolean handled = true;
        // Anything other than a WorkflowTask, null included, is logged and reported as not
        // handled.
        if (selectedItem instanceof WorkflowTask) {
            WorkflowTask workflowTask = ((WorkflowTask)selectedItem);
            WorkflowAssetActions.showWorkflowActionDialog(getActivity(), workflowTask);
        } else {
            DataWorkflowTasks.log("Error handling action. Unexpected object type:" + selectedItem);
            handled = false;
        }
        return handled;
       }

    @Override
    public void onRowSingleClicked(int position) {
        
        Object selectedItem = getListAdapter().getItem(position);
        
        // Null rows are ignored; any other row is cast to WorkflowTask.
        if (selectedItem != null) {
            showTaskFromWorkflowTasksListing((WorkflowTask) selectedItem);
     
        }
    }

    private void showTaskFromWorkflowTasksListing(final WorkflowTask task) {
        WorkflowCaasItem item = task.getItem();
        String itemVersion = item.getVersion();
        String  itemVersionForWCC = itemVersion;
        // The item id, its version unchanged, and the task id go into the preview intent; the
        // fourth argument is null.
        Intent revisionPreviewIntent = DocsIntentGenerator.buildCAASRevisionPreviewIntent(getActivity(), item.getId(), itemVersionForWCC, null, task.getId());
        getActivity().startActivity(revisionPreviewIntent);
    }
    
    @Override
    protected void forceRefreshListActivity() {
        // Both the adapter's cached data and the manager's cache are cleared before the base
        // refresh, so the reload does not reuse old entries.
        if (approvalsListAdapter != null) {
            ((WorkflowTasksListAdapter)approvalsListAdapter).clearCachedData();
        }
        
        
        ((WorkFlowTasksListManager)listDataManager).clearCache();
        super.forceRefreshListActivity();
    }

    private final class WorkflowTaskEventHandler  {
        @Subscribe
        public void onTotalNumWorkflowTasksEventObtained(EventTotalNumWorkflowTasks event) {
            
              newWorkflowTasksCount = event.totalNumberOfWorkflowTasks;
            DataWorkflowTasks.log("EventToalNumWorkflowTasks=" + newWorkflowTasksCount);
            updateWorkflowTasksCountInDB();

            // Only a zero total changes the UI here: the empty text is set, the list is redrawn
            // and the refresh spinner stops.
            if (newWorkflowTasksCount == 0) {
                getListAdapter().setNoItemsString(R.string.ar_approvals_boilerplate_no_workflow_tasks);
                getListAdapter().notifyDataSetChanged();
                swipeRefreshLayout.setRefreshing(false);
            }
        }

        @Subscribe
        public void onWorkflowActionEvent(EventWorkflowActionStatus event) {
            // Status events update the row for the affected task in place rather than reloading
            // the list.
            refreshItemInList(event);
        }

    }
    
    private void updateWorkflowTasksCountInDB() {
        // Example: stored 3, event 5 writes 5 and records it; a second event with 5 writes
        // nothing.
        if (dbWorkflowTasksCount != newWorkflowTasksCount) {
            CloudDocumentsApplication.setWorkflowTasksCount(newWorkflowTasksCount);
            dbWorkflowTasksCount = newWorkflowTasksCount;
        }
    }
    
    private void refreshItemInList(EventWorkflowActionStatus event) {
     DataWorkflowTasks.log("refreshItemInList");
        WorkFlowTasksListManager dataManager = (WorkFlowTasksListManager)getDataManager();
        for (int listIndex = 0; listIndex <= dataManager.size() - 1; listIndex++) {
            WorkflowTask task = dataManager.get(listIndex);
            // Rows are matched on item id first, then on task id; other tasks for the same item
            // are only logged. The list is redrawn even when nothing matched.
            if (task.getItem().getId().equals(event.getStatus().getItemId())) {
                DataWorkflowTasks.log("REFRESH UI for item:" + event.getStatus().getItemId());
                if (task.getId().equals(event.getStatus().getTaskId())) {
                DataWorkflowTasks.log("REFRESH UI for item task matches:" + event.getStatus().getTaskId());
                    task.setWorkflowActionStatus(event.getStatus());
                } else {
                DataWorkflowTasks.log("task id doesn't match");
                }
            }
        }
        getListAdapter().notifyDataSetChanged();
    }
    
    
    @Override
    protected int getActionBarTitleResourceId() {
        return R.string.titlebar_ar_workflow_tasks;
    }

   
    @Override
    protected AbstractRecyclerViewActionModeHandler getActionModeCallback(Context context, int[] menuIds) {
        // No action-mode callback is provided for this list.
        return null;
    }

    @Override
    protected int[] getActionModeMenuIds() {
        return new int[] {
                R.menu.workflow_tasks_long_click_menu };
    }

    /**
     * Left empty, so no entries are added to the row context menu.
     */
    @Override
    protected void showRowContextMenu(PopupMenu menu, Menu itemMenu, int listIndex) {
       
      
    }

   
}
