/*
 * Feeds workflow tasks into the paged-list handling of AbstractARDataManager. getData hands each
 * page request to the per-client DataWorkflowTasks instance and routes its callbacks to
 * onGetDataSuccess and onGetDataError. Both callbacks set hasRunTask before passing the result on.
 * Results go up with hasMore false, so the base class sees no further pages. clearCache empties
 * both the task and the action caches.
 */
package com.oracle.ccs.documents.android.ar.workflow;

import android.content.Context;

import com.oracle.ccs.documents.android.ar.AbstractARDataManager;
import com.oracle.ccs.documents.android.async.ScopedBus;
import com.oracle.webcenter.cloud.documents.android.R;

import oracle.cloud.mobile.cec.sdk.management.model.common.PaginatedListResponse;
import oracle.cloud.mobile.cec.sdk.management.model.workflow.WorkflowTask;

public class WorkFlowTasksListManager extends AbstractARDataManager<WorkflowTask> {

  private boolean hasRunTask = false;
  private ScopedBus scopedBus = new ScopedBus();


  private final DataWorkflowTasks dataWorkflowTasks;
  private final DataWorkflowActions dataWorkflowActions;

  protected WorkFlowTasksListManager(Context context) {
    super(context, 100, 2 * 60 * 1000); // TTL

    dataWorkflowTasks = DataWorkflowTasks.getInstance(managementClient);
    dataWorkflowActions = DataWorkflowActions.getInstance(managementClient);
    dataWorkflowActions.clearCache(); // clear on entry
  }


  public boolean hasRunTask() {
    return hasRunTask;
  }

  @Override
  public void refresh(boolean clearCache) {
    super.refresh(clearCache);
  }

  @Override
  protected void getData(int offset, int limit) {
    // taskInProgress holds the disposable returned for this call; for a queued call it is the
    // request the call waits on.
    taskInProgress = dataWorkflowTasks.getWorkflowTaskList(offset, limit, this::onGetDataSuccess, this::onGetDataError);
  }

  @Override
  protected void onGetDataSuccess(PaginatedListResponse<WorkflowTask> result) {
    hasRunTask = true;
    // never report further pages
    if (result.hasMore()) {
      result.setHasMore(false);
    }
    super.onGetDataSuccess(result);
  }

  @Override
  protected void onGetDataError(Throwable throwable) {
    hasRunTask = true;
    super.onGetDataError(throwable);
  }

  public void clearCache() {
    dataWorkflowTasks.clearCache();
    dataWorkflowActions.clearCache();
  }

  @Override
  protected int getBoilerplateResId() {
    return R.string.ar_workflow_boilerplate_error;
  }

}
