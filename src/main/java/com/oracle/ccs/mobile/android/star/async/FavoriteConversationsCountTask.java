/*
 * Counts the user's open favorite conversations in the background by fetching a single page of
 * star summaries from the server. createAndExecute is the only way to obtain a task, since the
 * constructor is private, and it starts the work right away with executeConcurrent.
 * performOperation makes the request, records the count on the application object and wraps it in
 * a FavoriteConversationsRetrievedEvent as the task's result. A SyncException from the call is not
 * caught here and is left to the base class, which receives an error string resource and TASK_ID
 * in the constructor.
 */
package com.oracle.ccs.mobile.android.star.async;

import com.oracle.ccs.documents.android.api.SyncClientAsyncTask;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.logging.Logger;

import oracle.webcenter.cloud.documents.android.CloudDocumentsApplication;
import oracle.webcenter.sync.exception.SyncException;

import welvatec.common.modules.star.XStarModule;
import welvatec.common.modules.star.enums.XStarSummarySortField;
import welvatec.common.modules.star.infos.XStarSummaryFilterInfo;
import welvatec.common.modules.star.infos.XStarSummaryInfo;
import welvatec.core.api.XAPI;

public class FavoriteConversationsCountTask extends SyncClientAsyncTask<FavoriteConversationsRetrievedEvent>
{
  /**
   * Resource id passed to the base class as this task's callback identifier.
   */
  public static final int TASK_ID =
      R.id.osn_callback_id_asynctask_get_favorite_conversations;
  private static final Logger s_logger =
      Logger.getLogger(LogCategory.OSN.getCategory());

  /**
   * Returns the already running task so the caller can keep a handle to it.
   */
  public static FavoriteConversationsCountTask createAndExecute()
  {
    final FavoriteConversationsCountTask task = new FavoriteConversationsCountTask();
    task.executeConcurrent();
    return task;
  }

  private FavoriteConversationsCountTask()
  {
    super(R.string.dashboard_get_favorite_conversations_error,
        TASK_ID);
  }

  @Override
  protected FavoriteConversationsRetrievedEvent performOperation()
      throws SyncException
  {
    // The count is taken from the first page of open favorites, at most 100 entries.
    XStarSummaryFilterInfo filterInfo = new XStarSummaryFilterInfo();
    filterInfo.NumResults = 100;
    filterInfo.IncludeOpen = true;
    // Closed favorites are excluded, so only open conversations count toward the total.
    filterInfo.IncludeClosed = false;
    filterInfo.FirstResult = 0;
    // The sort order only decides which entries make up the page when there are more than fit in
    // it; the count itself is just the page size.
    filterInfo.SortField = XStarSummarySortField.NAME;
    XStarSummaryInfo summary = null;
    final XAPI api = Welvatec.getAPI();
    summary = api.call(XStarModule.Server.class).getStars(filterInfo);
    // A null summary or a null StarInfos list counts as zero favorites instead of failing.
    final int favoriteConversationsCount = null != summary && null != summary.StarInfos ? summary.StarInfos.size() : 0;
    // Stored on the application before the event is returned, so other readers see the same value
    // as the event's consumer.
    CloudDocumentsApplication.setFavoriteConversationsCount(favoriteConversationsCount);
    return new FavoriteConversationsRetrievedEvent(favoriteConversationsCount);
  }
}
