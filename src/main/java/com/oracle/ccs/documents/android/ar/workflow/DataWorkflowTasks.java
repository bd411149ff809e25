/*
 * Caches workflow tasks per content item and serves paged task lists from the workflow API.
 * getWorkflowTaskList lets only one server request run at a time. Calls made while one runs, and
 * partial-page calls made before the first full fetch, are queued. They are replayed once the
 * running request succeeds, or all given its error if it fails. Each successful page is sorted and
 * merged into a multimap keyed by item id, which the status methods read and update. getInstance
 * keeps one instance per management client.
 */
package com.oracle.ccs.documents.android.ar.workflow;

import android.widget.Toast;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.application.cache.ApplicationPreferencesCache;
import com.oracle.ccs.mobile.android.application.preferences.ApplicationPreference;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.ccs.mobile.annotations.FeatureFlag;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Logger;

import oracle.cloud.mobile.cec.sdk.management.ContentManagementClient;
import oracle.cloud.mobile.cec.sdk.management.model.workflow.WorkflowActionStatus;
import oracle.cloud.mobile.cec.sdk.management.model.workflow.WorkflowTask;
import oracle.cloud.mobile.cec.sdk.management.model.workflow.WorkflowTaskList;
import oracle.cloud.mobile.cec.sdk.management.request.workflow.GetWorkflowTasks;
import oracle.cloud.mobile.oce.sdk.model.date.ContentDate;
import oracle.cloud.mobile.oce.sdk.model.date.ContentDateParserZonedDateTime;
import oracle.cloud.mobile.oce.sdk.model.field.FieldName;
import oracle.webcenter.sync.client.SyncClient;
import oracle.webcenter.sync.data.ClientVersion;

public class DataWorkflowTasks {

  static final ApplicationPreferencesCache s_applicationPreferencesCache = ApplicationPreferencesCache.instanceOf();
  public static final String TAG = "[workflow]";
  protected final static Logger s_logger = Logger.getLogger(LogCategory.CAAS_SDK.getCategory());
  /**
   * Replaced whenever getInstance receives a client with a different hashCode, which drops the old
   * cache and queue.
   */
  private static DataWorkflowTasks SINGLETON = null;

  private final ContentManagementClient managementClient;

  // MOCK DATA
  final boolean USE_MOCK_DATA = false;
  DataWorkflowTaskMockData dataWorkflowTaskMockData;

  /**
   * Two minutes in milliseconds, 120000.
   */
  static final long CACHE_EXPIRATION = 2 * 60 * 1000;
  /**
   * Page size of the core request; getWorkflowTaskListCount asks for the same size.
   */
  static final int MAX_CACHE_SIZE = 100;

  /**
   * Maps item id to the tasks on that item; an item can hold several tasks, and addWorkflowTask
   * keeps each task id once per item.
   */
  private ListMultimap<String, WorkflowTask> workflowTaskMap = ArrayListMultimap.create();

  /**
   * Null until the first core request is built. Afterwards the same request object is reused, with
   * new offset and limit, for every later call until clearCache resets it.
   */
  private GetWorkflowTasks getWorkflowTasks = null;
  /**
   * Non-null only while a server request is in flight; its presence sends new calls to the queue.
   */
  private Disposable getWorkflowTasksInProgress = null;

  /**
   * Calls waiting on the in-flight or first core request; replayed in order after it finishes.
   */
  private List<WorkflowTaskRequest> taskRequestQueue = new ArrayList<>();

  private static class WorkflowTaskRequest {
    final int offset;
    final int limit;
    final TaskListCallbackSuccess callbackSuccess;
    final TaskListCallbackError callbackError;

    private WorkflowTaskRequest(int offset, int limit, TaskListCallbackSuccess callbackSuccess, TaskListCallbackError callbackError) {
      this.offset = offset;
      this.limit = limit;
      this.callbackSuccess = callbackSuccess;
      this.callbackError = callbackError;
    }
  }

  private DataWorkflowTasks(ContentManagementClient managementClient) {
    this.managementClient = managementClient;
  }

  public static DataWorkflowTasks getInstance(ContentManagementClient managementClient) {
    if (null == SINGLETON) {
      SINGLETON = new DataWorkflowTasks(managementClient);
    } else {
      if (SINGLETON.managementClient.hashCode() != managementClient.hashCode()) {
        // workflow tasks are per client
        SINGLETON = new DataWorkflowTasks(managementClient);
      }
    }
    return SINGLETON;
  }

  /**
   * The task's item must not be null. A task already held (same task id) is kept with its status,
   * so a repeated fetch adds no duplicate.
   */
  private void addWorkflowTask(WorkflowTask workflowTask) {
    if (workflowTaskMap.get(workflowTask.getItem().getId()).stream().noneMatch(held -> held.getId().equals(workflowTask.getId()))) {
      workflowTaskMap.put(workflowTask.getItem().getId(), workflowTask);
    }
  }

  /**
   * Guava's ListMultimap.get returns a live view, empty for an unknown item id, so changes to it
   * write through to the cache.
   */
  public List<WorkflowTask> getWorkflowTasksForItemId(String itemId) {
    return workflowTaskMap.get(itemId);
  }

  /**
   * Returns a new list, in cache order, of the item's tasks whose action status is in state None;
   * an unknown item gives an empty list.
   */
  public List<WorkflowTask> getWorkflowTasksNotInWorkflowStatus(String itemId) {
    List<WorkflowTask> workflowTaskList = new ArrayList<>();
    List<WorkflowTask> workflowTasksMap = workflowTaskMap.get(itemId);
    for (WorkflowTask workflowTask : workflowTasksMap) {
      if (workflowTask.getWorkflowActionStatus().getState() == WorkflowActionStatus.State.None) {
        workflowTaskList.add(workflowTask);
      }
    }
    return workflowTaskList;
  }

  /**
   * Finds the task by item id and then task id, and attaches the status to that cached object;
   * with no match nothing changes.
   */
  public void updateWorkflowTaskStatus(WorkflowActionStatus workflowActionStatus) {
    List<WorkflowTask> workflowTasksMap = workflowTaskMap.get(workflowActionStatus.getItemId());
    for (WorkflowTask workflowTask : workflowTasksMap) {
      if (workflowTask.getId().equals(workflowActionStatus.getTaskId())) {
        workflowTask.setWorkflowActionStatus(workflowActionStatus);
      }
    }
  }

  /**
   * Asks for offset 0 and limit 100, the same shape as the core request, so on an empty cache it
   * starts that request directly instead of queueing.
   */
  public Disposable getWorkflowTaskListCount(
      final TaskListCallbackSuccess callbackSuccess, final TaskListCallbackError callbackError) {
    DataWorkflowTasks.log("getWorkflow TASK COUNT");

    final int limit = MAX_CACHE_SIZE;
    final int offset = 0;

    return getWorkflowTaskList(offset, limit, callbackSuccess, callbackError);
  }

  public void clearCache() {
    DataWorkflowTasks.log("workflowTasks: clear cache");
    // Dropping the request object makes the next getWorkflowTaskList build a fresh core request
    // and lets isCacheEmpty report true.
    getWorkflowTasks = null;

    workflowTaskMap.clear();
  }

  public boolean isCacheEmpty() {
    // check if we made request to server
    // we might have no tasks but made request already
    return ((getWorkflowTasks == null) && (workflowTaskMap.size() == 0));
  }

  /**
   * Stores the request in getWorkflowTasks as well as returning it: first 100 tasks, no links,
   * total count included, sorted ascending by name.
   */
  private GetWorkflowTasks getWorkflowTasksCoreRequest() {

    getWorkflowTasks = new GetWorkflowTasks(managementClient);

    final int limit = MAX_CACHE_SIZE;
    final int offset = 0;

    getWorkflowTasks.offset(offset);
    getWorkflowTasks.limit(limit);
    getWorkflowTasks.linksNone();
    getWorkflowTasks.totalResults(true);
    getWorkflowTasks.sortOrderDescending(false);
    getWorkflowTasks.sortByField(FieldName.NAME.getValue());

    return getWorkflowTasks;
  }

  /**
   * Example: on an empty cache a call with offset 0 and limit 20 is queued, and a core call for 0
   * and 100 runs with empty callbacks. When the core call returns, its tasks are cached and the
   * queued call is replayed. getWorkflowTasks is now set, so the replay reuses the request with 0
   * and 20 and goes to the server again. A queued call gets back the disposable of the request it
   * waits on.
   */
  public Disposable getWorkflowTaskList(
      final int offset, final int limit, final TaskListCallbackSuccess callbackSuccess,
      final TaskListCallbackError callbackError) {
    DataWorkflowTasks.log("getWorkflowTaskList: offset=" + offset + ", limit=" + limit);

    if (getWorkflowTasksInProgress != null) {
      // we don't want to start this twice
      DataWorkflowTasks.log("...already in progress...add to queue");
      WorkflowTaskRequest workflowTaskRequest = new WorkflowTaskRequest(offset, limit, callbackSuccess, callbackError);
      taskRequestQueue.add(workflowTaskRequest);
      return getWorkflowTasksInProgress;
    }

    if (getWorkflowTasks == null) {
      // no request made yet
      // queue requests other than the first full page, then fire off the core api request
      if ((offset != 0) || (limit < MAX_CACHE_SIZE)) {
        DataWorkflowTasks.log("...add request to queue");
        WorkflowTaskRequest workflowTaskRequest = new WorkflowTaskRequest(offset, limit, callbackSuccess, callbackError);
        taskRequestQueue.add(workflowTaskRequest);
        // the caller is answered from the queue; the core request itself reports to no one
        return getWorkflowTaskList(0, MAX_CACHE_SIZE, response -> { }, throwable -> { });
      }
      DataWorkflowTasks.log("create new workflow tasks request (core)");
      getWorkflowTasksCoreRequest();
    } else {
      // Reusing the object keeps the sort, links and total flags set by
      // getWorkflowTasksCoreRequest.
      getWorkflowTasks.offset(offset);
      getWorkflowTasks.limit(limit);
    }

    getWorkflowTasksInProgress = Single.create(getWorkflowTasks)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(workflowTaskList -> {
          // Cleared first so that the replayed calls below can start a new request instead of
          // queueing behind this one.
          getWorkflowTasksInProgress = null;
          DataWorkflowTasks.log("workflow task list success:" + workflowTaskList.getListCount());

          List<WorkflowTask> workflowTasks = workflowTaskList.getItems();
          if (workflowTasks.size() > 0) {

            // sort by due date, then by item name
            Collections.sort(
                workflowTasks,
                Comparator.comparing(WorkflowTask::getDueDateForSorting)
                    .thenComparing(WorkflowTask::getItemName));
            for (WorkflowTask workflowTask : workflowTasks) {
              addWorkflowTask(workflowTask);
            }
            workflowTaskList.setList(workflowTasks);
            // total results is the number of items returned
            workflowTaskList.setTotalResults(workflowTaskList.getListCount());
          }
          // The caller is answered before the queue is replayed, and the cache already holds this
          // page's tasks.
          callbackSuccess.onSuccess(workflowTaskList);
          if (taskRequestQueue.size() > 0) {
            DataWorkflowTasks.log("Clear request queue");
            // re-issued requests may be queued again, so work on a copy
            List<WorkflowTaskRequest> pendingRequests = new ArrayList<>(taskRequestQueue);
            taskRequestQueue.clear();
            // The first replayed call starts a server request and sets the in-progress handle, so
            // the rest are queued again and run one after another as each request finishes.
            for (WorkflowTaskRequest workflowTaskRequest : pendingRequests) {
              getWorkflowTaskList(workflowTaskRequest.offset, workflowTaskRequest.limit,
                  workflowTaskRequest.callbackSuccess, workflowTaskRequest.callbackError);
            }
          }

        }, throwable -> {
          // getWorkflowTasks stays set after a failure, so the next call reuses the request object
          // rather than starting the core setup again.
          getWorkflowTasksInProgress = null;
          DataWorkflowTasks.log("workflow task list fail:" + throwable);
          callbackError.onError(throwable);
          // Queued calls are not retried; each receives the same error.
          if (taskRequestQueue.size() > 0) {
            DataWorkflowTasks.log("Clear request queue");
            List<WorkflowTaskRequest> failedRequests = new ArrayList<>(taskRequestQueue);
            taskRequestQueue.clear();
            for (WorkflowTaskRequest workflowTaskRequest : failedRequests) {
              workflowTaskRequest.callbackError.onError(throwable);
            }
          }
        });
    return getWorkflowTasksInProgress;
  }

  public static boolean isVerboseLog() {
    return s_applicationPreferencesCache.getBoolean(ApplicationPreference.ADVANCED_PREFERENCE_DEBUG_WORKFLOW);
  }

  public static boolean showWorkflowTasks() {
    return FeatureFlag.ENABLE_OIC_WORKFLOW.Enabled;
  }

  public static boolean optimizeWorkflow() {
    return FeatureFlag.OPTIMIZE_WORKFLOW.Enabled;
  }

  public static boolean serverSupportWorkflow(SyncClient syncClient) {
    // Support is assumed when there is no client, no server info or no preferred version; a
    // reported major version below 158, such as 157, gives false.
    boolean supported = true;
    if ((syncClient != null) && (syncClient.getServerInfo() != null)) {
      ClientVersion clientVersion = syncClient.getServerInfo().getPreferredClientVersion();
      if (null != clientVersion) {
        DataWorkflowTasks.log("Server version:" + clientVersion.getMajor());
        // workflow needs server major version 158 or later
        supported = clientVersion.getMajor() >= 158;
      }
    }
    return supported;
  }

  public static String getDueDateString(ContentDate contentDate) {
    if (contentDate != null) {
      // The cast requires the date to use the zoned-date-time parser; any other parser type throws
      // ClassCastException.
      ContentDateParserZonedDateTime parser = (ContentDateParserZonedDateTime) contentDate.getDateParser();
      final ZonedDateTime zdt = parser.getAsZonedDateTime();
      if (zdt != null) {
        return zonedDateToString(zdt);
      }
    }
    return null;
  }

  private static String zonedDateToString(ZonedDateTime d) {
    final String FORMAT = "M/d/yy h:mm a";
    DateTimeFormatter formatter = DateTimeFormatter.ofPattern(FORMAT);
    // Shown in the device's time zone: month and day without leading zeros, a two-digit year and a
    // 12-hour clock with an AM/PM marker.
    d = d.withZoneSameInstant(ZoneId.systemDefault());

    return d.format(formatter);
  }

  public static void log(String msg) {
    // Info lines are written only while the workflow debug preference is on; the preference is
    // read on each call.
    if (isVerboseLog()) {
      s_logger.info(TAG + msg);
    }
  }

  public static void logSevere(String msg) {
    // always logged
    s_logger.severe(TAG + msg);
  }


  public static void internalError(String msg) {
    logSevere("ERROR:" + msg);
    // Besides the severe log, the message is shown as a long toast on the application context.
    Toast.makeText(GlobalContext.getContext(), msg, Toast.LENGTH_LONG).show();
  }

  public interface TaskListCallbackSuccess {
    void onSuccess(WorkflowTaskList response);
  }

  public interface TaskListCallbackError {
    void onError(Throwable throwable);
  }
}
