/*
 * Shows the user's mentions as a paginated cursor list with two filter tabs: mentions for you and
 * mentions you assigned. MentionsRetrievalTask fetches one page of followups for the current tab,
 * writes them into FlagProvider (clearing it first on an initial request) and resets the managed
 * query so MentionsCursorAdapter rebinds. Clicks arrive through onClick for document and reply,
 * and through onItemClick to open a post; each moves the shared m_cursor to the clicked position
 * before reading the chat. A reply first looks up the conversation in a cache and fetches it in
 * the background when absent. It is allowed only for a commentable chat type, an open conversation
 * and a role above viewer.
 */
package com.oracle.ccs.mobile.android.mentions.list;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.oracle.ccs.documents.android.application.DocsIntentGenerator;
import com.oracle.ccs.mobile.ConversationState;
import com.oracle.ccs.mobile.WelvatecSort;
import com.oracle.ccs.mobile.android.BaseListActivity;
import com.oracle.ccs.mobile.android.CursorListActivity;
import com.oracle.ccs.mobile.android.application.OSNIntentGenerator;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.application.cache.ApplicationPreferencesCache;
import com.oracle.ccs.mobile.android.application.preferences.ApplicationPreference;
import com.oracle.ccs.mobile.android.bc.FlagEvent;
import com.oracle.ccs.mobile.android.cache.CursorListRequestCache;
import com.oracle.ccs.mobile.android.cache.EvictingCache;
import com.oracle.ccs.mobile.android.contentprovider.flags.FlagProvider;
import com.oracle.ccs.mobile.android.conversation.cache.ChatEntitlementCache;
import com.oracle.ccs.mobile.android.document.DocumentHelper;
import com.oracle.ccs.mobile.android.service.BackChannelService;
import com.oracle.ccs.mobile.android.util.WelvatecExceptionUtil;
import com.oracle.ccs.mobile.query.Restriction;
import com.oracle.ccs.mobile.query.SortOrder;
import com.oracle.ccs.mobile.query.SortProperty;
import com.oracle.webcenter.cloud.documents.android.R;
import com.oracle.webcenter.cloud.documents.android.contentprovider.XObjectContentUri;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import welvatec.common.modules.chat.infos.XChatInfo;
import welvatec.common.modules.chat.infos.XChatTypeInfo;
import welvatec.common.modules.conversation.XConversationModule;
import welvatec.common.modules.conversation.enums.XConversationRole;
import welvatec.common.modules.conversation.infos.XConversationGetInfo;
import welvatec.common.modules.conversation.infos.XConversationInfo;
import welvatec.common.modules.followup.XFollowupModule;
import welvatec.common.modules.followup.enums.XFollowupFindSortField;
import welvatec.common.modules.followup.infos.XFollowupChatInfo;
import welvatec.common.modules.followup.infos.XFollowupFindFilterInfo;
import welvatec.common.modules.tag.infos.XTagableInfo;
import welvatec.core.api.XAPI;
import welvatec.core.id.XObjectID;

/**
 * This class displays the Mentions default list
 */
public class MentionsListActivity extends CursorListActivity implements View.OnClickListener {

    /**
     * Newest first: FlagProvider's descending created-time SQL order locally and the followup
     * created date on the server, refreshing when the list is shown again.
     */
    private static final WelvatecSort MENTIONS_SORT_DATE_DESC = new WelvatecSort(SortProperty.TYPE,
            SortOrder.DESCENDING, FlagProvider.SQL_SORT_ORDER_DESC_CREATED_TIME,
            XFollowupFindSortField.FOLLOWUP_CREATED_DATE.name(),
            R.string.blank_string, true/*bRefreshOnShow*/);
    /**
     * Read only by isVerboseLog to decide whether log() writes anything.
     */
    static final ApplicationPreferencesCache s_applicationPreferencesCache = ApplicationPreferencesCache.instanceOf();

    /**
     * Shared ChatEntitlementCache, used to determine whether a Chat type
     * is commentable.
     */
    private static final ChatEntitlementCache s_chatTypeCache = ChatEntitlementCache.instanceOf();
    /**
     * Backed by a static singleton, so cached conversations outlive this activity instance. Keys
     * are conversation ids as longs.
     */
    private final ConversationCache m_conversationCache = ConversationCache.instanceOf();

    public static final String TAG = "[mentions]";

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with enterOSNScreen in onResume, so the back-channel service sees this screen as
        // active only while it is in the foreground.
        BackChannelService.exitOSNScreen();
    }

    // Called after re-opening
    @Override
    protected void onResume() {
        super.onResume();
        BackChannelService.enterOSNScreen();
    }

    @Override
    protected CursorListRequestCache.CursorListType getListType() {
        return CursorListRequestCache.CursorListType.MENTIONS_LIST;
    }

    @Override
    protected int getActionBarTitleResourceId() {
        return R.string.titlebar_mentions;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.generic_list;
    }

    @Override
    protected Uri getListItemsUri() {
        return XObjectContentUri.X_FOLLOWUP_CHAT_INFO.getUri();
    }

    @Override
    public boolean isFilterable() {
        return true;
    }

    @Override
    public void addFilters() {
        addFilter(R.id.osn_tab_mentions_for_you, R.string.mentions_for_you);
        addFilter(R.id.osn_tab_mentions_you_assigned, R.string.mentions_you_assigned);
    }

    @Override
    public BaseAdapter getListAdapter() {
        if (m_listAdapter == null) {
            // The for-you flag is captured from the filter active when the adapter is first built;
            // later calls return that same adapter.
            boolean bMentionsForYou = m_iFilterId == R.id.osn_tab_mentions_for_you;
            m_listAdapter = new MentionsCursorAdapter(this, m_cursor, bMentionsForYou, this);
        }
        return m_listAdapter;
    }

    @Override
    protected void startAsynchronousRequestTask(int iStartIndex, int iLength) {
        // A new task per page request; the base class supplies the start index and page length.
        new MentionsRetrievalTask(iStartIndex, iLength).execute((Void[]) null);
    }

    @Override
    public void onClick(View v) {
        // Get the position of this item
        int position = m_listView.getPositionForView(v);

        // Clicks from a view that no longer maps to a list row are ignored.
        if (position == AdapterView.INVALID_POSITION) {
            return;
        }

        // Move the cursor to that position
        m_cursor.moveToPosition(position);
        // The chat is read at the clicked row, so m_cursor is left positioned there after this
        // call.
        XChatInfo associatedChat = FlagProvider.getChat(m_cursor);

        int id = v.getId();
        switch (id) {
            // The document name and the thumbnail both open the document.
            case R.id.osn_document_name:
            case R.id.osn_document_thumbnail:
                DocumentHelper.handleThumbnailClick(this, associatedChat);
                break;
            case R.id.osn_row_action_reply:
                handleReplyClick(associatedChat);
                break;
        }
    }

    /**
     * Loads a conversation missing from the cache, stores it there, then continues the reply on
     * the main thread. If the call throws, m_conversation stays null, so the click ends with only
     * a log entry: no reply screen and no toast.
     */
    private class FetchConversationTask extends AsyncTask<Void, Void, Void> {
        private XChatInfo m_chat;
        private XConversationGetInfo m_conversation;

        public FetchConversationTask(XChatInfo chat) {
            m_chat = chat;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                m_conversation = Welvatec.getAPI().call(XConversationModule.Server.class).
                        getConversation(m_chat.ConversationID);

                // Keyed by the fetched conversation's own id, the same value handleReplyClick
                // looks up via chat.ConversationID, so a second reply to conversation 42 is served
                // from the cache.
                m_conversationCache.put(
                        m_conversation.ConversationInfo.ID.toLong(),
                        m_conversation);
            } catch (Exception e) {
                s_logger.log(Level.SEVERE, TAG + "Unable to fetch document", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The fetch may have failed
            if (m_conversation != null) {
                handleReplyClick(m_chat, m_conversation);
            }
        }
    }

    private void handleReplyClick(XChatInfo chat) {
        // A cache hit replies at once; a miss defers the reply until the background fetch
        // completes.
        XConversationGetInfo conversation = m_conversationCache.get(chat.ConversationID.toLong());

        if (conversation != null) {
            handleReplyClick(chat, conversation);
        } else {
            new FetchConversationTask(chat).execute();
        }
    }

    private void handleReplyClick(XChatInfo chat, XConversationGetInfo conversation) {
        final XConversationInfo conversationInfo = conversation.ConversationInfo;
        final XConversationRole role = conversation.ConversationRole;

        final boolean canReply;
        // All three checks must hold. For example, a user whose role is exactly VIEWER fails
        // isGreaterThan(VIEWER) and gets the toast even in an open, commentable conversation.
        final ConversationState conversationState = ConversationState.extractState(
                conversationInfo);
        final boolean isOpen = ConversationState.isOpen(conversationState);
        final XChatTypeInfo chatType =
                s_chatTypeCache.get(chat.Type);
        final boolean isCommentable = chatType.Commentable;
        final boolean isRoleOK = role.isGreaterThan(XConversationRole.VIEWER);
        canReply = isCommentable && isOpen && isRoleOK;

        if (canReply) {
            final Intent intent = OSNIntentGenerator.
                    buildIntentForReplyToPost(chat);
            slideInNewActivity(intent);
        } else {
            Toast.makeText(this, R.string.post_reply_not_allowed_warning,
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected long getListItemIdFromCursor() {
        // Every row reports id 0 to the base list.
        return 0;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row tap opens the post; document and reply taps are handled separately in onClick.
        launchPostDetailActivity(position);
    }

    @Override
    public int getInitialFilterId() {
        return R.id.osn_tab_mentions_for_you;
    }

    @Override
    protected boolean isNavigationMenuSupported() {
        return false;
    }

    @Override
    protected boolean isPaginatedList() {
        return true;
    }

    @Override
    protected int getSortCacheId() {
        return R.id.osn_sort_id_mentions;
    }

    @Override
    protected WelvatecSort getDefaultSort() {
        return MENTIONS_SORT_DATE_DESC;
    }

    @Override
    protected int getBoilerplateImage() {
        return R.drawable.boilerplate_error;
    }

    @Override
    protected int getNoItemsStringId() {

        // The disconnected message takes precedence over the per-tab empty text.
        if (isOSNDisconnected()) {
            return R.string.mentions_not_available_network;
        } else {
            return (m_iFilterId == R.id.osn_tab_mentions_for_you) ? R.string.no_items_mentions_for_you : R.string.no_items_mentions_you_assigned;
        }
    }

    @Override
    protected boolean doAnnounceNoItemsString() {
        return true;
    }

    /**
     * Launches an Activity that shows details of the clicked document
     *
     * @param index the index of the selected application's item from the
     *              application's cursor
     */
    private void launchPostDetailActivity(int index) {
        // Moves the shared cursor, so it stays at this row after the detail screen opens.
        m_cursor.moveToPosition(index);

        XChatInfo chatInfo = FlagProvider.getChat(m_cursor);

        long chatId = chatInfo.ID.toLong();

        // For now mark as read when tapped
        if (!FlagProvider.isRead(m_cursor)) {
            // Mark as Read.
            new MarkFlagReadThread(XObjectID.valueOf(chatId)).start();
        }

        slideInNewActivity(DocsIntentGenerator.buildChatOnClickIntent(this, chatInfo));
    }

    @Override
    public void onFlagChanged(FlagEvent flagEvent) {
        // No-op
    }

    @Override
    public void onLikeChanged(XTagableInfo chat, XObjectID userWhoLiked, boolean hasLiked) {
        // Like changes are written into FlagProvider for this chat. A failure is logged, and the
        // list refresh below is still posted either way.
        super.onLikeChanged(chat, userWhoLiked, hasLiked);

        try {
            final ContentResolver contentResolver = getContentResolver();
            final long conversationId = chat.ConversationID.toLong();
            final long chatId = chat.ID.toLong();
            final long userId = userWhoLiked.toLong();
            FlagProvider.INSTANCE.updateChatForLike(contentResolver, conversationId, chatId, userId, hasLiked);
        } catch (Exception e) {
            s_logger.log(Level.SEVERE, "Unable to update the like count for overview conversation");
        }

        // Need to call this manually so content provider observers can refresh
        m_handler.post(m_updateListRunnable);
    }

    @Override
    protected boolean isLoginRequiredForActivity() {
        return false;
    }

    @Override
    protected Restriction buildRestriction() {
        // No restriction is applied to the query.
        return null;
    }

    /**
     * Sends one chat id to the followup server to mark it read. It returns early with a warning
     * when there is no API or no logged-in session, and it logs any exception instead of throwing.
     */
    private static final class MarkFlagReadThread extends Thread {
        private XObjectID m_chatId;

        public MarkFlagReadThread(XObjectID chatId) {
            m_chatId = chatId;
        }

        @Override
        public void run() {
            List<XObjectID> flagIds = new ArrayList<XObjectID>(1);
            flagIds.add(m_chatId);

            try {
                XAPI api = Welvatec.getAPI();

                if ((api == null) || !Welvatec.isLoggedIn()) {
                    s_logger.warning(TAG + "Unable to mark a flag as read because the session is invalid");
                    return;
                }

                XFollowupModule.Server server = api.call(XFollowupModule.Server.class);

                server.markFollowupsRead(flagIds);
            } catch (Exception e) {
                s_logger.log(Level.SEVERE, TAG + "Unable to mark a flag as read", e);
            }
        }
    }

    /**
     * Fetches one page of mentions for the current tab and stores it in FlagProvider. The list
     * filter task is registered in onPreExecute and released in onPostExecute.
     */
    private class MentionsRetrievalTask extends BaseListActivity.BasePaginatedRetrievalTask {

        // Asked on the main thread when the task is made: by the time the server answers, the new
        // filter's loader may have cleared the filter-changed flag.
        private final boolean m_bInitialRequest = isInitialRequest();

        MentionsRetrievalTask(int iStartIndex, int iLength) {
            super(iStartIndex, iLength);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Registered as the current filter task; releaseListFilterTask in onPostExecute undoes
            // this.
            setListFilterTask(this);
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            if (s_logger.isLoggable(Level.FINE)) {
                s_logger.log(Level.FINE,
                        "[Network] Making a network call to retrieve {0} mentions starting at index {1}",
                        new Object[]{m_iLength, m_iStartIndex});
            }

            int count = 0;
            // Read once at the start of the background work, so the whole request uses a single
            // tab's setting.
            int filterId = m_iFilterId;

            // Mentions are the open flags for you (or by you), read and unread, newest first.
            final XFollowupFindFilterInfo filter = new XFollowupFindFilterInfo();
            filter.FirstResult = m_iStartIndex;
            filter.NumResults = m_iLength;
            filter.IncludeOpen = true;
            filter.IncludeRead = true;
            filter.IncludeUnread = true;
            // Exactly one side is true: assignee for the for-you tab, assigner for the
            // you-assigned tab.
            filter.IncludeAssignee = filterId == R.id.osn_tab_mentions_for_you;
            filter.IncludeAssigner = !filter.IncludeAssignee;
            filter.SortField = XFollowupFindSortField.FOLLOWUP_CREATED_DATE;
            filter.SortOrderDescending = true;
            final List<XFollowupChatInfo> mentions;
            try {
                mentions = Welvatec.getAPI().call(XFollowupModule.Server.class).findFollowups(filter);
                // Clearing happens only after the server call succeeds, so a failed first request
                // keeps the old rows. Later pages append without clearing.
                if (m_bInitialRequest) {
                    FlagProvider.INSTANCE.deleteAll(getContentResolver());
                }
                s_cursorListRequestCache.put(getListType());
                count = mentions == null ? 0 : mentions.size();
                // A short page ends pagination. For example, a 25-item request returning 10 sets
                // end of data, while one returning exactly 25 leaves it open, and the next request
                // may then come back empty.
                m_bEndOfDataOnServer = count < m_iLength;
                if (count > 0) {
                    FlagProvider.INSTANCE.bulkInsert(getContentResolver(), mentions);
                }
            } catch (final Exception e) {
                // Network-state changes are handled by the util; any other error is raised with
                // the flags-retrieval message. Both paths return 0 and skip resetManagedQuery.
                if (!WelvatecExceptionUtil.setConnectionStateIfNetworkStatusChanged(e)) {
                    raiseException(e, R.string.error_flags_retrieval);
                }
                return 0;
            }
            // Requeries so the cursor and adapter pick up the rows just inserted.
            resetManagedQuery();
            return Integer.valueOf(count);
        }

        @Override
        protected void onPostExecute(Integer iCount) {
            super.onPostExecute(iCount);
            releaseListFilterTask();
        }
    }

    /**
     * Evicting cache of fetched conversations, created once under the
     * osn-mentions_conversation-cache name and shared through instanceOf.
     */
    private static final class ConversationCache
            extends EvictingCache<Long, XConversationGetInfo> {

        private static final ConversationCache s_instance = new ConversationCache();

        public static ConversationCache instanceOf() {
            return s_instance;
        }

        private ConversationCache() {
            super("osn-mentions_conversation-cache", 200, true, 0);
        }
    }

    /**
     * Reads the advanced debug verbose-mentions preference on every call, so a change takes effect
     * without a restart.
     */
    public static boolean isVerboseLog() {
        final ApplicationPreferencesCache cache = s_applicationPreferencesCache;
        final boolean isVerboseLog = cache.getBoolean(
                ApplicationPreference.ADVANCED_PREFERENCE_DEBUG_VERBOSE_MENTIONS);

        return isVerboseLog;
    }

    /**
     * Writes at info level with the TAG prefix, and only while the verbose-mentions preference is
     * on.
     */
    public static void log(final String msg) {
        final boolean isVerboseLog = isVerboseLog();
        if (isVerboseLog) {
            s_logger.info(TAG + msg);
        }
    }

}
