package com.oracle.ccs.mobile.android.conversation.delegate;

import android.app.Activity;
import android.widget.ArrayAdapter;

import com.oracle.ccs.documents.android.item.BaseConversationFragment;
import com.oracle.ccs.mobile.FlagActionType;
import com.oracle.ccs.mobile.ObjectType;
import com.oracle.ccs.mobile.WelvatecObject;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.bc.FlagEvent;
import com.oracle.ccs.mobile.android.bc.IActivityCallback;
import com.oracle.ccs.mobile.android.conversation.ConversationDetailListAdapter;

import java.util.ArrayList;
import java.util.List;

import welvatec.common.modules.chat.infos.XChatInfo;
import welvatec.common.modules.conversation.enums.XConversationRole;
import welvatec.common.modules.conversation.infos.XConversationEnterExitInfo;
import welvatec.common.modules.conversation.infos.XConversationInfo;
import welvatec.common.modules.device.infos.XDeviceConversationNotificationSettingInfo;
import welvatec.common.modules.device.infos.XDeviceInfo;
import welvatec.common.modules.tag.infos.XTagableInfo;
import welvatec.common.modules.user.infos.XUserInfo;
import welvatec.core.id.XObjectID;
import welvatec.core.utils.XChatsRead;
import welvatec.core.utils.XInterval;

/**
 * Applies the live events of the social server to the open conversation screen: new and edited
 * posts, read state, likes, flags and changes of the conversation itself. Events of other
 * conversations are ignored. The events arrive on the main thread.
 */
public final class CallbackDelegateFragment
{
    private final BaseConversationFragment m_fragment;

    public CallbackDelegateFragment(final BaseConversationFragment fragment)
    {
        m_fragment = fragment;
    }

    /** Posts that came before the conversation had loaded, whose rows could not be shown yet. */
    private final List<XChatInfo> m_chatsBeforeLoad = new ArrayList<XChatInfo>();

    /** Adds the posts that came while the conversation loaded, once its first page is in the list. */
    public void onChatsLoaded()
    {
        final List<XChatInfo> chats = new ArrayList<XChatInfo>(m_chatsBeforeLoad);
        m_chatsBeforeLoad.clear();
        for (final XChatInfo chat : chats)
        {
            onChatCreated(chat);
        }
    }

    /**
     * Adds a new post of this conversation to the list, after its thread when it is a reply. Until
     * the conversation has loaded, its rows cannot be shown: the post waits for onChatsLoaded.
     */
    public void onChatCreated(final XChatInfo chat)
    {
        if (chat == null || !isThisConversation(chat.ConversationID) || m_fragment.getPositionOfChatIdInList(chat.ID.toLong()) >= 0)
        {
            return;
        }
        if (m_fragment.m_conversationGetInfo == null)
        {
            m_chatsBeforeLoad.add(chat);
            return;
        }
        // a post no newer than the last one of the conversation that loaded with the first page is
        // in that page or an earlier one, and in the counts: the back channel may still bring it
        final XChatInfo last = m_fragment.m_conversationGetInfo.ConversationInfo.LastChatInfo;
        if (last != null && chat.Ordinal <= last.Ordinal)
        {
            return;
        }
        m_fragment.m_totalChats.incrementAndGet();
        if (chat.CreatedByUserID == null || chat.CreatedByUserID.toLong() != Welvatec.getUserId())
        {
            m_fragment.m_unreadChats.incrementAndGet();
        }
        final List<WelvatecObject> list = m_fragment.getBackingList();
        final WelvatecObject item = WelvatecObject.wrap(chat, ObjectType.CHAT);
        // a top-level post names itself as its top-level post
        final XObjectID topLevelId = chat.TopLevelChatID != null && !chat.TopLevelChatID.equals(chat.ID) ? chat.TopLevelChatID : chat.CommentOnID;
        final int parent = topLevelId == null ? -1 : m_fragment.getPositionOfChatIdInList(topLevelId.toLong());
        if (parent >= 0)
        {
            int position = parent + 1;
            while (position < list.size() && topLevelId.equals(list.get(position).ChatInfo.TopLevelChatID))
            {
                position++;
            }
            list.add(position, item);
        }
        else if (topLevelId == null)
        {
            synchronized (m_fragment.m_hashLock)
            {
                m_fragment.m_topLevelIdSet.add(chat.ID.toLong());
            }
            if (m_fragment.m_bNewestMessagesAtTop)
            {
                list.add(0, item);
            }
            else if (m_fragment.m_bNoMoreListItemsBottom)
            {
                list.add(item);
            }
        }
        refresh();
    }

    /** Shows the edited post in place of the old one. */
    public void onChatUpdated(final XChatInfo chat)
    {
        if (chat == null || !isThisConversation(chat.ConversationID))
        {
            return;
        }
        final int position = m_fragment.getPositionOfChatIdInList(chat.ID.toLong());
        if (position >= 0)
        {
            m_fragment.getBackingList().get(position).ChatInfo = chat;
            refresh();
        }
    }

    public void onChatsRead(final XObjectID conversationId, final List<Integer> ordinals)
    {
        if (!isThisConversation(conversationId) || ordinals == null)
        {
            return;
        }
        final XChatsRead chatsRead = m_fragment.m_chatsRead;
        for (final Integer ordinal : ordinals)
        {
            if (chatsRead.isUnread(ordinal))
            {
                chatsRead.markRead(new XInterval(ordinal, ordinal));
                decrementUnread();
            }
        }
        refreshReadState();
    }

    public void onChatUnread(final XObjectID conversationId, final int ordinal)
    {
        if (!isThisConversation(conversationId) || m_fragment.m_chatsRead.isUnread(ordinal))
        {
            return;
        }
        markUnread(m_fragment.m_chatsRead, ordinal);
        m_fragment.m_unreadChats.incrementAndGet();
        refreshReadState();
    }

    public void onAllChatsMarkedRead(final XObjectID conversationId)
    {
        if (isThisConversation(conversationId))
        {
            new AllChatsReadRunnableFragment(m_fragment).run();
            m_fragment.updateTitleBarFields();
        }
    }

    /** Adds or removes the user among the likers of the post, whose count the server gives with it. */
    public void onLikeChanged(final XTagableInfo tagable, final XObjectID userId, final boolean liked)
    {
        if (tagable == null || tagable.ID == null)
        {
            return;
        }
        final int position = m_fragment.getPositionOfChatIdInList(tagable.ID.toLong());
        if (position < 0)
        {
            return;
        }
        final XChatInfo chat = m_fragment.getBackingList().get(position).ChatInfo;
        if (chat.LikeUserIDs == null)
        {
            chat.LikeUserIDs = new ArrayList<XObjectID>();
        }
        chat.LikeUserIDs.remove(userId);
        if (liked)
        {
            chat.LikeUserIDs.add(userId);
        }
        chat.NLikes = tagable.NLikes;
        refresh();
    }

    /** Starring this conversation changes the actions offered for it. */
    public void onStarChanged(final XTagableInfo tagable, final ObjectType objectType, final boolean starred)
    {
        if (tagable != null && isThisConversation(tagable.ID))
        {
            invalidateOptionsMenu();
        }
    }

    /** Keeps the set of posts flagged for the user (the stepper's flag targets) up to date. */
    public void onFlagChanged(final FlagEvent event)
    {
        if (event == null || !isThisConversation(event.ConversationId) || event.ChatId == null || !event.AssignedToMe)
        {
            return;
        }
        final int position = m_fragment.getPositionOfChatIdInList(event.ChatId.toLong());
        if (position < 0)
        {
            return;
        }
        final Integer ordinal = m_fragment.getBackingList().get(position).ChatInfo.Ordinal;
        if (event.EventType == FlagActionType.OPENED)
        {
            m_fragment.m_assignedFlagOrdinals.add(ordinal);
        }
        else if (event.EventType == FlagActionType.CLOSED || event.EventType == FlagActionType.DELETED)
        {
            m_fragment.m_assignedFlagOrdinals.remove(ordinal);
        }
        refresh();
    }

    public void onConversationAccessibilityChanged(final XConversationInfo conversation, final XConversationRole role)
    {
        if (conversation == null || !isThisConversation(conversation.ID))
        {
            return;
        }
        m_fragment.m_conversationRole = role;
        if (m_fragment.m_conversationGetInfo != null)
        {
            m_fragment.m_conversationGetInfo.ConversationRole = role;
        }
        // as the members screen does: without access to a conversation that is not discoverable, the screen closes
        if (!conversation.Discoverable && (role == null || role == XConversationRole.NONE))
        {
            m_fragment.onConversationAccessDenied();
            return;
        }
        updateConversation(conversation);
    }

    /** Keeps the push settings of this device for the conversation. */
    public void onConversationDeviceUpdated(final XConversationInfo conversation, final XDeviceInfo device,
                                            final List<XDeviceConversationNotificationSettingInfo> settings)
    {
        if (conversation != null && isThisConversation(conversation.ID) && device != null && device.ID != null
                && device.ID.equals(Welvatec.getDeviceId()))
        {
            m_fragment.m_notificationOverrides = settings;
        }
    }

    public void onConversationDiscoverableChanged(final XConversationInfo conversation)
    {
        if (conversation != null && isThisConversation(conversation.ID))
        {
            updateConversation(conversation);
        }
    }

    public void onConversationMembershipChanged(final XConversationInfo conversation, final List<XUserInfo> added, final List<XUserInfo> removed)
    {
        if (conversation == null || !isThisConversation(conversation.ID))
        {
            return;
        }
        if (m_fragment.m_membersView != null)
        {
            m_fragment.m_membersView.onConversationMembershipChanged(added, removed);
        }
        updateConversation(conversation);
    }

    /** Membership posts are shown or hidden by the server, so the posts are loaded again. */
    public void onConversationMembershipMessageVisibilityChanged(final XConversationInfo conversation, final boolean hidden)
    {
        if (conversation != null && isThisConversation(conversation.ID))
        {
            m_fragment.getChangeFilterRunnable().run();
        }
    }

    public void onConversationNameChanged(final XConversationInfo conversation)
    {
        if (conversation != null && isThisConversation(conversation.ID))
        {
            updateConversation(conversation);
        }
    }

    public void onConversationPresenceChanged(final XConversationEnterExitInfo info, final IActivityCallback.EnterExitType type)
    {
        if (info != null && isThisConversation(info.ConversationID) && m_fragment.m_membersView != null)
        {
            m_fragment.m_membersView.onConversationPresenceChanged(info, type);
        }
    }

    /** An opened or closed conversation changes what may be done with its posts. */
    public void onConversationStateChanged(final XConversationInfo conversation)
    {
        if (conversation != null && isThisConversation(conversation.ID))
        {
            updateConversation(conversation);
            refresh();
        }
    }

    private boolean isThisConversation(final XObjectID conversationId)
    {
        return conversationId != null && conversationId.toLong() == m_fragment.m_lConversationId;
    }

    private void updateConversation(final XConversationInfo conversation)
    {
        m_fragment.setConversation(conversation);
        invalidateOptionsMenu();
    }

    private void invalidateOptionsMenu()
    {
        final Activity activity = m_fragment.getActivity();
        if (activity != null)
        {
            activity.invalidateOptionsMenu();
        }
    }

    private void decrementUnread()
    {
        if (m_fragment.m_unreadChats.decrementAndGet() < 0)
        {
            m_fragment.m_unreadChats.set(0);
        }
    }

    private void refreshReadState()
    {
        final ArrayAdapter<WelvatecObject> adapter = m_fragment.getListAdapter();
        if (adapter instanceof ConversationDetailListAdapter)
        {
            ((ConversationDetailListAdapter) adapter).setChatsRead(m_fragment.m_chatsRead);
        }
        refresh();
    }

    private void refresh()
    {
        final ArrayAdapter<WelvatecObject> adapter = m_fragment.getListAdapter();
        if (adapter != null)
        {
            adapter.notifyDataSetChanged();
        }
        m_fragment.updateTitleBarFields();
    }

    /** Takes one ordinal out of the read intervals, splitting the interval that holds it. */
    static void markUnread(final XChatsRead chatsRead, final int ordinal)
    {
        final List<XInterval> intervals = chatsRead.getReadIntervals();
        for (int i = 0; i < intervals.size(); i++)
        {
            final XInterval interval = intervals.get(i);
            if (ordinal < interval.getFrom() || ordinal > interval.getTo())
            {
                continue;
            }
            intervals.remove(i);
            if (ordinal < interval.getTo())
            {
                intervals.add(i, new XInterval(ordinal + 1, interval.getTo()));
            }
            if (ordinal > interval.getFrom())
            {
                intervals.add(i, new XInterval(interval.getFrom(), ordinal - 1));
            }
            return;
        }
    }
}
