/*
 * Marks every chat in the fragment's conversation as read in its list and then starts a background
 * retrieval of the read state. It always zeroes the fragment's unread counter first, and it acts
 * further only when the list uses a conversation-detail adapter on the posts tab.
 */
package com.oracle.ccs.mobile.android.conversation.delegate;

import android.widget.ArrayAdapter;

import com.oracle.ccs.documents.android.item.BaseConversationFragment;
import com.oracle.ccs.mobile.WelvatecObject;
import com.oracle.ccs.mobile.android.conversation.ConversationDetailListAdapter;
import com.oracle.ccs.mobile.android.conversation.async.ChatsReadRetrievalTask;
import com.oracle.webcenter.cloud.documents.android.R;

import welvatec.core.utils.XChatsRead;
import welvatec.core.utils.XInterval;

public final class AllChatsReadRunnableFragment implements Runnable {

    private final BaseConversationFragment m_fragment;


    public AllChatsReadRunnableFragment(BaseConversationFragment fragment) {
        m_fragment = fragment;
    }

    @Override
    public void run() {

        final ArrayAdapter<WelvatecObject> adapter = m_fragment.getListAdapter();

        // This reset comes before the adapter and tab checks, so the counter is zeroed even when
        // the method returns early.
        m_fragment.m_unreadChats.set(0);

        if (!(adapter instanceof ConversationDetailListAdapter)) {
            return;
        }


        final int id = m_fragment.getFilterId();


        if (id != R.id.osn_tab_conversation_posts) {
            return;
        }

        final ConversationDetailListAdapter castedAdapter = (ConversationDetailListAdapter)adapter;

        // With no chats there is nothing to mark, so neither the adapter nor the retrieval task is
        // touched.
        if(m_fragment.m_totalChats.get() > 0) {
            m_fragment.m_chatsRead = new XChatsRead();
            // The interval runs from 1 to the total; for example, a total of 12 marks chats 1
            // through 12.
            final XInterval interval = new XInterval(1, m_fragment.m_totalChats.get());
            m_fragment.m_chatsRead.markRead(interval);
            castedAdapter.setChatsRead(m_fragment.m_chatsRead);
            adapter.notifyDataSetChanged();
            // Runs only after the adapter has been refreshed with the locally built read set.
            new ChatsReadRetrievalTask(m_fragment).execute(m_fragment.m_lConversationId);
        }
    }

}
