/*
 * Opens the conversation detail screen for a conversation known only by a numeric id or a primary
 * external id, both carried as intent extras. onCreate reads the extras and starts
 * ConversationBridgeTask, which shows a blocking progress dialog, fetches the conversation from
 * the server in the background and stores it in ConversationCache. The task reports back through
 * onAsyncTaskResponse under its callback id, passing the fetched XConversationInfo in a Bundle.
 * The activity then launches the detail intent from that info, or falls back to the cached
 * conversation, or finishes. It has no action bar or navigation menu, and it ignores the back
 * button while it works.
 */
package com.oracle.ccs.mobile.android.conversation;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.oracle.ccs.mobile.Conversation;
import com.oracle.ccs.mobile.ObjectType;
import com.oracle.ccs.mobile.android.BaseActivity;
import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.application.OSNIntentGenerator;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.async.AsyncCallbackTask;
import com.oracle.ccs.mobile.android.async.IAsyncTaskCallback;
import com.oracle.ccs.mobile.android.conversation.cache.ConversationCache;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.logging.Level;

import welvatec.common.modules.conversation.XConversationModule;
import welvatec.common.modules.conversation.infos.XConversationGetInfo;
import welvatec.common.modules.conversation.infos.XConversationInfo;
import welvatec.core.api.XAPI;
import welvatec.core.id.XObjectID;

/**
 * This Activity is designed to obtain conversation meta data and create an intent for opening.
 * This activity is provided for generic callers.
 */
public final class ConversationBridgeActivity extends BaseActivity {

    /**
     * The Conversation ID
     */
    private long m_lConversationId = 0L;

    /**
     * THe primary external ID (if known)
     */
    private String m_sPrimaryExternalId = null;

    /*
     *************************************************************
     *      InitializeView
     * ***********************************************************
     */

    @Override
    protected void initializeViews() {
    }

	/*
     *************************************************************
     *      Action Bar
     * ***********************************************************
     */

    @Override
    protected boolean isActionBarSupported() {
        return false;
    }

    @Override
    protected int getActionBarTitleResourceId() {
        return 0;
    }

    /*
     *************************************************************
     *      View
     * ***********************************************************
     */

    @Override
    protected int getLayoutResourceId() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            // 0L is the default and means no numeric id; the task then uses the primary external
            // id instead.
            m_lConversationId = intent.getLongExtra("osn.intent.conversation.id", 0L);
            m_sPrimaryExternalId = intent.getStringExtra("osn.intent.conversation.primaryExternalId");
            ProgressDialog progressDialog = new ProgressDialog(this);

            // The activity itself is the callback, so the result arrives in onAsyncTaskResponse.
            ConversationBridgeTask task = new ConversationBridgeTask(this, progressDialog, m_lConversationId, m_sPrimaryExternalId);
            task.execute();
        } else {
            // Without extras there is nothing to look up, so the bridge closes at once.
            this.finish();
        }
    }

    /*
     *************************************************************
     *      Disallow Usage
     * ***********************************************************
     */

    @Override
    public void onBackPressed() {
        // Disallow use of back button
    }

    @Override
    protected boolean isNavigationMenuSupported() {
        return false;
    }

    @Override
    protected boolean isLoginRequiredForActivity() {
        return false;
    }

    /*
     *************************************************************
     *      Async
     * ***********************************************************
     */

    @Override
    public void onAsyncTaskResponse(int id, Bundle extras) {
        // Responses for other task ids are passed to the base class.
        if (id == R.id.osn_callback_id_asynctask_conversation_bridge) {
            // When the task found nothing, its getCallbackExtras returns null, so try the cache by
            // numeric id before giving up; with only a primary external id, m_lConversationId is 0
            // and this lookup uses 0.
            if (extras == null || !extras.containsKey("osn.intent.conversation.dto")) {
                Conversation conversation = ConversationCache.instanceOf().get(m_lConversationId);
                if (conversation != null) {
                    OSNIntentGenerator.buildIntentForConversationDetail(m_lConversationId, ObjectType.CONVERSATION);
                    // Launches the detail screen from the cached conversation's id, name and
                    // object type.
                    launchActivityWithoutAnimation(OSNIntentGenerator.buildIntentForConversationDetail(conversation.getId(), conversation.getName(), conversation.getObjectType(), 0));
                } else {
                    s_logger.log(Level.WARNING, "[Conversation Bridge] Unable to retrieve conversation by ID or primary ID");
                    finish();
                }
                return;
            }
            XConversationInfo info = (XConversationInfo) extras.getSerializable("osn.intent.conversation.dto");
            // The key can be present with a null value if the fetched result carried no
            // ConversationInfo.
            if (info == null) {
                s_logger.log(Level.WARNING, "[Conversation Bridge] Serialized conversation was null");
                finish();
                return;
            }
            // Normal path: build the detail intent straight from the fetched info.
            launchActivityWithoutAnimation(OSNIntentGenerator.buildIntentForConversationDetail(info));
        } else {
            super.onAsyncTaskResponse(id, extras);
        }
    }

    /*
     *************************************************************
     *      Task
     * ***********************************************************
     */

    private static final class ConversationBridgeTask extends AsyncCallbackTask<Void, Void, XConversationGetInfo> {
        /**
         * The dialog is created by the activity, shown in onPreExecute and dismissed in
         * onPostExecute.
         */
        private final ProgressDialog m_progressDialog;
        private final long m_lConversationId;
        private final String m_sPrimaryExternalId;

        /**
         * Written in doInBackground and read by getCallbackExtras; it stays null when nothing was
         * found or the server call threw.
         */
        private XConversationGetInfo m_conversation = null;

        public ConversationBridgeTask(IAsyncTaskCallback callback, ProgressDialog dialog, long lConversationId, String sPrimaryExternalId) {
            super(callback, R.id.osn_callback_id_asynctask_conversation_bridge);
            m_progressDialog = dialog;
            m_lConversationId = lConversationId;
            m_sPrimaryExternalId = sPrimaryExternalId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Context context = GlobalContext.getContext();

            // Not cancelable, so together with the disabled back button the user stays on this
            // screen until the task completes.
            m_progressDialog.setCancelable(false);
            m_progressDialog.setIndeterminate(true);
            m_progressDialog.setMessage(context.getString(R.string.conversation_bridge_loading));
            m_progressDialog.show();
        }

        @Override
        protected void onPostExecute(XConversationGetInfo result) {
            super.onPostExecute(result);
            m_progressDialog.dismiss();
        }

        @Override
        protected Bundle getCallbackExtras() {
            // Null extras send the activity down its cache fallback path.
            if (m_conversation == null) return null;

            Bundle result = new Bundle();
            result.putSerializable("osn.intent.conversation.dto", m_conversation.ConversationInfo);
            return result;
        }

        @Override
        protected XConversationGetInfo doInBackground(Void... params) {
            // Neither identifier was supplied, so the server call is skipped.
            if (0L == m_lConversationId && m_sPrimaryExternalId == null) return null;

            try {
                XAPI api = Welvatec.getAPI();

                // The numeric id wins when both are present; the primary external id is used only
                // when the id is 0.
                if (0L != m_lConversationId) {
                    m_conversation = api.call(XConversationModule.Server.class).getConversationIfAccessible(XObjectID.valueOf(m_lConversationId));
                } else if (m_sPrimaryExternalId != null) {
                    m_conversation = api.call(XConversationModule.Server.class).getConversationByPrimaryExternalID(m_sPrimaryExternalId);
                }
            } catch (Exception err) {
                // Any failure is logged and swallowed, leaving m_conversation null so that the
                // activity's fallback runs.
                s_logger.log(Level.SEVERE, "Unable to retrieve converstaion", err);
            }

            if (m_conversation == null) return null;

            // Only successful fetches reach the cache.
            ConversationCache.instanceOf().put(m_conversation.ConversationInfo);

            return m_conversation;
        }
    }
}
