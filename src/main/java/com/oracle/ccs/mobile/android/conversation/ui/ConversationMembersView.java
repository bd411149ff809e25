/*
 * Keeps the horizontal strip of members for one conversation. It holds a list of entries plus a
 * matching id set, fills the list a page at a time from the server, and updates it from presence
 * and membership events. The constructor adds the current user and sets up the progress bar, the
 * list, the popup menu and the first page fetch. A scroll listener starts the next page fetch once
 * the last loaded position is visible. Tapping an entry opens an overlay menu with profile and
 * remove actions, and tapping the plus tile opens member management. Every change to the list
 * order is applied by one coalesced sort posted through a Handler.
 */
package com.oracle.ccs.mobile.android.conversation.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.application.OSNIntentGenerator;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.async.PooledAsyncTask;
import com.oracle.ccs.mobile.android.bc.IActivityCallback;
import com.oracle.ccs.mobile.android.conversation.ConversationHelper;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.ccs.mobile.android.ui.overlaymenu.Overlay;
import com.oracle.ccs.mobile.android.ui.overlaymenu.OverlayItem;
import com.oracle.ccs.mobile.android.util.WelvatecExceptionUtil;
import com.oracle.webcenter.cloud.documents.android.R;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import welvatec.common.modules.conversation.XConversationModule;
import welvatec.common.modules.conversation.enums.XConversationRole;
import welvatec.common.modules.conversation.infos.XConversationEnterExitInfo;
import welvatec.common.modules.conversation.infos.XConversationMemberChangeInfo;
import welvatec.common.modules.conversation.infos.XConversationMemberInfo;
import welvatec.common.modules.conversation.infos.XConversationMembersSortedPagedInfo;
import welvatec.common.modules.group.infos.XGroupInfo;
import welvatec.common.modules.member.XMemberModule;
import welvatec.common.modules.member.infos.XMemberInfo;
import welvatec.common.modules.user.XUserModule;
import welvatec.common.modules.user.infos.XUserInfo;
import welvatec.core.api.XAPI;
import welvatec.core.api.XAPIPackage;
import welvatec.core.id.XObjectID;

final public class ConversationMembersView implements
                          Overlay.OnActionItemClickListener, RecyclerViewListener
{
    /**
     * Page size asked of the server; m_startingIndex then advances by the number of members
     * actually returned, not by this constant.
     */
    private static final int NUM_ITEMS = 30;
    /**
     * Called after each non-empty page is merged, with the external-user flag gathered so far.
     */
    private UsersLoadedCallback usersLoadedCallback;

    public void setCallback(final UsersLoadedCallback usersLoadedCallback)
    {
        this.usersLoadedCallback = usersLoadedCallback;
    }

    /**
     * Ignores events for other conversations. An exit removes the id only from the entered set, so
     * the entry stays in the list. An enter for an unknown id fetches the member synchronously on
     * the calling thread. If that fetch fails, it adds a minimal entry built from the event's user
     * id and name. In both cases the id is then marked entered, and a resort moves it ahead of
     * members who are not present.
     */
    public void onConversationPresenceChanged(XConversationEnterExitInfo enterInfo, final IActivityCallback.EnterExitType change) {
        // Ids are compared by their long values, not by object identity.
        if (m_conversationId.toLong() != enterInfo.ConversationID.toLong())
        {
            return;
        }
        XObjectID enterId = enterInfo.UserID;
        if (change == IActivityCallback.EnterExitType.EXITED)
        {
            m_enteredIds.remove(enterInfo.UserID);
            return;
        }
        else
        {
            if (!m_memberIds.contains(enterId))
            {
                try {
                    XMemberModule.Server proxy = Welvatec.getAPI().call(XMemberModule.Server.class);
                    XMemberInfo memberInfo = proxy.getMember(enterInfo.UserID);
                    // put(MemberEntry) has no duplicate check of its own; the contains test above
                    // is what keeps ids unique.
                    put(buildEntry(memberInfo));
                } catch (Exception e) {
                    String msg = MessageFormat.format("Unable to retrieve member with ID {0}", enterId);
                    s_logger.log(Level.SEVERE, msg, e);

                    // Fallback entry with no wall or picture ids, so the adapter has only the name
                    // to show.
                    MemberEntry memberEntry = new MemberEntry();
                    memberEntry.ID = enterId;
                    memberEntry.DisplayName = enterInfo.UserName;
                    memberEntry.WallID = null;
                    memberEntry.Outsider = false;

                    put(memberEntry);
                }
            }

            // The id is marked entered whether or not the member fetch succeeded.
            m_enteredIds.add(enterInfo.UserID);
        }

        sortMemberList();
    }

    /**
     * Added users go through put(XUserInfo), which skips nulls and ids already shown. Removed
     * users are matched by id only, because MemberEntry equality rests on the ID. A resort happens
     * if the added list is non-null, even when empty, or if any removed id was actually present.
     */
    public void onConversationMembershipChanged(List<XUserInfo> added, List<XUserInfo> removed)
    {
        boolean sort = false;
        if (added != null)
        {
            for (XUserInfo addedInfo : added)
            {
                put(addedInfo);
            }
            sort = true;
        }

        if (removed != null)
        {
            for (XUserInfo removedInfo : removed)
            {
                MemberEntry me = buildEntry(removedInfo);
                // remove returns true only when the id was in m_memberIds, so unknown removals
                // alone do not trigger a sort.
                sort |= remove(me);
            }
        }

        if (sort)
        {
            sortMemberList();
        }
    }

    private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

    /**
     * Captured once here; the comparator instead asks Welvatec.getUserId() on every comparison.
     */
    private final long m_lUserId;
    /**
     * Sentinel id of the add-member tile; the comparator puts it first, and tapping it opens
     * member management instead of the popup.
     */
    private static final int PLUS_ID = -1;

    private final Context m_context;
    private XConversationRole m_conversationRole;
    /**
     * Server offset for the next page; the scroll listener also uses it as the visible-position
     * threshold for fetching.
     */
    private final AtomicInteger m_startingIndex;
    /**
     * Set in onPreExecute and cleared in onPostExecute, so the scroll listener does not start a
     * second fetch while one is running.
     */
    private final AtomicBoolean m_retrievingItems;
    private ConversationMembersViewAdapter m_adapter;
    private final ConversationMemberComparator m_comparator;
    /**
     * Mirrors the ids in m_members; put and remove update both so the duplicate checks stay
     * correct.
     */
    private final HashSet<XObjectID> m_memberIds;
    /**
     * Ids currently present in the conversation; shared with the adapter for display and with the
     * comparator for ordering.
     */
    private final HashSet<XObjectID> m_enteredIds;
    /**
     * The same instance is handed to the adapter, so it is sorted and changed in place and must be
     * followed by a notify.
     */
    private final List<MemberEntry> m_members;

    private final Handler m_handler;
    /**
     * Written from the last page's EndOfData on the background thread; once true, scrolling no
     * longer fetches.
     */
    private boolean m_bEndOfDataOnServer;
    private boolean m_isDocs;
    private boolean m_hasExternalUsers;
    private XObjectID m_conversationId;
    private View m_view = null;
    private ProgressBar m_progress = null;

    /**
     * Stays -1 until a page arrives; after that it is overwritten with each page's result size,
     * not a running total.
     */
    private int m_totalNumberOfMembers = -1;

    /**
     * initializeViews must run before the first retrieval task, because onPreExecute shows
     * m_progress. initializePopup runs while m_isDocs is still false, so the remove action is
     * always added here, and onItemClicked decides its visibility.
     */
    public ConversationMembersView(final Context ctx, final long convationId, final View view)
    {
        m_conversationRole = XConversationRole.VIEWER;
        m_startingIndex = new AtomicInteger(0);
        m_retrievingItems = new AtomicBoolean(false);
        m_comparator = new ConversationMemberComparator();
        m_lUserId = Welvatec.getUserId();

        m_isDocs = false;
        m_hasExternalUsers = false;

        m_memberIds = new HashSet<>(100);
        m_enteredIds = new HashSet<>(100);
        m_members = new ArrayList<>(100);

        m_handler = new Handler();
        m_bEndOfDataOnServer = false;
        s_logger.warning("ConvMembersView id=" + convationId);
        m_context = ctx;
        m_view = view;
        m_view.setVisibility(View.VISIBLE);

        // May be -1 or 0 for a conversation not yet created; the retrieval task then returns an
        // empty list without calling the server.
        m_conversationId = XObjectID.valueOf(convationId);

        initializeMe();
        initializeViews();
        initializeList();
        initializePopup();

        new SortedMembersRetrievalTask().execute(m_conversationId);
    }

    public void show(boolean show) {
        if(show) {
            m_view.setVisibility(View.VISIBLE);
        } else {
            m_view.setVisibility(View.GONE);
        }
    }

    /**
     * Changes only the id used by later fetches, presence filtering and removals; loaded entries
     * and m_startingIndex are left as they are.
     */
    public void setConversationId(long id) {
        m_conversationId = XObjectID.valueOf(id);
    }

    private void initializePopup() {
        m_overlayUserActions.addActionItem(R.id.osn_actionbar_id_member_profile,
                R.string.member_popup_profile);

        if (!m_isDocs) {
            String removeText = ConversationHelper.getStringWithType(R.string.member_popup_remove);
            m_overlayUserActions.addActionItem(R.id.osn_menu_conversation_member_remove, removeText);
        }
        m_overlayUserActions.setOnActionItemClickListener(this);

    }

    /**
     * Calling this more than once adds the plus tile only once, because initializePlus checks for
     * its id.
     */
    public void setMembersAndRole(boolean isDocs, XConversationRole role)
    {
        m_isDocs = isDocs;
        m_conversationRole = role;

        initializePlus();
    }

    private MemberEntry m_lastMemberClicked = null;

    @Override
    public void onItemClicked(View view, int position) {
        // position indexes m_members directly, so it relies on the adapter showing the list in its
        // current sorted order.
        m_lastMemberClicked = m_members.get(position);
        m_overlayUserActions.setTitle(m_members.get(position).DisplayName);

        MemberEntry me = m_members.get(position);
        if (me.ID == null) return;
        if (me.ID.toLong() == PLUS_ID) {
            onMemberManagementClick();
            return;
        }

        OverlayItem menuItemRemove = m_overlayUserActions.getActionItemById(R.id.osn_menu_conversation_member_remove);
        OverlayItem menuItemProfile = m_overlayUserActions.getActionItemById(R.id.osn_actionbar_id_member_profile);

        // Groups get no profile action.
        if(me.Group) {
            menuItemProfile.setVisible(false);
        } else menuItemProfile.setVisible(true);

        // The remove action is hidden on the user's own entry, in docs mode, and for roles not
        // above VIEWER. The null checks cover an overlay that has no remove item.
        if (me.ID.toLong() == m_lUserId) {
            if (menuItemRemove != null) menuItemRemove.setVisible(false);
        } else {
            if (menuItemRemove != null) {
                if (m_isDocs || !m_conversationRole.isGreaterThan(XConversationRole.VIEWER)) {
                    menuItemRemove.setVisible(false);
                } else {
                    menuItemRemove.setVisible(true);
                }
            }
        }

        m_overlayUserActions.show(view);
    }

    @Override
    public boolean onItemLongClicked(View view, int position) {
        return false;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required by Android when m_context is not an Activity.
     */
    private void onMemberManagementClick() {
        Intent memberManagementIntent = OSNIntentGenerator.buildIntentForMemberList(m_conversationId.toLong(), null, m_conversationRole);
        memberManagementIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        m_context.startActivity(memberManagementIntent);
    }

    @Override
    public boolean onActionItemClick(Overlay source, int pos, int actionItemId)
    {
        // Acts on the member remembered by the last onItemClicked, even if the list was resorted
        // or changed while the menu was open.
        MemberEntry m = m_lastMemberClicked;
        final String userName = m.DisplayName;
        final long personId = m.ID.toLong();
        switch (actionItemId)
        {
            case  R.id.osn_actionbar_id_member_profile:
            {
                Intent intent = OSNIntentGenerator.buildIntentForPersonDetail(personId, userName);
                m_context.startActivity(intent);
            }
            break;
            case R.id.osn_menu_conversation_member_remove:
            {
                RemoveMemberTask removeMember = new RemoveMemberTask(personId, userName);
                removeMember.execute();
            }
            break;
            default:
                s_logger.log(Level.WARNING, "The flag management screen does not know how to handle the overlay menu click for ''{0}''", Integer.valueOf(actionItemId));
                return false;
        }
        return true;
    }

    /**
     * In the background it first checks that the person is a direct member and only then sends a
     * change setting their role to NONE. It returns false when they are not a direct member or
     * when an exception is thrown before the check. A false result shows a toast with the user's
     * name. This task does not change m_members itself.
     */
    private class RemoveMemberTask extends PooledAsyncTask<Void, Void, Boolean> {

        private final long m_personId;
        private final String m_userName;

        private RemoveMemberTask(final long personId, final String userName) {
            m_personId = personId;
            m_userName = userName;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            XObjectID xOldMemberOid = XObjectID.valueOf(m_personId);
            boolean success = false;
            try{
                XAPI api = Welvatec.getAPI();

                success = api.call(XConversationModule.Server.class).isDirectMember(m_conversationId, xOldMemberOid);

                if(success) {
                    XConversationMemberChangeInfo info = new XConversationMemberChangeInfo();
                    info.MemberID = xOldMemberOid;
                    info.MemberRole = XConversationRole.NONE;
                    api.call(XConversationModule.Server.class).changeConversationMembers(m_conversationId, Collections.singletonList(info), true);
                }
            } catch (Exception e) {
                // The exception is swallowed and success keeps whatever value it had when the call
                // threw.
                WelvatecExceptionUtil.setConnectionStateIfNetworkStatusChanged(e);
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if(!success) {
                String errorString = GlobalContext.getContext().getString(R.string.error_conversation_remove_member, m_userName);
                Toast.makeText(GlobalContext.getContext(), errorString, Toast.LENGTH_LONG).show();
            }
        }
    }

    public int getNumberOfMembers()
    {
        return m_totalNumberOfMembers;
    }

    /**
     * The current user is added first and marked entered; put returns early when there is no user.
     */
    private void initializeMe()
    {
        XUserInfo me = Welvatec.getUser();
        put(me);
        if (me != null)
        {
            m_enteredIds.add(me.ID);
        }
    }

    /**
     * Builds a placeholder user whose ids are all -1 and whose name is empty. The id check
     * prevents a second tile when setMembersAndRole runs again.
     */
    private void initializePlus() {
        XUserInfo plus = new XUserInfo();
        XObjectID dummyID = XObjectID.valueOf(PLUS_ID);

        if (!m_memberIds.contains(dummyID))
        {
            plus.ID = dummyID;
            plus.WallID = dummyID;
            plus.DisplayName = "";
            plus.ScaledPictureID = dummyID;
            plus.ProfilePictureID = dummyID;

            put(plus);
            sortMemberList();
        }
    }

    private LinearLayoutManager layoutManager;
    private void initializeList()
    {
        final RecyclerView listView = (RecyclerView) m_view.findViewById(R.id.members_recycler_view);
        // The adapter shares m_members and m_enteredIds, so changes to both show after the next
        // notify.
        m_adapter = new ConversationMembersViewAdapter(m_context, m_members, this, m_enteredIds);

        layoutManager = new LinearLayoutManager(m_context, RecyclerView.HORIZONTAL, false);
        listView.setLayoutManager(layoutManager);
        listView.setAdapter(m_adapter);

        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (m_bEndOfDataOnServer) {
                    return;
                }

                // Only fetch the next page once the last loaded item is visible
                int visibleFinal = layoutManager.findLastVisibleItemPosition();
                int startingIndex = m_startingIndex.get();
                // Example: after a first page of 30, m_startingIndex is 30, so a fetch starts only
                // once position 30 or later is visible. The locally added own and plus entries
                // shift positions, so the fetch comes close to the end of the list.
                if(visibleFinal < startingIndex) {
                    return;
                }

                if(m_retrievingItems.get()) {
                    return;
                }

                new SortedMembersRetrievalTask().execute(m_conversationId);
            }
        });

    }

    /**
     * Field initializers run before the constructor body, so the overlay exists when
     * initializePopup adds its items.
     */
    private final Overlay m_overlayUserActions = new Overlay(GlobalContext.getContext(), R.layout.actionbar_popup_title,
            R.layout.overlaymenu_popup_actionbar_action_item, R.layout.overlaymenu_popup_actionbar_separator);

    private void initializeViews()
    {
        m_progress = (ProgressBar) m_view.findViewById(R.id.conversation_members_progress);
    }

    /**
     * Returns null and adds nothing for a null user or an id already shown. Otherwise it copies
     * the user fields into a new entry, with Group left false.
     */
    private MemberEntry put(final XUserInfo userInfo)
    {
        if (userInfo == null)
        {
            return null;
        }

        if (m_memberIds.contains(userInfo.ID))
        {
            return null;
        }

        MemberEntry me = new MemberEntry();
        me.ID = userInfo.ID;
        me.WallID = userInfo.WallID;
        me.ScaledImageId = userInfo.ScaledPictureID;
        me.ProfileImageId = userInfo.ProfilePictureID;
        me.DisplayName = userInfo.DisplayName;
        // An entry counts as enabled only if it is enabled and not removed; the comparator ranks
        // disabled members last among those not present.
        me.Enabled = userInfo.Enabled && !userInfo.Removed;
        me.Outsider = userInfo.IsOutsider;
        me.IsStubUser = userInfo.isStubUser();
        me.IsExternalUser = userInfo.IsExternalUser;

        return put(me);
    }

    /**
     * Only builds the entry and does not add it. Group is set when the member is an XGroupInfo,
     * which hides the profile action.
     */
    private MemberEntry buildEntry(final XMemberInfo memberInfo) {
        MemberEntry me = new MemberEntry();

        me.ID = memberInfo.ID;
        me.WallID = memberInfo.WallID;
        me.ScaledImageId = memberInfo.ScaledPictureID;
        me.ProfileImageId = memberInfo.ProfilePictureID;
        me.DisplayName = memberInfo.DisplayName;
        me.Enabled = memberInfo.Enabled && !memberInfo.Removed;
        me.Outsider = memberInfo.IsOutsider;
        me.IsExternalUser = memberInfo.IsExternalUser;
        me.IsStubUser = memberInfo.isStubUser();

        me.Group = (memberInfo instanceof XGroupInfo);

        return me;
    }

    private MemberEntry put(final MemberEntry me)
    {
        m_members.add(me);
        m_memberIds.add(me.ID);

        return me;
    }

    /**
     * List removal goes through MemberEntry.equals, so it removes the first entry with a matching
     * id.
     */
    private boolean remove(final MemberEntry me)
    {
        m_members.remove(me);

        return m_memberIds.remove(me.ID);
    }

    /**
     * Display record shared with the adapter; fields are public and written directly by put and
     * buildEntry.
     */
    static final class MemberEntry
    {
        public XObjectID ID;
        public XObjectID WallID;
        public XObjectID ScaledImageId;
        public XObjectID ProfileImageId;
        public String DisplayName;
        public boolean Enabled = true;
        public boolean Outsider = false;
        public boolean IsStubUser = false;
        public boolean IsExternalUser = false;
        public boolean Group = false;

        @Override
        public boolean equals(final Object obj)
        {
            if(obj == null)
            {
                return false;
            }

            if(!(obj instanceof MemberEntry))
            {
                return false;
            }

            final MemberEntry otherInfo = (MemberEntry) obj;
            // Two entries are equal exactly when the hash codes of their IDs match; no other field
            // is compared.
            if(this.hashCode() == otherInfo.hashCode())
            {
                return true;
            }

            return false;
        }

        @Override
        public int hashCode()
        {
            // Requires ID to be set; hashing an entry with a null ID throws.
            return ID.hashCode();
        }

    }

    /**
     * Removing the pending runnable before posting merges several requests into one sort. For
     * example, a membership event followed by a presence event gives a single sort and notify.
     */
    private void sortMemberList()
    {
        m_handler.removeCallbacks(m_sortRunnable);
        m_handler.post(m_sortRunnable);
    }

    final private class SortListRunnable implements Runnable
    {
        @Override
        public void run()
        {
            // Sorts in place the list the adapter displays, then redraws it whole.
            Collections.sort(m_members, m_comparator);
            m_adapter.notifyDataSetChanged();
        }
    }

    private final SortListRunnable m_sortRunnable = new SortListRunnable();

    public boolean hasExternalUsers()
    {
        return m_hasExternalUsers;
    }

    /**
     * Order: the plus tile, then the current user, then present members by name, then absent
     * enabled members, then absent disabled members. The absent groups are each sorted by name,
     * and all name comparisons are case-sensitive.
     */
    final private class ConversationMemberComparator implements Comparator<MemberEntry>
    {
        @Override
        public int compare(MemberEntry me1, MemberEntry me2)
        {
            long lUser1Id = me1.ID.toLong();
            long lUser2Id = me2.ID.toLong();
            // Reads the current user id again on each comparison, not the cached m_lUserId.
            long lMyId = Welvatec.getUserId();
            if (lUser1Id == PLUS_ID)
            {
                return -1;
            } else if (lUser2Id == PLUS_ID)
            {
                return 1;
            }
            if (lUser1Id == lMyId)
            {
                return -1;
            }
            else if (lUser2Id == lMyId)
            {
                return 1;
            }

            boolean isInConversationU1 = m_enteredIds.contains(me1.ID);
            boolean isInConversationU2 = m_enteredIds.contains(me2.ID);

            if (isInConversationU1 && !isInConversationU2)
            {
                return -1;
            }
            else if (isInConversationU2 && !isInConversationU1)
            {
                return 1;
            }

            if (isInConversationU1 && isInConversationU2)
            {
                return me1.DisplayName.compareTo(me2.DisplayName);
            }

            // When we reach here, neither user is in the conversation
            boolean u1Disabled = !me1.Enabled;
            boolean u2Disabled = !me2.Enabled;

            if (!u1Disabled && u2Disabled)
            {
                return -1;
            }
            else if (u1Disabled && !u2Disabled)
            {
                return 1;
            }
            else
            {
                return me1.DisplayName.compareTo(me2.DisplayName);
            }
        }

    }

    /**
     * Both -1 and 0 mean the conversation does not exist on the server yet.
     */
    public static boolean isUncreatedConversation(long conversationId)
    {
        return conversationId == -1 || conversationId == 0;
    }

    /**
     * onPreExecute sets the busy flag and shows progress. The background step fetches up to
     * NUM_ITEMS members from the current offset, records EndOfData, advances the offset and marks
     * present members. It then fetches full user records in one batched call. onPostExecute merges
     * the users, posts a sort and notifies the callback.
     */
    final private class SortedMembersRetrievalTask extends PooledAsyncTask<XObjectID, Void, List<XUserInfo>>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            m_retrievingItems.set(true);
            m_progress.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<XUserInfo> doInBackground(XObjectID... params)
        {
            XObjectID conversationID = params[0];

            if(conversationID != null && isUncreatedConversation(conversationID.toLong())) {
                s_logger.info("[conv] Conversation id is -1, so no conversation created yet!");
                return Collections.emptyList();
            }

            if(s_logger.isLoggable(Level.FINE))
            {
                s_logger.log(Level.FINE, "[Network] Making a network call to retrieve {0} sorted conversation members starting at index {1}", new Object[]{NUM_ITEMS, m_startingIndex.get()});
            }

            XAPI api;
            XConversationMembersSortedPagedInfo pagedInfo;
            List<XConversationMemberInfo> infos;
            List<XUserInfo> detailedInfos = null;

            try {
                api = Welvatec.getAPI();
                pagedInfo = api.call(XConversationModule.Server.class).getConversationMembershipSortedPaged(conversationID, m_startingIndex.get(),
                                                                                                                            NUM_ITEMS);
                infos = pagedInfo.MemberInfos;

                // These fields are written on the background thread and read by the scroll
                // listener on the UI thread.
                m_bEndOfDataOnServer = pagedInfo.EndOfData;
                // The offset advances before the user details are fetched, so a failed batch call
                // still skips past this page. Example: offset 0 plus 30 returned members gives 30.
                m_startingIndex.addAndGet(infos.size());

                detailedInfos = new ArrayList<>(infos.size());
                List<XAPIPackage> pkgs = new ArrayList<>(infos.size());
                for(XConversationMemberInfo info : infos)
                {
                    XObjectID userID = info.MemberInfo.ID;
                    if(info.MemberEntered)
                    {
                        m_enteredIds.add(userID);
                    }

                    XAPIPackage pkg = new XAPIPackage();
                    // Each package queues one getUser request; api.call(pkgs) then sends them all
                    // in a single round trip.
                    pkg.stuff(XUserModule.Server.class).getUser(userID);
                    pkgs.add(pkg);
                }

                Object results[] = api.call(pkgs);
                for(Object res : results)
                {
                    // Only XUserInfo results are kept, so any other result drops that member from
                    // this page.
                    if(res instanceof XUserInfo)
                        {
                            XUserInfo info = (XUserInfo)res;
                            detailedInfos.add(info);
                            if (info.IsExternalUser)
                            {
                                // Stays true once set; nothing in this class resets it.
                                m_hasExternalUsers = true;
                            }
                        }
                }
                }
            catch(Exception e)
            {
                    s_logger.log(Level.SEVERE, "", e);
            }

            // Returns an empty list if the paged call failed; if only the batch call failed, the
            // list it returns is also empty.
            return (detailedInfos != null) ? detailedInfos : Collections.<XUserInfo>emptyList();
        }

        @Override
        protected void onPostExecute(List<XUserInfo> infos)
        {
            super.onPostExecute(infos);

            m_retrievingItems.set(false);
            m_progress.setVisibility(View.GONE);
            // Set even for an empty page, which then returns before the merge and the callback.
            m_totalNumberOfMembers = infos.size();
            if(infos.size() == 0) { return; }


            for(final XUserInfo info : infos)
            {
                put(info);
            }

            // An immediate notify shows new entries at once; the posted sort later reorders them
            // and notifies again.
            m_adapter.notifyDataSetChanged();
            sortMemberList();
            if (usersLoadedCallback != null) usersLoadedCallback.usersLoaded(m_hasExternalUsers);
        }
    }

    /**
     * Receives whether any member fetched so far is an external user.
     */
    public static interface UsersLoadedCallback {
        void usersLoaded(boolean hasExternalUsers);
    }
}
