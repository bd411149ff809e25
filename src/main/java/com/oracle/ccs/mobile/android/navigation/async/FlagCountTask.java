package com.oracle.ccs.mobile.android.navigation.async;

import com.oracle.ccs.documents.android.api.SyncClientAsyncTask;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.logging.Logger;

import oracle.webcenter.cloud.documents.android.CloudDocumentsApplication;
import oracle.webcenter.sync.exception.SyncException;

import welvatec.common.modules.followup.XFollowupModule;
import welvatec.common.modules.followup.infos.XFollowupCountFilterInfo;
import welvatec.core.api.XAPI;

/**
 * Perform the retrieve of the flag count
 */
public final class FlagCountTask extends SyncClientAsyncTask<FlagCountRetrievedEvent> {
    /**
     * ID for scheduling retrieval of the flag count
     **/
    public static final int TASK_ID = R.id.osn_callback_id_asynctask_get_flag_count;
    private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

    /**
     * Starts the scheduling of the flag count retrieval
     *
     * @return Task that was created with the call
     */
    public static FlagCountTask createAndExecute() {
        FlagCountTask task = new FlagCountTask();
        // The task is started before it is returned, so callers must not execute it again.
        task.executeConcurrent();
        return task;
    }

    /**
     * Create a flag count task
     */
    private FlagCountTask() {
        // The error string and TASK_ID go to the base task. TASK_ID identifies this task's
        // callbacks.
        super(R.string.dashboard_get_flag_count_error, TASK_ID);
    }

    /**
     * Determines the count of flags for the active user
     *
     * @return event containing the flag count
     * @throws SyncException if cannot perform operation
     */
    @Override
    protected FlagCountRetrievedEvent performOperation() throws SyncException {
        // Counts open flags assigned to the user, whether read or unread. Closed flags and flags
        // the user assigned are excluded.
        XFollowupCountFilterInfo countRequest = new XFollowupCountFilterInfo();
        countRequest.IncludeAssignee = true;
        countRequest.IncludeAssigner = false;
        countRequest.IncludeClosed = false;
        countRequest.IncludeOpen = true;
        countRequest.IncludeRead = true;
        countRequest.IncludeUnread = true;
        int count = 0;

        XAPI api = Welvatec.getAPI();
        // With no API available, zero is reported and the cached application flag count is left
        // unchanged.
        if (api == null) {
            return new FlagCountRetrievedEvent(count);
        }
        XFollowupModule.Server followupModule = api.call(XFollowupModule.Server.class);

        if (followupModule != null) {
            count = followupModule.getFollowupsCount(countRequest);
            // The shared flag count is cached only when the server module answered.
            CloudDocumentsApplication.setFlagCount(count);
        }
        return new FlagCountRetrievedEvent(count);
    }

    /**
     * No toast result from call
     *
     * @return noToast status
     */
    @Override
    protected boolean noToast() {
        // Failures of this background count are never shown as toasts.
        return true;
    }
}
