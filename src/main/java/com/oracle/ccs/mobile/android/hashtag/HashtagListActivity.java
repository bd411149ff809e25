/*
 * Shows a paginated list of chats tagged with one hashtag, with follow and unfollow actions and a
 * filter between recent chats and chats by followed users. Pages are built by
 * createBatchedRequest, sent through queueVolleyRequest, and appended by handleBatchedResponse,
 * which advances m_startingIndex by the number of chats received. When the intent gives only the
 * id or only the name, RetrieveHashtagIDTask fetches the other. If the name was missing, that task
 * also queues the first page once the name is known. Hashtag added or removed events are applied
 * to the list through runnables posted to m_handler. The follow state m_follow is read from the
 * shared followed-hashtag cache, and FollowUnFollowHashtagTask flips it and writes the change back
 * to that cache.
 */
package com.oracle.ccs.mobile.android.hashtag;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.oracle.ccs.documents.android.application.DocsIntentGenerator;
import com.oracle.ccs.mobile.BatchedRequestType;
import com.oracle.ccs.mobile.Hashtag;
import com.oracle.ccs.mobile.ObjectType;
import com.oracle.ccs.mobile.UserLocation;
import com.oracle.ccs.mobile.WelvatecObject;
import com.oracle.ccs.mobile.android.LiveDataListActivity;
import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.application.OSNIntentGenerator;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.async.BaseAdapterRunnable;
import com.oracle.ccs.mobile.android.async.PooledAsyncTask;
import com.oracle.ccs.mobile.android.bc.FlagEvent;
import com.oracle.ccs.mobile.android.conversation.async.ChatFlagTask;
import com.oracle.ccs.mobile.android.hashtag.cache.FollowedHashtagCache;
import com.oracle.ccs.mobile.android.ui.actionbar.ActionButton;
import com.oracle.ccs.mobile.annotations.FeatureFlag;
import com.oracle.ccs.mobile.util.StringUtil;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

import welvatec.common.modules.chat.infos.XChatInfo;
import welvatec.common.modules.hashtag.XHashTagModule;
import welvatec.common.modules.hashtag.infos.XHashTagInfo;
import welvatec.common.modules.hashtag.infos.XHashTagMessagesFilterInfo;
import welvatec.common.modules.hashtag.infos.XHashTagMessagesInfo;
import welvatec.common.modules.tag.infos.XTagableInfo;
import welvatec.core.api.XAPI;
import welvatec.core.api.XAPIPackage;
import welvatec.core.exceptions.infos.XExceptionInfo;
import welvatec.core.id.XObjectID;

public class HashtagListActivity extends LiveDataListActivity<WelvatecObject>
{

    /**
     * Static, so every instance of this activity reads the same cache. A follow or unfollow made
     * by one instance is seen by the next check in another.
     */
    static final FollowedHashtagCache  s_followingHashtagCache = FollowedHashtagCache.instanceOf();

    /**
     * A Handler made with the no-argument constructor is bound to the looper of the thread that
     * creates the activity. List edits from events are posted here so they run on that thread.
     */
    protected final Handler            m_handler               = new Handler();
    protected int                      m_iLastVisiblePositionTop = -1;
    protected int                      m_iScrollState            = -1;
    /**
     * Set when the name had to be fetched by id. In that case getListItemsAsynchronously queued no
     * page request, so onPostExecute uses this flag to queue it once the name is known.
     */
    boolean                            m_hashTagBlank            = false;
    /**
     * Stays null until addActionBarActions runs. setFollowButtonsVisible and the follow task use
     * both items, so the menu must be built before either runs.
     */
    private MenuItem                   m_FollowMenuItem          = null;
    /**
     * Sent as OnlyMessagesByFollowedUsers in every page request. onFilterChanged sets it to true
     * for any filter other than recent.
     */
    private boolean                    m_onlyFollowedUsers       = false;
    private MenuItem                   m_UnFollowMenuItem        = null;
    /**
     * Whether this hashtag is followed by the current user, taken from the followed hashtag
     * cache
     */
    private boolean                    m_follow;

    /**
     * A value of 0 or below means the id is not known yet, and RetrieveHashtagIDTask looks it up
     * by name.
     */
    private long                       m_hashtagId;

    /**
     * Blank means only the id came with the intent. Page requests filter by name, so the name must
     * be fetched before any page is asked for.
     */
    private String                     m_hashtagName;

    /**
     * This task fills in whichever of the name and id is missing, then reads the follow state from
     * the cache. Failures are logged, and a name that could not be fetched stops the first page.
     */
    private final class RetrieveHashtagIDTask extends PooledAsyncTask<Void, Void, Void>
    {
        boolean m_exceptionEncountered = false;
        boolean m_isFirstMessages      = true;

        @Override
        protected Void doInBackground(Void... params)
        {
            // the title and presence are only updated when no page has been loaded yet
            m_isFirstMessages = m_startingIndex.get() == 0;
            try
            {
                XAPI api = Welvatec.getAPI();
                // The name is resolved first because the id lookup below needs it.
                if (StringUtil.isBlank(m_hashtagName))
                {
                    m_hashTagBlank = true;
                    XHashTagInfo hashTagInfo = api.call(XHashTagModule.Server.class).getHashTag(
                            new XObjectID(m_hashtagId));
                    m_hashtagName = hashTagInfo.Name;
                }
                if (m_hashtagId <= 0)
                {
                    XHashTagInfo hashTagInfo = api.call(XHashTagModule.Server.class)
                            .findHashTagByName(m_hashtagName);
                    // Once both fields are filled in, later runs of this task skip both server
                    // calls and only re-read the follow state.
                    m_hashtagId = hashTagInfo.ID.toLong();
                }
                // Read here, after the id is final, because the cache is keyed by the hashtag's
                // object id.
                m_follow = s_followingHashtagCache.containsKey(new XObjectID(m_hashtagId));

            }
            catch (Exception x)
            {
                m_exceptionEncountered = true;
                s_logger.log(Level.WARNING, x.getMessage(), x);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // Stops only when the name is still unknown. If the name was found but a later step
            // failed, the title, buttons and first page still go ahead with the id as it stands.
            if (m_exceptionEncountered && StringUtil.isBlank(m_hashtagName))
            {
                return;
            }
            // Only true when the task started before any page was loaded. This keeps the title and
            // presence from being reset on later loads.
            if (m_isFirstMessages)
            {
                setActionBarTitle("#" + m_hashtagName);
                enterHashtag();
            }

            setFollowButtonsVisible();
            // No page request was sent earlier while the name was blank. This sends it now,
            // starting from the current m_startingIndex.
            if (m_hashTagBlank)
            {
                m_hashTagBlank = false;

                // this was blank because we start with the hashtag id
                queueVolleyRequest(createBatchedRequest(m_startingIndex.get(), NUM_ITEMS));
            }
        }
    }

    @Override
    protected List<XAPIPackage> createBatchedRequest(int iFirstResult, int iNumResults)
    {

        // The filter selects by hashtag name, not id, and asks for newest first. FirstResult and
        // NumResults come straight from the paging index.
        XHashTagMessagesFilterInfo filter = new XHashTagMessagesFilterInfo();
        filter.FirstResult = iFirstResult;
        filter.NumResults = iNumResults;
        filter.SortOrderDescending = true;
        filter.HashTagName = m_hashtagName;
        filter.OnlyMessagesByFollowedUsers = m_onlyFollowedUsers;

        XAPIPackage xapip = new XAPIPackage();

        xapip.stuff(XHashTagModule.Server.class).getTaggedMessages(filter);

        // Exactly one package is sent, which is why handleBatchedResponse reads only responses[0].
        return Collections.singletonList(xapip);
    }

    
    @Override
    protected void handleBatchedResponse(Object[] responses)
    {
        // A server error is reported as a HASH_CHATS failure and leaves the list and paging index
        // unchanged.
        if ( responses[0] instanceof XExceptionInfo )
        {
            raiseBatchedError( (XExceptionInfo) responses[0], BatchedRequestType.HASH_CHATS);
            return;
        }

        try
        {

            final XHashTagMessagesInfo chatsInfo = (XHashTagMessagesInfo) responses[0];

            m_bEndOfDataOnServer = chatsInfo.EndOfData;
            final List<XChatInfo> newChats = chatsInfo.ChatInfos;

            if (newChats != null)
            {
                // m_startingIndex counts chats received so far, so the next page starts after
                // them. For example, two pages of 20 move it from 0 to 20 and then to 40.
                m_startingIndex.addAndGet(newChats.size());
            }

            // A null or empty page selects the no-more-items runnable. Any other page selects the
            // list update runnable.
            final Runnable updateDataRunnable = (newChats == null || (newChats.size() == 0))
                    ? m_noMoreItemsRunnable
                    : m_updateListRunnable;

            if (updateDataRunnable == m_updateListRunnable)
            {
                // The chats are wrapped as CHAT objects and appended before the runnable is
                // posted. The runnable only updates the display.
                List<WelvatecObject> newObjects = WelvatecObject.wrap(newChats, ObjectType.CHAT);
                m_backingList.addAll(newObjects);
                m_listAdapter.notifyDataSetChanged();
            }

            // Runs for every page, not only the first. Each response sets the title, sends the
            // presence enter intent again and refreshes the follow buttons.
            setActionBarTitle("#" + m_hashtagName);
            enterHashtag();
            setFollowButtonsVisible();
            m_handler.post(updateDataRunnable);

        }
        catch (Exception x)
        {
            x.printStackTrace();
        }
    }

    /**
     * Adds the hashtag specific follow & unfollow actions.
     */
    @Override
    public void addActionBarActions(Menu menu)
    {
        super.addActionBarActions(menu);
        // Both items are always added. Which one shows is decided later by isActionVisible and
        // setFollowButtonsVisible from m_follow.
        m_FollowMenuItem = addAction(menu, ActionButton.HASHTAG_FOLLOW);
        m_UnFollowMenuItem = addAction(menu, ActionButton.HASHTAG_UNFOLLOW);
    }

    /**
     * Adds the hashtag specific filters, recent (default) & follow.
     */
    @Override
    public void addFilters()
    {
        addFilter(R.id.osn_tab_filter_recent, R.string.hashtag_filter_recent);
        addFilter(R.id.osn_tab_filter_follow, R.string.hashtag_filter_follow);
    }

    /**
     * Clears out the backing list and reloads it from the start for the selected filter.
     */
    @Override
    public void onFilterChanged(int optionId)
    {
        // Paging is reset so the new filter loads from index 0. Clearing the end-of-data flag
        // keeps a previous filter's last page from stopping the load.
        m_backingList.clear();
        m_startingIndex.set(0);
        m_bEndOfDataOnServer = false;
        super.onFilterChanged(optionId);
        // Read after super.onFilterChanged, which is expected to store the newly selected id in
        // m_iFilterId.
        if (m_iFilterId != R.id.osn_tab_filter_recent)
        {
            m_onlyFollowedUsers = true;
        }
        else
        {
            m_onlyFollowedUsers = false;
        }
        // get new set of items
        getListItemsAsynchronously(0, NUM_ITEMS);
    }

    @Override
    public void onFlagChanged(FlagEvent event)
    {
        super.onFlagChanged(event);
        final XObjectID conversationId = event.ChatId;

        // Flag changes for chats that are not shown are ignored.
        if ( !isInList( conversationId ) )
        {
            return;
        }

        // The task is given the adapter and an iterator over the current backing list, and it
        // applies the flag change to those items.
        final ChatFlagTask flagTask = new ChatFlagTask(event, m_listAdapter, m_backingList.iterator());
        flagTask.execute();
    }

    /**
     * Handle a chat being tagged with this hashtag.
     */
    @Override
    public void onHashTagAdded(final XHashTagInfo hashTag, final XChatInfo chat)
    {
        // Events for other hashtags are ignored. The comparison is by id, so it depends on
        // m_hashtagId having been resolved.
        if (hashTag.ID.toLong() != m_hashtagId)
        {
            return;
        }

        final long myUserID = Welvatec.getUserId();
        // The on-behalf-of creator is checked before the plain creator. When both are null, the
        // chat is treated as not the user's own.
        final boolean bIsMyChat = chat.CreatedOnBehalfOfUserID != null
                ? myUserID == chat.CreatedOnBehalfOfUserID.toLong()
                : chat.CreatedByUserID != null
                        ? myUserID == chat.CreatedByUserID.toLong()
                        : false;

        // The scroll state is captured now, before the insert, so ChatCreatedRunnable can restore
        // it after the list grows by one row.
        int iScrollToPosition = m_listView.getFirstVisiblePosition();
        // an empty list has no first child, so no offset is kept
        final View firstChild = m_listView.getChildAt(0);
        // A value of -1 means no offset was captured. ChatCreatedRunnable then restores nothing
        // for chats by other users.
        int iOffsetFromTopPixels = firstChild != null ? firstChild.getTop() : -1;
        m_handler.post(
                new ChatCreatedRunnable(chat, bIsMyChat, iScrollToPosition, iOffsetFromTopPixels));
    }

    /**
     * Handle a chat having this hashtag removed.
     */
    @Override
    public void onHashTagRemoved(final XHashTagInfo hashTag, final XChatInfo chat)
    {
        if (hashTag.ID.toLong() != m_hashtagId)
        {
            return;
        }

        // A linear search over the backing list. Only the first chat with a matching id is taken.
        final long idToRemove = chat.ID.toLong();
        int iRemoveIndex = -1;
        int iIndex = 0;

        for (final WelvatecObject currentItem : m_backingList)
        {
            final XChatInfo currentChat = currentItem.ChatInfo;
            final long idToTest = currentChat.ID.toLong();

            if (idToTest == idToRemove)
            {
                iRemoveIndex = iIndex;
                break;
            }

            iIndex++;
        }

        // -1 means the chat is not shown, so nothing is posted.
        if (iRemoveIndex > -1)
        {
            // The index is computed now, but the removal runs later when the handler gets to it.
            m_handler.post(new ChatRemovedRunnable(iRemoveIndex));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The click position is used directly as an index into the backing list.
        final XChatInfo chat = m_backingList.get(position).ChatInfo;
        final String chatType = chat.ConversationObjectType;
        // An unknown type string gives null. The click is then logged and ignored.
        final ObjectType objectType = ObjectType.findTypeById(chatType);

        if (objectType == null)
        {
            s_logger.log(Level.SEVERE, "No clickthrough added for type {0}, unable to launch new activity.", chatType);
            return;
        }

        // Only conversation and one-on-one chats open an activity. Every other known type is only
        // logged.
        switch (objectType)
        {
        case CONVERSATION:
        case ONE_ON_ONE:
            final Intent intent = DocsIntentGenerator.buildChatOnClickIntent(getContext(), chat);
            startActivity(intent);
            break;

        default:
            s_logger.log(Level.SEVERE,
                    "No clickthrough added for known type {0}, unable to launch new activity.",
                    objectType);
            break;
        }
    }

    /**
     * Adds support for the hashtag specific follow & unfollow actions
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item, ActionButton action)
    {
        switch (action)
        {
        // Both actions run the same task. The task decides whether to follow or unfollow from
        // m_follow at the time it runs.
        case HASHTAG_FOLLOW:
        case HASHTAG_UNFOLLOW:
            new FollowUnFollowHashtagTask().execute();
            return true;
        default:
            return super.onOptionsItemSelected(item, action);
        }

    }

    /**
     * Handle a chat marked 'starred'.
     */
    @Override
    public void onStarChanged(XTagableInfo content, ObjectType type, boolean notificationOnly)
    {
        final XObjectID conversationId = content.ID;

        // Star changes for chats that are not in this list are ignored.
        if ( !isInList( conversationId ) )
        {
            return;
        }

        // Discard that information and refresh the whole list
        // to ensure the star icon is set properly.

        m_handler.post(new BaseAdapterRunnable(m_listAdapter));
    }

    @Override
    protected String getActionBarTitle()
    {
        // Returns null while the name is still unknown, that is, until RetrieveHashtagIDTask has
        // filled it in.
        return StringUtil.isNotBlank( m_hashtagName ) ? "#" + m_hashtagName : null;
    }

    @Override
    protected void getListItemsAsynchronously(int startingIndex, int endingIndex)
    {
        super.getListItemsAsynchronously(startingIndex, endingIndex);

        // With no name, no request can be built, so the task queues the page after it fetches the
        // name.
        if (StringUtil.isBlank(m_hashtagName))
        {
            // only the id is known, the name has to be fetched first
            new RetrieveHashtagIDTask().execute();
        }
        else
        {
            // With a name, the page request goes out at once, even while the id is still being
            // looked up.
            queueVolleyRequest( createBatchedRequest(startingIndex, endingIndex));
            // A missing long extra reads as 0, so this is the case where the intent carried only
            // the name.
            if (m_hashtagId == 0)
            {
                new RetrieveHashtagIDTask().execute();
            }
            else
            {
                // The follow state is refreshed from the shared cache on every load. This lets the
                // buttons pick up follows made elsewhere.
                m_follow = s_followingHashtagCache.containsKey(new XObjectID(m_hashtagId));
            }
        }
    }

    @Override
    protected int getNoItemsStringId()
    {
        // The empty-list text depends on the filter: a general message for recent, and a
        // follow-specific one for the followed-users filter.
        if (m_iFilterId != R.id.osn_tab_filter_recent)
        {
            return R.string.no_items_hashtags_follow;
        }
        else
        {
            return R.string.no_items_hashtags;
        }
    }

    /**
     * Extracts the hashtag name and id from the intent extras.
     */
    @Override
    protected void initializeIntentExtras(Bundle extras)
    {
        super.initializeIntentExtras(extras);
        // A missing name extra gives null, which the blank checks treat like an empty name. A
        // missing id gives 0.
        m_hashtagName = extras
                .getString("osn.intent.hashtag.name");
        m_hashtagId = extras.getLong("osn.intent.hashtag.id");
    }

    /**
     * Returns an {@link HashtagListAdapter}.
     */
    @Override
    protected ArrayAdapter<WelvatecObject> initializeListAdapter()
    {
        ArrayAdapter<WelvatecObject> listAdapter = new HashtagListAdapter(HashtagListActivity.this,
                m_backingList, R.layout.hashtag_list_row, m_hashtagName);
        // Long clicks are turned off for the rows.
        m_listView.setLongClickable(false);
        return listAdapter;
    }

    @Override
    protected boolean isActionVisible(ActionButton action)
    {
        // Only the two hashtag actions depend on m_follow, and exactly one of them is visible at a
        // time. Every other action stays visible.
        switch (action)
        {
        // This action is visible while the hashtag is not
        // followed by the current user.
        case HASHTAG_FOLLOW:
            return !m_follow;

        // This action is visible while the hashtag is
        // followed by the current user.
        case HASHTAG_UNFOLLOW:
            return m_follow;

        default:
            return true;
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Each pause sends the presence exit intent, which is paired with the enter sent on
        // resume.
        exitHashtag();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Skipped while the activity is first being created. In that case the enter intent is sent
        // once the first page or the hashtag lookup completes.
        if (!m_bIsActivityBeingCreated)
        {
            enterHashtag();
        }
    }

    private void enterHashtag()
    {
        // Presence is only reported when the feature flag is on. The hashtag is identified by both
        // its id and name as they stand at that moment.
        if (FeatureFlag.ENABLE_PRESENCE_SERVICE.Enabled)
        {
            UserLocation location = new UserLocation(
                    new Hashtag(new XObjectID(m_hashtagId), m_hashtagName));
            // true marks entering the hashtag. exitHashtag sends the same location with false.
            startService(OSNIntentGenerator.buildIntentForPresenceService(location, true));
        }
    }

    private void exitHashtag()
    {
        if (FeatureFlag.ENABLE_PRESENCE_SERVICE.Enabled)
        {
            UserLocation location = new UserLocation(
                    new Hashtag(new XObjectID(m_hashtagId), m_hashtagName));
            startService(OSNIntentGenerator.buildIntentForPresenceService(location, false));
        }
    }

    /**
     * Verify if the chat identified by the provided ID exists in the list for this activity.
     *
     * @param chatId the id of the chat to test
     * @return true if the chat still exists in the list
     */
    private boolean isInList(final XObjectID chatId)
    {
        // Chats are matched by their long id value, not by object identity.
        final long id = chatId.toLong();

        for (final WelvatecObject wrapper : m_backingList)
        {
            if (wrapper.ChatInfo.ID.toLong() == id)
            {
                return true;
            }
        }

        return false;
    }

    private void setFollowButtonsVisible()
    {
        // The visible item is also enabled each time, so a button disabled elsewhere becomes
        // usable again after a refresh.
        if (m_follow)
        {
            m_FollowMenuItem.setVisible(false);
            m_UnFollowMenuItem.setVisible(true);
            m_UnFollowMenuItem.setEnabled(true);
        }
        else
        {
            m_FollowMenuItem.setVisible(true);
            m_FollowMenuItem.setEnabled(true);
            m_UnFollowMenuItem.setVisible(false);
        }
    }

    /**
     * The title comes from {@link #getActionBarTitle()}, so no title resource id is used.
     */
    @Override
    protected int getActionBarTitleResourceId()
    {
        return 0;
    }

    /**
     * Starts on the recent filter.
     */
    @Override
    public int getInitialFilterId()
    {
        return R.id.osn_tab_filter_recent;
    }
    @Override
    protected int getLayoutResourceId()
    {
        return R.layout.generic_list;
    }

    /**
     * @return true
     */
    @Override
    public boolean isFilterable()
    {
        return true;
    }

    @Override
    protected boolean isPaginatedList()
    {
        return true;
    }

    /**
     * Follows or unfollows the hashtag on the server, based on m_follow, off the main thread.
     * After success it flips m_follow, updates the shared cache, switches the buttons and shows a
     * toast. On failure it only restores the buttons, so m_follow and the cache keep matching the
     * last known server state.
     */
    private class FollowUnFollowHashtagTask extends PooledAsyncTask<Void, Void, Void>
    {
        boolean m_exceptionEncountered = false;

        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                XAPI api = Welvatec.getAPI();

                XObjectID hashtagID = new XObjectID(m_hashtagId);

                // When the hashtag is not followed yet, it is followed. Otherwise it is
                // unfollowed.
                if (!m_follow)
                {
                    api.call(XHashTagModule.Server.class).followHashTag(hashtagID);
                }
                else
                {
                    api.call(XHashTagModule.Server.class).unfollowHashTag(hashtagID);
                }
            }
            catch (Exception x)
            {
                m_exceptionEncountered = true;
                s_logger.log(Level.WARNING, x.getMessage(), x);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            if (m_exceptionEncountered)
            {
                setFollowButtonsVisible();
                return;
            }

            // m_follow is flipped only after the server call succeeded.
            m_follow = !m_follow;
            // for hashfollow cache
            XObjectID hashTagObjectID = new XObjectID(m_hashtagId);

            if (m_follow)
            {
                // The id is stored as both key and value. Readers only check containsKey with an
                // equal XObjectID.
                s_followingHashtagCache.put(hashTagObjectID, hashTagObjectID);
            }
            else
            {
                s_followingHashtagCache.remove(hashTagObjectID);
            }
            String sToast = "";
            if (m_follow)
            {
                sToast = GlobalContext.getContext().getString(R.string.hashtag_toast_follow,
                        m_hashtagName);

                m_FollowMenuItem.setVisible(false);
                m_UnFollowMenuItem.setVisible(true);
            }
            else
            {
                sToast = GlobalContext.getContext().getString(R.string.hashtag_toast_unfollow,
                        m_hashtagName);
                m_FollowMenuItem.setVisible(true);
                m_UnFollowMenuItem.setVisible(false);
            }
            // Applies the same visibility again and also enables the shown item.
            setFollowButtonsVisible();
            // The toast uses the global context rather than the activity's.
            Toast.makeText(GlobalContext.getContext(), sToast, Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * Removes one chat from the backing list by its index, which was found in onHashTagRemoved.
     * Run through m_handler.
     */
    private final class ChatRemovedRunnable implements Runnable
    {
        private int m_removeIndex;

        /**
         * Instantiates a runnable that removes the chat at the given index from the list.
         */
        public ChatRemovedRunnable(int iRemoveIndex)
        {
            m_removeIndex = iRemoveIndex;
        }

        /**
         * Remove the chat and show the empty text when the list becomes empty.
         */
        @Override
        public void run()
        {
            m_backingList.remove(m_removeIndex);

            // The paging index is kept equal to the number of chats held. For example, with 20
            // chats loaded, one removal makes the next page start at 19.
            m_startingIndex.decrementAndGet();
            m_listAdapter.notifyDataSetChanged();

            // When the last chat is removed, the list is replaced by the no-items text.
            if (m_backingList.size() == 0)
            {
                hideAllAndDisplayNoItemsText();
            }
        }
    }

    /**
     * Adds a chat that just received this hashtag at the top of the list and keeps the view
     * steady. For the user's own chat, it jumps to the saved first visible row. For other chats,
     * it keeps the row that was on screen in place.
     */
    private final class ChatCreatedRunnable implements Runnable
    {
        // Chat
        private boolean m_bIsMyChat       = false;
        private XChatInfo m_chatInfo         = null;
        private int m_iOffsetFromTopPixels = -1;
        private int     m_iScrollToPosition = -1;

        /**
         * Instantiates a new runnable. Use this when a new chat is added
         * to a list.
         */
        private ChatCreatedRunnable(XChatInfo chatInfo, boolean bIsMyChat, int iScrollToPosition,
                int iOffsetFromTopPixels)
        {
            m_chatInfo = chatInfo;
            m_bIsMyChat = bIsMyChat;
            m_iScrollToPosition = iScrollToPosition;
            m_iOffsetFromTopPixels = iOffsetFromTopPixels;
        }

        /**
         * Insert the chat at the top and restore the scroll position.
         */
        @Override
        public void run()
        {
            // Inserted through the adapter at index 0. The paging index then goes up by one so the
            // next page does not repeat a chat.
            m_listAdapter.insert(WelvatecObject.wrap(m_chatInfo), 0);
            m_startingIndex.incrementAndGet();

            m_listAdapter.notifyDataSetChanged();

            if (m_bIsMyChat)
            {
                // For the user's own chat, only the saved row index is restored, without the pixel
                // offset.
                m_listView.setSelection(m_iScrollToPosition);
            }
            else if ( m_iScrollToPosition >= 0 && m_iOffsetFromTopPixels >= 0)
            {
                // The restore only happens when both the position and the pixel offset were
                // captured. The saved position is moved down by one, so 5 becomes 6, and the old
                // pixel offset is kept.
                m_iScrollToPosition = m_iScrollToPosition + 1;
                m_listView.setSelectionFromTop(m_iScrollToPosition, m_iOffsetFromTopPixels);
            }
        }
    }

}
