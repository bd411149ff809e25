package com.oracle.ccs.mobile.android.mentions.list;

import com.oracle.ccs.documents.android.api.SyncClientAsyncTask;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.webcenter.cloud.documents.android.R;

import oracle.webcenter.cloud.documents.android.CloudDocumentsApplication;
import oracle.webcenter.sync.exception.SyncException;

import welvatec.common.modules.mentions.XMentionsModule;
import welvatec.common.modules.mentions.infos.XMentionsCheckInfo;
import welvatec.core.api.XAPI;

/**
 * Checks if there are new mentions for the current user.
 **/
public class HasNewMentionsTask extends SyncClientAsyncTask<HasNewMentionsRetrievedEvent> {
    public static final int TASK_ID = R.id.osn_callback_id_asynctask_get_has_new_mentions;

    /**
     * Creates a new check for new mentions task and executes it concurrently
     *
     * @return The task that was executed
     */
    public static HasNewMentionsTask createAndExecute() {
        HasNewMentionsTask getHasNewMentionsTask = new HasNewMentionsTask();
        getHasNewMentionsTask.executeConcurrent();
        return getHasNewMentionsTask;
    }

    /**
     * The constructor is private, so every instance comes from createAndExecute and is already
     * running.
     */
    private HasNewMentionsTask() {
        super(R.string.dashboard_get_has_new_mentions_error, TASK_ID);
    }

    @Override
    protected HasNewMentionsRetrievedEvent performOperation() throws SyncException {
        // Access the Welvatec API
        XAPI xapi = Welvatec.getAPI();
        // This starts as false, so a missing API, a missing server or a missing check result all
        // report "no new mentions".
        boolean hasNewMentions = false;

        if (xapi != null) {
            // Query for mentions
            XMentionsModule.Server mentionsServer = xapi.call(XMentionsModule.Server.class);

            // Check if the session is still valid
            if (mentionsServer != null) {
                // Getting new mentions
                XMentionsCheckInfo checkMentions = mentionsServer.checkNewMentions();
                if (checkMentions != null && checkMentions.NewMentionsPresent) {
                    hasNewMentions = true;
                }

                // The app-wide flag changes only once the server has been reached. Without an API
                // or server it keeps its old value, even though the event then says false.
                CloudDocumentsApplication.setHasNewMentions(hasNewMentions);
            }
        }

        return new HasNewMentionsRetrievedEvent(hasNewMentions);
    }

    @Override
    protected boolean noToast() {
        // Failures of this background check never show a toast.
        return true;
    }
}
