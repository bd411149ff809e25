package com.oracle.ccs.mobile.android.conversation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.oracle.ccs.documents.android.AppHost;
import com.oracle.ccs.documents.android.item.DocsHost;
import com.oracle.ccs.documents.android.item.BaseConversationFragment;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.bc.LiveJobs;
import com.oracle.ccs.mobile.android.contentprovider.conversation.ConversationProvider;
import com.oracle.ccs.mobile.android.ui.actionbar.ActionButton;
import com.oracle.webcenter.cloud.documents.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

import standin.social.SocialServer;
import welvatec.common.modules.chat.XChatModule;
import welvatec.core.id.XObjectID;

/**
 * C4: mark all posts read and a post unread, leave a conversation. A class of its own: a second signed-in session
 * in the JVM of PostActionsTest loses its back channel, which that class's live deletion needs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ReadAndLeaveTest {

    private AppHost.Session m_session;

    @After
    public void stop() {
        if (m_session != null) {
            m_session.servers.stop();
        }
    }

    @Test
    public void marksAllReadAPostUnreadAndLeavesAConversation() throws Exception {
        m_session = AppHost.startSignedIn("casey", "casey-pass-1");
        LiveJobs.runStartedServices();
        SocialServer social = SocialServer.of(m_session.servers.server());
        long id = social.createConversation("robin", "Launch plans", "casey");
        social.post("robin", id, "Venue booked");
        social.post("casey", social.createConversation("casey", "Scratchpad"), "Note");
        XChatModule.Server chats = Welvatec.getAPI().call(XChatModule.Server.class);
        ConversationListCursorActivity list = ConvHost.openList(m_session.screen);
        AppHost.waitFor(() -> list.getListAdapter().getCount() == 2);
        int launch = "Launch plans".equals(ConversationProvider.getConversationName((Cursor) list.getListAdapter().getItem(0))) ? 0 : 1;

        BaseConversationFragment posts = ConvHost.open(list, launch);
        LiveJobs.runStartedServices();
        ConvHost.menu(posts.getActivity(), ActionButton.MARK_ALL_READ);
        DocsHost.confirm();
        assertTrue(AppHost.waitFor(() -> chats.getChatsRead(XObjectID.valueOf(id)).NUnread == 0));
        ListView rows = posts.getView().findViewById(R.id.osn_listview);
        assertTrue(AppHost.waitFor(() -> {
            ConvHost.layout(rows);
            rows.getChildAt(ConvHost.texts(posts).indexOf("Venue booked") - rows.getFirstVisiblePosition() + rows.getHeaderViewsCount())
                    .findViewById(R.id.osn_row_action_more).performClick();
            return ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.osn_menu_post_unread).isVisible();
        }));
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.osn_menu_post_unread));
        assertTrue(AppHost.waitFor(() -> chats.getChatsRead(XObjectID.valueOf(id)).NUnread == 1));

        // leaving the conversation I alone am in closes its screen, and the server no longer lists it for me
        Activity mine = ConvHost.open(list, 1 - launch).getActivity();
        ConvHost.menu(mine, ActionButton.DISCARD_CONVERSATION);
        DocsHost.confirm();
        assertTrue(AppHost.waitFor(mine::isFinishing));
        assertFalse(social.conversations("casey").contains("Scratchpad"));
    }
}
