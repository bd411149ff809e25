package com.oracle.ccs.mobile.android.conversation.delegate;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.oracle.ccs.documents.android.item.BaseConversationFragment;
import com.oracle.ccs.documents.android.item.ConversationFragment;
import com.oracle.ccs.mobile.WelvatecObject;
import com.oracle.ccs.mobile.android.conversation.async.SearchConversationMessagesTaskFragment;
import com.oracle.ccs.mobile.android.device.DeviceUtil;
import com.oracle.ccs.mobile.util.StringUtil;
import com.oracle.webcenter.cloud.documents.android.R;

import welvatec.common.modules.conversation.infos.XConversationMapInfo;
import welvatec.core.id.XObjectID;

/**
 * The find bar of a conversation: an up/down stepper over the posts that are unread, flagged for
 * the user, or hits of a message search (the {@link StepperState}), with their count and the
 * search field. The steps follow the order of the conversation map, the order the posts are
 * listed in; "above" is earlier in that order unless the newest posts are at the top.
 */
public final class UnreadNavigationDelegateFragment implements IUnreadNavigation, View.OnClickListener
{
    private static final int NAVIGATION_ANIMATION_DELAY = 500;

    private final BaseConversationFragment m_fragment;
    private final View m_findBar;
    private final View m_upButton;
    private final View m_downButton;
    private final TextView m_countView;
    public final EditText m_searchView;
    public StepperState m_state;

    public UnreadNavigationDelegateFragment(final BaseConversationFragment fragment)
    {
        m_fragment = fragment;
        final View root = fragment.getView();
        m_findBar = root.findViewById(R.id.findbar_layout);
        m_searchView = root.findViewById(R.id.findbar_search_field);
        m_upButton = root.findViewById(R.id.findbar_up);
        m_downButton = root.findViewById(R.id.findbar_down);
        m_countView = root.findViewById(R.id.findbar_count);
        m_upButton.setOnClickListener(this);
        m_downButton.setOnClickListener(this);
        m_searchView.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(final TextView view, final int actionId, final KeyEvent event)
            {
                if (actionId != EditorInfo.IME_ACTION_SEARCH)
                {
                    return false;
                }
                search(view.getText().toString());
                return true;
            }
        });
        setStepperState(fragment.m_initialStepperState);
    }

    public StepperState getStepperState()
    {
        return m_state;
    }

    /** Switches what the stepper steps over; the search field shows only for a message search. */
    public void setStepperState(final StepperState state)
    {
        m_state = state;
        changeSearchFieldVisibility(state == StepperState.SEARCH_MESSAGES);
        onUnreadCountChanged();
    }

    @Override
    public boolean isVisible()
    {
        return m_findBar.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onScroll()
    {
        if (m_state == StepperState.SEARCH_MESSAGES)
        {
            updateSearchCount(getCurrentPosition());
        }
        resetNavigationButtons();
    }

    /** Shows the number of unread posts or of posts flagged for the user, or the search position. */
    @Override
    public void onUnreadCountChanged()
    {
        switch (m_state)
        {
            case UNREAD:
                m_countView.setText(String.valueOf(m_fragment.m_unreadChats.get()));
                break;
            case FLAGS:
                m_countView.setText(String.valueOf(m_fragment.m_assignedFlagOrdinals.size()));
                break;
            case SEARCH_MESSAGES:
            default:
                updateSearchCount(getCurrentPosition());
                break;
        }
        resetNavigationButtons();
    }

    @Override
    public void onClick(final View view)
    {
        if (view == m_upButton)
        {
            navigateToChat(getUnreadChatIdAbove());
        }
        else if (view == m_downButton)
        {
            navigateToChat(getUnreadChatIdBelow());
        }
    }

    /** A step button is enabled when there is a post to step to in its direction. */
    @Override
    public void resetNavigationButtons()
    {
        m_upButton.setEnabled(getUnreadChatIdAbove() != -1);
        m_downButton.setEnabled(getUnreadChatIdBelow() != -1);
    }

    /** Shows "n/total" for the search hit at the list position; n is 0 when that post is not a hit. */
    public void updateSearchCount(final int position)
    {
        final int total = m_fragment.m_searchHitSortedOrdinalList.size();
        if (total == 0)
        {
            m_countView.setText("");
            return;
        }
        final Integer ordinal = getOrdinalAt(position);
        final int index = ordinal == null ? -1 : m_fragment.m_searchHitSortedOrdinalList.indexOf(ordinal);
        m_countView.setText((index + 1) + "/" + total);
    }

    /** The post the steps start from: the last one stepped to or tapped, else the first one shown. */
    public int getCurrentPosition()
    {
        final ListAdapter adapter = m_fragment.getListAdapter();
        final int count = adapter == null ? 0 : adapter.getCount();
        if (count == 0)
        {
            return 0;
        }
        final int selected = m_fragment.m_iSelectedItemPosition;
        if (selected >= 0 && selected < count)
        {
            return selected;
        }
        final ListView listView = m_fragment.getListView();
        final int first = listView == null ? 0 : listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
        return Math.max(0, Math.min(first, count - 1));
    }

    /** Steps to the post: scrolls to it when listed, else loads the posts around it. -1 does nothing. */
    public void navigateToChat(final long chatId)
    {
        if (chatId == -1)
        {
            return;
        }
        if (m_fragment instanceof ConversationFragment)
        {
            ((ConversationFragment) m_fragment).navigateToChat(chatId);
            return;
        }
        final int position = m_fragment.getPositionOfChatIdInList(chatId);
        if (position >= 0)
        {
            m_fragment.navigateToRow(position, NAVIGATION_ANIMATION_DELAY);
        }
    }

    /** The id of the nearest target post above the current one; -1 when there is none. */
    public long getUnreadChatIdAbove()
    {
        return findTarget(!m_fragment.m_bNewestMessagesAtTop ? -1 : 1);
    }

    /** The id of the nearest target post below the current one; -1 when there is none. */
    public long getUnreadChatIdBelow()
    {
        return findTarget(!m_fragment.m_bNewestMessagesAtTop ? 1 : -1);
    }

    public void changeSearchFieldVisibility(final boolean visible)
    {
        m_searchView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Forgets the hits of the last search. */
    public void clearSearchTerms()
    {
        m_fragment.m_searchHits.clear();
        m_fragment.m_searchHitSortedOrdinalList.clear();
        m_fragment.setConversationSearchHits();
    }

    public void hideKeyboard()
    {
        DeviceUtil.hideSoftKeyboard(m_searchView);
    }

    private void search(final String query)
    {
        if (StringUtil.isBlank(query))
        {
            return;
        }
        new SearchConversationMessagesTaskFragment(m_fragment, XObjectID.valueOf(m_fragment.m_lConversationId))
                .execute(query.trim());
    }

    /**
     * Walks the conversation map in the given direction (+1 or -1) to the first post past the
     * current one; the map holds the posts of the requested element types, not every post.
     */
    private long findTarget(final int step)
    {
        final XConversationMapInfo map = m_fragment.m_conversationMap;
        final Integer current = getOrdinalAt(getCurrentPosition());
        if (map == null || map.Ordinals == null || map.ChatIDs == null || current == null)
        {
            return -1;
        }
        for (int i = step > 0 ? 0 : map.Ordinals.size() - 1; i >= 0 && i < map.Ordinals.size() && i < map.ChatIDs.size(); i += step)
        {
            if ((map.Ordinals.get(i) - current) * step > 0 && isTarget(map.Ordinals.get(i)))
            {
                return map.ChatIDs.get(i).toLong();
            }
        }
        return -1;
    }

    private boolean isTarget(final int ordinal)
    {
        switch (m_state)
        {
            case UNREAD:
                return m_fragment.m_chatsRead != null && m_fragment.m_chatsRead.isUnread(ordinal);
            case FLAGS:
                return m_fragment.m_assignedFlagOrdinals.contains(ordinal);
            case SEARCH_MESSAGES:
            default:
                return m_fragment.m_searchHits.get(ordinal) != null;
        }
    }

    private Integer getOrdinalAt(final int position)
    {
        final ListAdapter adapter = m_fragment.getListAdapter();
        if (adapter == null || position < 0 || position >= adapter.getCount())
        {
            return null;
        }
        final WelvatecObject item = (WelvatecObject) adapter.getItem(position);
        return item == null || item.ChatInfo == null ? null : item.ChatInfo.Ordinal;
    }
}
