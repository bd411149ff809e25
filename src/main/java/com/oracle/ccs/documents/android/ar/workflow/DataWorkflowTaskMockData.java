/*
 * Builds synthetic workflow tasks from the content items of one named repository and serves them
 * as paged task lists. getWorkflowTaskList is the entry point. On first use it fills the shared
 * action list, looks the repository up by name, stores its id and calls createItems. createItems
 * turns each fetched item into a task with its own workflow and item reference, then hands the
 * requested page to callSuccess. While the task list is non-empty, later calls answer from memory
 * after a one-second timer, and clearCache empties both lists so the next call goes back to the
 * server.
 */
package com.oracle.ccs.documents.android.ar.workflow;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableObserver;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import oracle.cloud.mobile.cec.sdk.management.ContentManagementClient;
import oracle.cloud.mobile.cec.sdk.management.model.item.CaasItem;
import oracle.cloud.mobile.cec.sdk.management.model.repository.ContentRepository;
import oracle.cloud.mobile.cec.sdk.management.model.workflow.Workflow;
import oracle.cloud.mobile.cec.sdk.management.model.workflow.WorkflowAction;
import oracle.cloud.mobile.cec.sdk.management.model.workflow.WorkflowCaasItem;
import oracle.cloud.mobile.cec.sdk.management.model.workflow.WorkflowTask;
import oracle.cloud.mobile.cec.sdk.management.model.workflow.WorkflowTaskList;
import oracle.cloud.mobile.cec.sdk.management.request.GetObjectByName;
import oracle.cloud.mobile.cec.sdk.management.request.item.GetContentItemsBySearch;
import oracle.cloud.mobile.cec.sdk.management.request.repository.GetContentRepositoryList;
import oracle.cloud.mobile.oce.sdk.model.date.ContentDate;

public class DataWorkflowTaskMockData {
  /**
   * The repository is found by this exact name, and the name also appears in the error logs.
   */
  final static String REPO_NAME = "Mobile SDK City Test";
  /**
   * getWorkflowTaskList turns each name into a "System" action, and every mock task carries the
   * whole set.
   */
  final static String[] WORKFLOW_ACTIONS = {"Approve", "Reject", "A longer name", "AQUIRE", "MoreInfo"};

  /**
   * getWorkflowTaskList sets this from the repository lookup before it calls createItems, which
   * searches with it.
   */
  private String repoId;
  /**
   * While this holds tasks, getWorkflowTaskList answers from it instead of fetching.
   */
  private List<WorkflowTask> workflowTasks = new ArrayList<>();
  /**
   * The same list instance is attached to every task, so tasks share their actions.
   */
  private List<WorkflowAction> workflowActions = new ArrayList<>();
  /**
   * Set by createItems so getWorkflowTaskList can add the item search to the composite it
   * returned.
   */
  private Disposable itemsDisposable;

  private final ContentManagementClient managementClient;

  public DataWorkflowTaskMockData(ContentManagementClient managementClient) {
    this.managementClient = managementClient;
  }

  /**
   * Needs repoId to be set first. Asks for at most 100 items, turns each item into one task
   * in a fresh workflowTasks list, then delivers the requested page on the main thread.
   */
  public void createItems(
      final int offset, final int limit, final DataWorkflowTasks.TaskListCallbackSuccess callbackSuccess,
      final DataWorkflowTasks.TaskListCallbackError callbackError) {

    DataWorkflowTasks.log("fetch items from repo");
    GetContentItemsBySearch getContentItemsBySearch = new GetContentItemsBySearch(managementClient);
    getContentItemsBySearch.repository(repoId);
    int size = 100;
    getContentItemsBySearch.limit(size);

    itemsDisposable = Single.create(getContentItemsBySearch)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(workflowResponseList -> {
          DataWorkflowTasks.log("Got items in repo:" + workflowResponseList.getListCount());
          // The list is replaced rather than appended to, so a repeated fetch does not double the
          // tasks.
          workflowTasks = new ArrayList<>();
          if (workflowResponseList.getListCount() > 0) {
            for (CaasItem item : workflowResponseList.getItems()) {

              WorkflowTask workflowTask = new WorkflowTask();
              // Every task and every workflow gets the id "100"; tasks differ only by name and
              // item.
              workflowTask.setId("100");
              workflowTask.setName("Task_" + item.getName());
              workflowTask.setItemAccessible(true);

              workflowTask.setWorkflowActions(workflowActions);
              workflowTask.setDueDate(new ContentDate("2020-09-30T02:21:47.260Z", "UTC", null));

              Workflow workflow = new Workflow();
              workflow.setIsEnabled(true);
              workflow.setId("100");
              workflow.setName("Workflow_" + item.getName());
              workflowTask.setWorkflow(workflow);

              WorkflowCaasItem workflowCaasItem = new WorkflowCaasItem();
              workflowCaasItem.setId(item.getId());
              workflowCaasItem.setName(item.getName());
              workflowCaasItem.setType(item.getType());
              workflowCaasItem.setIsMaster(true);
              workflowCaasItem.setVersion(item.getVersion());

              workflowTask.setItem(workflowCaasItem);

              workflowTasks.add(workflowTask);
            }
          }

          // Runs on the main thread once the list is built, including when the repository has no
          // items.
          callSuccess(offset, limit, callbackSuccess);
        }, throwable -> {
          DataWorkflowTasks.log("Error getting items in repo:" + REPO_NAME + "=" + throwable);
          callbackError.onError(throwable);
        });
  }

  /**
   * Pages the in-memory list. The full list goes back unchanged when it is empty, when offset and
   * limit are both 0, or when offset is 0 and limit covers the list; an offset past the end gets a
   * bare empty list. Otherwise it slices from offset to offset + limit, capped at the size.
   * Example: 10 tasks, offset 4, limit 3 gives tasks 4 to 6, count 3, hasMore true; offset 8,
   * limit 5 caps at 10, giving 2 tasks and hasMore false.
   */
  public void callSuccess(final int offset, final int limit, DataWorkflowTasks.TaskListCallbackSuccess callbackSuccess) {
    DataWorkflowTasks.log("SUCCESS!");

    int size = workflowTasks.size();
    WorkflowTaskList response = new WorkflowTaskList();
    response.setTotalResults(size);
    response.setCount(size);

    response.setHasMore(false);
    response.setList(workflowTasks);
    response.setOffset(offset);
    response.setLimit(limit);

    // return if no results
    if (size == 0) {
      callbackSuccess.onSuccess(response);
      return;
    }

    // return if offset out of range
    if (offset > size - 1) {
      WorkflowTaskList empty = new WorkflowTaskList();
      empty.setTotalResults(0);
      empty.setCount(0);
      empty.setHasMore(false);
      callbackSuccess.onSuccess(empty);
      return;
    }

    int toIndex;

    // A limit of 0 means no upper bound, so with offset 3 the slice runs from 3 to the end.
    if (limit == 0) {
      if (offset == 0) {
        callbackSuccess.onSuccess(response); // all
        return;
      }
      toIndex = size;
    } else {
      if ((offset == 0) && (limit >= size)) {
        callbackSuccess.onSuccess(response); // all
        return;
      }

      toIndex = offset + limit;
      if (toIndex > size) {
        toIndex = size;
      }
    }

    WorkflowTaskList workflowTasksCount = new WorkflowTaskList();

    List<WorkflowTask> workflowTaskList = response.getItems().subList(offset, toIndex);

    workflowTasksCount.setList(workflowTaskList);
    // The total stays the full list size while count is only the slice size.
    workflowTasksCount.setTotalResults(response.getTotalResultCount());
    workflowTasksCount.setOffset(offset);
    workflowTasksCount.setLimit(limit);
    workflowTasksCount.setCount(workflowTaskList.size());


    boolean hasMore = false;
    if (toIndex < size) {
      hasMore = true;
    }
    workflowTasksCount.setHasMore(hasMore);

    callbackSuccess.onSuccess(workflowTasksCount);
  }

  /**
   * The next getWorkflowTaskList finds both lists empty, so it rebuilds the actions and fetches
   * the repository again.
   */
  public void clearCache() {
    workflowTasks = new ArrayList<>();
    workflowActions = new ArrayList<>();
  }

  /**
   * Returns a CompositeDisposable for a server fetch; createItems' subscription is added to it
   * once the repository arrives, so disposing it stops both steps. All callbacks run on the main
   * thread.
   */
  public Disposable getWorkflowTaskList(
      final int offset, final int limit, final DataWorkflowTasks.TaskListCallbackSuccess callbackSuccess,
      final DataWorkflowTasks.TaskListCallbackError callbackError) {

    DataWorkflowTasks.log("MOCK WORKFLOW TASK LIST");

    if (workflowTasks.size() > 0) {
      DataWorkflowTasks.log("already have list in memory");


      // The cached answer is delayed by one second; this subscription is not kept, and this path
      // returns null.
      Completable.timer(1, TimeUnit.SECONDS)
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
              DataWorkflowTasks.log("onSubscribe");

            }

            @Override
            public void onComplete() {
              DataWorkflowTasks.log("onComplete");
              callSuccess(offset, limit, callbackSuccess);
            }

            @Override
            public void onError(Throwable e) {
              callbackError.onError(e);
            }
          });

      return null;
    }

    DataWorkflowTasks.log("fetch list from server");
    // The actions are filled only when empty, so a later server fetch does not add them twice.
    if (workflowActions.isEmpty()) {
      for (String actionName : WORKFLOW_ACTIONS) {
        WorkflowAction workflowAction = new WorkflowAction();
        workflowAction.setName(actionName);
        workflowAction.setType("System");
        workflowActions.add(workflowAction);
      }
    }

    DataWorkflowTasks.log("Init mock data from repo:" + REPO_NAME);

    CompositeDisposable disposables = new CompositeDisposable();
    disposables.add(Single.create(new GetObjectByName<ContentRepository>(new GetContentRepositoryList(managementClient), REPO_NAME))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(contentRepository -> {
          repoId = contentRepository.getId();
          DataWorkflowTasks.log("repo Id:" + repoId);
          createItems(offset, limit, callbackSuccess, callbackError);
          // Added after createItems has set itemsDisposable; disposing the returned composite then
          // also ends the item search.
          disposables.add(itemsDisposable);
        }, throwable -> {
          DataWorkflowTasks.log("Error getting repo:" + REPO_NAME + "=" + throwable);
          callbackError.onError(throwable);
        }));
    return disposables;
  }
}
