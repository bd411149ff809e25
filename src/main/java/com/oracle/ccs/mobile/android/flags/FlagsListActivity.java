/*
 * Shows a paginated list of follow-up flags that were either assigned to the current user or
 * assigned by them, optionally narrowed to one flag type picked from an action-bar submenu. The
 * tab id and the type id feed two paths: buildRestriction filters the local content-provider
 * query, and FlagsRetrievalTask asks the server for one page of followups, clears the local table
 * on the first page and bulk-inserts each result. Tapping a row opens the chat and marks an unread
 * flag read on a background thread. Reply buttons check the conversation state first, taking it
 * from a shared evicting cache or fetching it before deciding. Changing either filter discards the
 * adapter so that it is rebuilt with the new settings.
 */
package com.oracle.ccs.mobile.android.flags;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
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
import com.oracle.ccs.mobile.android.contentprovider.flags.XFollowupChatInfoTable;
import com.oracle.ccs.mobile.android.conversation.cache.ChatEntitlementCache;
import com.oracle.ccs.mobile.android.document.DocumentHelper;
import com.oracle.ccs.mobile.android.service.BackChannelService;
import com.oracle.ccs.mobile.android.ui.actionbar.ActionButton;
import com.oracle.ccs.mobile.android.util.WelvatecExceptionUtil;
import com.oracle.ccs.mobile.query.ColumnRestriction;
import com.oracle.ccs.mobile.query.Restriction;
import com.oracle.ccs.mobile.query.SortOrder;
import com.oracle.ccs.mobile.query.SortProperty;
import com.oracle.webcenter.cloud.documents.android.R;
import com.oracle.webcenter.cloud.documents.android.contentprovider.XObjectContentUri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

import welvatec.common.modules.chat.infos.XChatInfo;
import welvatec.common.modules.conversation.XConversationModule;
import welvatec.common.modules.conversation.enums.XConversationRole;
import welvatec.common.modules.conversation.infos.XConversationGetInfo;
import welvatec.common.modules.conversation.infos.XConversationInfo;
import welvatec.common.modules.followup.XFollowupModule;
import welvatec.common.modules.followup.enums.XFollowupFindSortField;
import welvatec.common.modules.followup.enums.XFollowupType;
import welvatec.common.modules.followup.infos.XFollowupChatInfo;
import welvatec.common.modules.followup.infos.XFollowupFindFilterInfo;
import welvatec.common.modules.tag.infos.XTagableInfo;
import welvatec.core.api.XAPI;
import welvatec.core.id.XObjectID;

public class FlagsListActivity extends CursorListActivity implements View.OnClickListener
{
    public static final  String TAG = "[flags]";

    /**
     * Each restriction matches the FLAG_TYPE column against one followup type value, so the local
     * query can narrow results the same way the IncludeTypes list narrows the server request.
     */
    private static final Restriction SQL_WHERE_FLAG_TYPE_FYI = new ColumnRestriction(
            XFollowupChatInfoTable.Columns.FLAG_TYPE, XFollowupType.FOR_YOUR_INFORMATION.getValue(),
            Restriction.ComparisonType.EQUAL);
    private static final Restriction SQL_WHERE_FLAG_TYPE_REPLY = new ColumnRestriction(
            XFollowupChatInfoTable.Columns.FLAG_TYPE, XFollowupType.PLEASE_REPLY.getValue(), Restriction.ComparisonType.EQUAL);
    private static final Restriction SQL_WHERE_FLAG_TYPE_URGENT = new ColumnRestriction(
            XFollowupChatInfoTable.Columns.FLAG_TYPE, XFollowupType.PLEASE_REPLY_URGENT.getValue(), Restriction.ComparisonType.EQUAL);

    /**
     * The default sort is descending by creation time, which agrees with the SortField and
     * SortOrderDescending that the retrieval task sends to the server. Locally fetched pages and
     * server pages therefore line up.
     */
    private static final WelvatecSort FLAG_SORT_DATE_DESC = new WelvatecSort(SortProperty.TYPE, SortOrder.DESCENDING,
            FlagProvider.SQL_SORT_ORDER_DESC_CREATED_TIME, XFollowupFindSortField.FOLLOWUP_CREATED_DATE.name(),
            R.string.blank_string, true);

    /**
     * This cache is shared by every instance and is read on each log call to decide whether
     * verbose flag logging is enabled.
     */
    static final ApplicationPreferencesCache s_applicationPreferencesCache = ApplicationPreferencesCache.instanceOf();

    /**
     * The process-wide conversation cache is read by handleReplyClick and filled by
     * FetchConversationTask, keyed by conversation id.
     */
    private final ConversationCache m_conversationCache;
    private static final ChatEntitlementCache s_chatTypeCache = ChatEntitlementCache.instanceOf();

    /**
     * Holds the menu item id of the chosen flag type. Until a type is picked it is the int default
     * 0, which no R.id case matches, so both switches fall to their default branch and show all
     * types.
     */
    private int m_iFlagTypeId;

    public FlagsListActivity()
    {
        m_conversationCache = ConversationCache.instanceOf();
    }

    public static boolean isVerboseLog()
    {
        return s_applicationPreferencesCache.getBoolean(ApplicationPreference.ADVANCED_PREFERENCE_DEBUG_VERBOSE_FLAGS);
    }

    /**
     * The message is prefixed with TAG and logged at INFO only while the verbose-flags debug
     * preference is on, so these calls are cheap to leave in the retrieval path.
     */
    public static void log(String msg)
    {
        if (isVerboseLog())
            s_logger.info(TAG + msg);
    }

    /**
     * This is paired with enterOSNScreen in onResume, so the back-channel service sees this screen
     * as active only while the activity is in the foreground.
     */
    @Override protected void onPause()
    {
        super.onPause();
        BackChannelService.exitOSNScreen();
    }

    @Override protected void onResume()
    {
        super.onResume();
        BackChannelService.enterOSNScreen();
    }

    @Override
    protected CursorListRequestCache.CursorListType getListType()
    {
        return CursorListRequestCache.CursorListType.FLAG_LIST;
    }

    /**
     * These two tab ids are what m_iFilterId is compared against everywhere below to choose
     * between assignee and assigner.
     */
    @Override
    public void addFilters()
    {
        addFilter(R.id.osn_tab_flags_assigned_to_you, R.string.flag_assigned_to_you);
        addFilter(R.id.osn_tab_flags_assigned_by_you, R.string.flag_assigned_by_you);
    }

    /**
     * The submenu icon is always shown in the action bar. Setting group 0 as checkable and
     * exclusive means that checking one type item unchecks the others, and ALL starts out checked.
     */
    @Override
    protected void addActionBarActions(Menu menu)
    {
        super.addActionBarActions(menu);

        SubMenu subMenu = menu.addSubMenu(0, ActionButton.FLAGS_ASSIGNMENT.getId(), 0,
                ActionButton.FLAGS_ASSIGNMENT.getContentResourceId());
        subMenu.setIcon(ActionButton.FLAGS_ASSIGNMENT.getDrawableResourceId());
        subMenu.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        addAction(subMenu, ActionButton.FLAGS_TYPE_ALL).setChecked(true);
        addAction(subMenu, ActionButton.FLAGS_TYPE_FYI);
        addAction(subMenu, ActionButton.FLAGS_TYPE_REPLY);
        addAction(subMenu, ActionButton.FLAGS_TYPE_URGENT);
        subMenu.setGroupCheckable(0, true, true);
    }

    /**
     * The assignment button only opens its submenu, so it returns false. Home closes the activity,
     * and any other action is treated as a flag-type choice.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item, ActionButton action)
    {
        if (action.getId() == ActionButton.FLAGS_ASSIGNMENT.getId())
        {
        }
        else if (action.getId() == ActionButton.ANDROID_HOME.getId())
        {
            this.finish();
            return true;
        }
        else
        {
            item.setChecked(true);
            // The item id is stored as the new type and read by buildRestriction and by the next
            // FlagsRetrievalTask.
            m_iFlagTypeId = item.getItemId();
            // Clearing the adapter makes getListAdapter build a fresh one when the list refreshes.
            m_listAdapter = null;
            refreshListActivity();
            return true;
        }

        return false;
    }

    @Override
    public void onFilterChanged(int filterId)
    {
        // The adapter's "assigned to you" setting follows the tab, so a new tab gets a new adapter.
        m_listAdapter = null;
        super.onFilterChanged(filterId);
    }

    /**
     * The adapter is created lazily from the current cursor and the tab state. The activity is
     * passed as the click listener, so buttons inside rows reach onClick below.
     */
    @Override
    public BaseAdapter getListAdapter()
    {
        if (m_listAdapter == null)
        {
            boolean assignedToYou = (m_iFilterId == R.id.osn_tab_flags_assigned_to_you) ? true : false;

            m_listAdapter = new FlagsCursorAdapter(this, m_cursor, assignedToYou, this);
        }
        return m_listAdapter;
    }

    /**
     * Builds the local query filter from the tab and the type. For example, on the "assigned by
     * you" tab with urgent selected, the result is ASSIGNER_ID = userId AND FLAG_TYPE = the
     * PLEASE_REPLY_URGENT value.
     */
    @Override
    protected Restriction buildRestriction()
    {
        long userId = Welvatec.getUserId();
        boolean assignedToYou = (m_iFilterId == R.id.osn_tab_flags_assigned_to_you) ? true : false;

        // showing your own flags
        ColumnRestriction byUser = new ColumnRestriction(XFollowupChatInfoTable.Columns.ASSIGNEE_ID, userId,
                Restriction.ComparisonType.EQUAL);

        // The assignee restriction built above is replaced by one on the assigner column when the
        // "assigned by you" tab is active.
        if (!assignedToYou)
        {
            byUser = new ColumnRestriction(XFollowupChatInfoTable.Columns.ASSIGNER_ID, userId, Restriction.ComparisonType.EQUAL);
        }

        Restriction restToUse = null;
        switch (m_iFlagTypeId)
        {
            case R.id.osn_menu_flags_all:
                restToUse = byUser;
                break;
            case R.id.osn_menu_flags_fyi:
                restToUse = Restriction.createAndRestriction(byUser, SQL_WHERE_FLAG_TYPE_FYI);
                break;
            case R.id.osn_menu_flags_reply:
                restToUse = Restriction.createAndRestriction(byUser, SQL_WHERE_FLAG_TYPE_REPLY);
                break;
            case R.id.osn_menu_flags_urgent:
                restToUse = Restriction.createAndRestriction(byUser, SQL_WHERE_FLAG_TYPE_URGENT);
                break;
            default:
                s_logger.log(Level.WARNING, "[flags]Unknown tab ID of ''{0}'', showing all your flags.", m_iFilterId);
                restToUse = byUser;
        }
        return restToUse;
    }

    @Override
    protected Uri getListItemsUri()
    {
        return XObjectContentUri.X_FOLLOWUP_CHAT_INFO.getUri();
    }

    /**
     * Each page request starts a new task carrying its own start index and length.
     */
    @Override
    protected void startAsynchronousRequestTask(int iStartIndex, int iLength)
    {
        new FlagsRetrievalTask(iStartIndex, iLength).execute((Void[]) null);
    }

    @Override
    protected int getBoilerplateImage()
    {
        // An error image replaces the "no flags" image when the OSN connection is down, so an
        // empty list is not mistaken for having no flags.
        if (isOSNDisconnected())
            return R.drawable.boilerplate_error;
        else
            return R.drawable.boilerplate_no_flags;
    }

    @Override
    protected int getNoItemsStringId()
    {
        // Offline takes precedence over tab. Otherwise the empty text depends on which tab is
        // active.
        if (isOSNDisconnected())
            return R.string.flags_not_available_network;
        else
            return m_iFilterId == R.id.osn_tab_flags_assigned_to_you ? R.string.no_items_flags
                    : R.string.no_items_flags_assigned_by_you;
    }

    @Override
    public void onItemClick(AdapterView<?> av, View v, int iPostion, long id)
    {
        launchPostDetailActivity(iPostion);
    }

    @Override
    public void onClick(View v)
    {
        // Row buttons share this listener, so the row is found from the clicked child view rather
        // than from a position argument.
        int pos = m_listView.getPositionForView(v);

        // view does not belong to a list row
        if (pos == AdapterView.INVALID_POSITION)
            return;

        // The cursor must be moved to that row before FlagProvider reads the chat from it. Ids
        // other than the three handled ones are ignored.
        m_cursor.moveToPosition(pos);
        XChatInfo flag = FlagProvider.getChat(m_cursor);

        switch (v.getId())
        {
            case R.id.osn_document_name:
            case R.id.osn_document_thumbnail:
                DocumentHelper.handleThumbnailClick(this, flag);
                break;
            case R.id.osn_row_action_reply:
                handleReplyClick(flag);
                break;
        }
    }

    /**
     * On a cache hit the reply decision is made immediately. On a miss it is deferred to
     * FetchConversationTask.onPostExecute, which calls the two-argument overload once the
     * conversation arrives.
     */
    private void handleReplyClick(XChatInfo flag)
    {
        XConversationGetInfo conversation = m_conversationCache.get(flag.ConversationID.toLong());
        if (conversation != null)
            handleReplyClick(flag, conversation);
        else
            new FetchConversationTask(flag).execute();
    }

    /**
     * A reply is offered only when the chat type is commentable, the conversation is open and the
     * user's role ranks above VIEWER. Otherwise a short toast explains that replying is not
     * allowed.
     */
    private void handleReplyClick(XChatInfo flag, XConversationGetInfo conversation)
    {
        XConversationInfo conversationInfo = conversation.ConversationInfo;
        XConversationRole conversationRole = conversation.ConversationRole;

        boolean isConversationOpen = ConversationState.isOpen(ConversationState.extractState(conversationInfo));

        boolean showReply = false;
        if (s_chatTypeCache.get(flag.Type).Commentable && isConversationOpen
                && conversationRole.isGreaterThan(XConversationRole.VIEWER))
        {
            showReply = true;
        }

        if (showReply)
            slideInNewActivity(OSNIntentGenerator.buildIntentForReplyToPost(flag));
        else
            Toast.makeText(FlagsListActivity.this, R.string.post_reply_not_allowed_warning, Toast.LENGTH_SHORT).show();

    }

    /**
     * Reads the id from whatever row the cursor is currently on, so callers must position m_cursor
     * first.
     */
    @Override
    protected long getListItemIdFromCursor()
    {
        int idColumnIndex = m_cursor.getColumnIndex(XFollowupChatInfoTable.instanceOf().getIdColumn());
        long listItemId = m_cursor.getLong(idColumnIndex);

        return listItemId;
    }

    @Override
    protected WelvatecSort getDefaultSort()
    {
        return FLAG_SORT_DATE_DESC;
    }

    /**
     * Marking a flag read is fire-and-forget on its own thread and happens only for unread rows.
     * The chat screen opens right away without waiting for it.
     */
    private void launchPostDetailActivity(int iPosition)
    {
        m_cursor.moveToPosition(iPosition);

        XChatInfo flag = FlagProvider.getChat(m_cursor);
        long chatId = flag.ID.toLong();

        boolean isFlagRead = FlagProvider.isRead(m_cursor);
        if (!isFlagRead)
        {
            new MarkFlagReadThread(XObjectID.valueOf(chatId)).start();
        }

        slideInNewActivity(DocsIntentGenerator.buildChatOnClickIntent(this, flag));
    }

    /**
     * Events for flags not assigned to the current user are ignored. A full reload is posted only
     * when the list is currently empty, so the first new flag appears.
     */
    @Override
    public void onFlagChanged(FlagEvent event)
    {
        super.onFlagChanged(event);

        if (!event.AssignedToMe)
            return;

        // If flag is added and list is currently empty, reload data entirely.
        if (m_cursor.getCount() <= 0)
        {
            m_handler.post(m_updateListRunnable);
        }

    }

    /**
     * The like change is written into the local flag table so the row shows it. A failure is only
     * logged, and the list refresh is posted either way.
     */
    @Override
    public void onLikeChanged(XTagableInfo a_object, XObjectID a_likeID, boolean a_updated)
    {
        super.onLikeChanged(a_object, a_likeID, a_updated);
        try
        {
            ContentResolver cr = this.getContentResolver();

            long followupConversationId = a_object.ConversationID.toLong();
            long chatId = a_object.ID.toLong();
            long likeId = a_likeID.toLong();

            FlagProvider.INSTANCE.updateChatForLike(cr, followupConversationId, chatId, likeId, a_updated);
        }
        catch (Exception e)
        {

            s_logger.log(Level.SEVERE, "Unable to update the like count for overview conversation");
        }
        m_handler.post(m_updateListRunnable);

    }

    @Override
    protected boolean doAnnounceNoItemsString()
    {
        return true;
    }

    @Override
    protected int getActionBarTitleResourceId()
    {
        return R.string.titlebar_flags;
    }

    @Override
    public int getInitialFilterId()
    {
        return R.id.osn_tab_flags_assigned_to_you;
    }

    @Override
    protected int getLayoutResourceId()
    {
        return R.layout.generic_list;
    }

    @Override
    protected int getSortCacheId()
    {
        return R.id.osn_sort_id_flags;
    }

    @Override
    protected boolean isActionVisible(ActionButton action)
    {
        return true;
    }

    @Override
    public boolean isFilterable()
    {
        return true;
    }

    /**
     * Returning false means the base activity does not require a login before showing this list.
     */
    @Override
    protected boolean isLoginRequiredForActivity()
    {
        return false;
    }

    @Override
    protected boolean isNavigationMenuSupported()
    {
        return false;
    }

    @Override
    protected boolean isPaginatedList()
    {
        return true;
    }

    /**
     * The task registers itself as the list's filter task before running and releases that
     * registration when it finishes.
     */
    private class FlagsRetrievalTask extends BaseListActivity.BasePaginatedRetrievalTask
    {
        FlagsRetrievalTask(int iStartIndex, int iLength)
        {
            super(iStartIndex, iLength);
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            setListFilterTask(this);
        }

        @Override
        protected Integer doInBackground(Void... unused)
        {
            if (s_logger.isLoggable(Level.FINE))
                s_logger.log(Level.FINE, "[Network] Making a network call to retrieve {0} flags starting at index {1}",
                        new Object[] { m_iLength, m_iStartIndex });

            List<XFollowupChatInfo> flags = null;

            // The tab is read here on the background thread, at the moment the request is built.
            boolean assignedToYou = (m_iFilterId == R.id.osn_tab_flags_assigned_to_you) ? true : false;

            // Requests one page of open followups, both read and unread, newest first, with paging
            // given by FirstResult and NumResults. For example, a start of 20 and a length of 20
            // asks for items 20 to 39.
            final XFollowupFindFilterInfo filter = new XFollowupFindFilterInfo();
            filter.FirstResult = m_iStartIndex;
            filter.NumResults = m_iLength;
            filter.IncludeClosed = false;
            filter.IncludeOpen = true;
            filter.IncludeRead = true;
            filter.IncludeUnread = true;
            // showing your own flags
            filter.IncludeAssignee = assignedToYou;
            filter.IncludeAssigner = !assignedToYou;
            filter.SortField = XFollowupFindSortField.FOLLOWUP_CREATED_DATE;
            filter.SortOrderDescending = true;

            switch (m_iFlagTypeId)
            {

                case R.id.osn_menu_flags_all:
                    // Null is sent for the "all" choice and for any unknown id, so no type list
                    // narrows the request.
                    filter.IncludeTypes = null;
                    break;
                case R.id.osn_menu_flags_fyi:
                    filter.IncludeTypes = Collections.singletonList(XFollowupType.FOR_YOUR_INFORMATION);
                    break;
                case R.id.osn_menu_flags_reply:
                    filter.IncludeTypes = Collections.singletonList(XFollowupType.PLEASE_REPLY);
                    break;
                case R.id.osn_menu_flags_urgent:
                    filter.IncludeTypes = Collections.singletonList(XFollowupType.PLEASE_REPLY_URGENT);
                    break;
                default:
                    s_logger.log(Level.WARNING, "Unknown tab ID of ''{0}'', showing all your flags.", m_iFilterId);
                    filter.IncludeTypes = null;
            }

            try
            {
                log(">>> findFollowups! <<<");

                // A null result is turned into an empty list further down.
                flags = Welvatec.getAPI().call(XFollowupModule.Server.class)
                        .findFollowups(filter);
            }
            catch (final Exception e)
            {

                // The error is raised only when the exception did not just update the connection
                // state. In either case the task returns 0 without touching the local table.
                if (!WelvatecExceptionUtil.setConnectionStateIfNetworkStatusChanged(e))
                    raiseException(e, R.string.error_flags_retrieval);

                return 0;
            }

            // On the first page the local table is wiped so that stale flags disappear. The
            // finally block records the list type in the request cache even when the delete fails.
            if (isInitialRequest())
            {
                try
                {
                    FlagProvider.INSTANCE.deleteAll(getContentResolver());
                }
                catch (Exception e)
                {
                    raiseException(e, R.string.error_flags_remove_database);
                }
                finally
                {
                    s_cursorListRequestCache.put(getListType());
                }
            }

            if (flags == null)
            {
                flags = new ArrayList<XFollowupChatInfo>();
            }

            final int iNumFlags = flags.size();

            log(" number of flags returned: " + iNumFlags);

            if (isVerboseLog())
            {
                int i = 1;
                for (XFollowupChatInfo flag : flags)
                {
                    log("Flag " + i++ + ":LimitedFollowupEnabled=" + flag.LimitedFollowupEnabled);
                }
            }
            // A short page means the server has no more data. For example, a length of 20 with 7
            // returned stops further paging, and so does 0.
            if (iNumFlags < m_iLength)
            {
                m_bEndOfDataOnServer = true;
            }

            // With nothing returned, both the insert and resetManagedQuery are skipped.
            if (iNumFlags == 0)
                return iNumFlags;

            try
            {
                // A failed insert is logged and raised, but resetManagedQuery still runs
                // afterwards.
                FlagProvider.INSTANCE.bulkInsert(getContentResolver(), flags);

            }
            catch (Exception e)
            {
                log("Error inserting flags in db cache:" + e);
                raiseException(e, R.string.error_flags_insert_database);
            }

            resetManagedQuery();

            return iNumFlags;
        }

        @Override
        protected void onPostExecute(Integer cnt)
        {
            super.onPostExecute(cnt);
            releaseListFilterTask();
        }

    }

    /**
     * Fetches a conversation on a background thread and caches it, then finishes the reply
     * decision on the UI thread.
     */
    private class FetchConversationTask extends AsyncTask<Void, Void, Void>
    {
        private XConversationGetInfo m_conversation;
        private XChatInfo m_chat;

        public FetchConversationTask(XChatInfo chat)
        {
            m_chat = chat;
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                m_conversation = Welvatec.getAPI().call(XConversationModule.Server.class)
                        .getConversation(m_chat.ConversationID);
                // If getConversation returns null, reading ConversationInfo throws and the
                // exception is caught. m_conversation then stays null, and onPostExecute returns
                // without acting.
                m_conversationCache.put(m_conversation.ConversationInfo.ID.toLong(), m_conversation);

            }
            catch (Exception e)
            {
                s_logger.log(Level.SEVERE, "[flags]Unable to fetch document", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            // fetch failed; the error has already been logged
            if (m_conversation == null)
                return;
            handleReplyClick(m_chat, m_conversation);
        }

    }

    /**
     * Being a static nested thread, it holds no reference to the activity. It sends a one-element
     * list containing the chat id.
     */
    private static final class MarkFlagReadThread extends Thread
    {
        private XObjectID m_chatId;

        public MarkFlagReadThread(XObjectID chatId)
        {
            m_chatId = chatId;
        }

        @Override
        public void run()
        {
            List<XObjectID> chatIds = new ArrayList<XObjectID>(1);
            chatIds.add(m_chatId);
            try
            {
                XAPI api = Welvatec.getAPI();
                // When no API is available or no session is active, the call is skipped with a
                // warning instead of failing.
                if (api == null || !Welvatec.isLoggedIn())
                {
                    s_logger.warning("[flags]Unable to mark a flag as read because the session is invalid");
                }
                else
                {
                    api.call(XFollowupModule.Server.class).markFollowupsRead(chatIds);
                }
            }
            catch (Exception e)
            {
                s_logger.log(Level.SEVERE, "[flags]Unable to mark a flag as read", e);
            }
        }

    }

    /**
     * A single static instance is shared by all instances of this activity, so conversations
     * cached for replies remain available after the activity is recreated.
     */
    private static final class ConversationCache extends EvictingCache<Long, XConversationGetInfo>
    {
        private static final ConversationCache s_instance = new ConversationCache();

        private ConversationCache()
        {
            super("osn-followup_conversation-cache", 50 * 4, true, 0);
        }

        public static ConversationCache instanceOf()
        {
            return s_instance;
        }
    }

}
