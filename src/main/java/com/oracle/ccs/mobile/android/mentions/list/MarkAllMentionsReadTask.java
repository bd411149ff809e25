package com.oracle.ccs.mobile.android.mentions.list;

import com.oracle.ccs.documents.android.api.SyncClientAsyncTask;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.webcenter.cloud.documents.android.R;

import oracle.webcenter.cloud.documents.android.CloudDocumentsApplication;
import oracle.webcenter.sync.exception.SyncException;

import welvatec.common.modules.mentions.XMentionsModule;
import welvatec.core.api.XAPI;

/**
 * Marks all mentions as read.
 **/
public class MarkAllMentionsReadTask extends SyncClientAsyncTask<MentionsMarkedAsReadEvent> {
    public static final int TASK_ID = R.id.osn_callback_id_asynctask_mark_all_mentions_read;

    /**
     * Creates a new marks all mentions as read task and executes it concurrently
     *
     * @return The task that was executed
     */
    public static MarkAllMentionsReadTask createAndExecute() {
        MarkAllMentionsReadTask markAllMentionsReadTask = new MarkAllMentionsReadTask();
        markAllMentionsReadTask.executeConcurrent();
        return markAllMentionsReadTask;
    }

    /**
     * The constructor is private, so every instance comes from createAndExecute and is already
     * running.
     */
    private MarkAllMentionsReadTask() {
        super(R.string.dashboard_mark_all_mentions_read_error, TASK_ID);
    }

    @Override
    protected MentionsMarkedAsReadEvent performOperation() throws SyncException {
        // Access the Welvatec API
        XAPI xapi = Welvatec.getAPI();

        if (xapi != null) {
            // Query for mentions
            XMentionsModule.Server mentionsServer = xapi.call(XMentionsModule.Server.class);

            // Check if the session is still valid
            if (mentionsServer != null) {
                // Mark all mentions as read
                mentionsServer.clearMentions();
                // The local flag is cleared only after clearMentions returns. If that call throws,
                // the flag keeps its value.
                CloudDocumentsApplication.setHasNewMentions(false);
            }
        }

        // The event is returned even when nothing was cleared because the API or server was
        // missing.
        return new MentionsMarkedAsReadEvent();
    }

    @Override
    protected boolean noToast() {
        // Failures are not shown as a toast.
        return true;
    }
}
