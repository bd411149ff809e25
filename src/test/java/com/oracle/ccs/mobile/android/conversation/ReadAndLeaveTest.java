/*
 * One long Robolectric test on two seeded conversations: it marks all posts read and one unread,
 * leaves the conversation the user alone is in, races mark read against mark unread, and finally
 * removes the user through the member list. The steps depend on their order, since the first
 * conversation's open screen is reused throughout and each unread count is read from the chat
 * module on the server. The session is kept in m_session so the servers are stopped after the
 * test.
 */
package com.oracle.ccs.mobile.android.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.oracle.ccs.documents.android.AppHost;
import com.oracle.ccs.documents.android.item.DocsHost;
import com.oracle.ccs.documents.android.item.BaseConversationFragment;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.bc.LiveJobs;
import com.oracle.ccs.mobile.android.contentprovider.conversation.ConversationProvider;
import com.oracle.ccs.mobile.android.people.ConversationMemberListActivity;
import com.oracle.ccs.mobile.android.ui.actionbar.ActionButton;
import com.oracle.webcenter.cloud.documents.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

import standin.social.SocialServer;
import welvatec.common.modules.chat.XChatModule;
import welvatec.common.modules.conversation.infos.XConversationMemberInfo;
import welvatec.core.id.XObjectID;

/**
 * Mark all posts read and a post unread, leave a conversation (discarding it, and through its members). A class of its own: a second signed-in session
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
        // One conversation shared with the other member and one holding only the signed-in user.
        long id = social.createConversation("robin", "Launch plans", "casey");
        social.post("robin", id, "Venue booked");
        social.post("casey", social.createConversation("casey", "Scratchpad"), "Note");
        XChatModule.Server chats = Welvatec.getAPI().call(XChatModule.Server.class);
        ConversationListCursorActivity list = ConvHost.openList(m_session.screen);
        AppHost.waitFor(() -> list.getListAdapter().getCount() == 2);
        // The list order is not assumed: the index is found by name, and the other conversation is
        // 1 - launch, so if row 0 is the scratch conversation, launch is 1 and the other index is
        // 0.
        int launch = "Launch plans".equals(ConversationProvider.getConversationName((Cursor) list.getListAdapter().getItem(0))) ? 0 : 1;

        BaseConversationFragment posts = ConvHost.open(list, launch);
        LiveJobs.runStartedServices();
        // Mark all read needs a confirmation, after which the server must count zero unread posts;
        // marking one post unread then brings the count to 1.
        AppHost.clickMenu(posts.getActivity(), ActionButton.MARK_ALL_READ.getId());
        DocsHost.confirm();
        assertTrue(AppHost.waitFor(() -> chats.getChatsRead(XObjectID.valueOf(id)).NUnread == 0));
        ConvHost.rowMenu(posts, "Venue booked", R.id.osn_menu_post_unread);
        assertTrue(AppHost.waitFor(() -> chats.getChatsRead(XObjectID.valueOf(id)).NUnread == 1));


        // leaving the conversation I alone am in closes its screen, and the server no longer lists it for me
        Activity mine = ConvHost.open(list, 1 - launch).getActivity();
        // Discarding needs a confirmation, and success shows as the screen finishing and the
        // server dropping the conversation from the user's list.
        AppHost.clickMenu(mine, ActionButton.DISCARD_CONVERSATION.getId());
        DocsHost.confirm();
        assertTrue(AppHost.waitFor(mine::isFinishing));
        assertFalse(social.conversations("casey").contains("Scratchpad"));

        // Mark Read, then Mark Unread before the read event comes back: once robin's next post shows, the
        // screen's count and the post's mark agree with the server
        ConvHost.rowMenu(posts, "Venue booked", R.id.osn_menu_post_read);
        assertTrue(AppHost.waitFor(() -> chats.getChatsRead(XObjectID.valueOf(id)).NUnread == 0));
        ConvHost.rowMenu(posts, "Venue booked", R.id.osn_menu_post_unread);
        assertTrue(AppHost.waitFor(() -> chats.getChatsRead(XObjectID.valueOf(id)).NUnread == 1));
        social.post("robin", id, "Agenda");
        // Waits for the new post to reach the screen before the find bar is read.
        assertTrue(AppHost.waitFor(() -> ConvHost.texts(posts).contains("Agenda")));
        View root = posts.getView();
        // The find bar's options open a popup window, and its unread entry is tapped by text.
        root.findViewById(R.id.findbar_options_layout).performClick();
        assertTrue(ConvHost.tap(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), list.getString(R.string.find_conv_unread)));
        // Two unread posts are expected: the post marked unread again and the newly arrived one.
        assertEquals("2", ((TextView) root.findViewById(R.id.findbar_count)).getText().toString());
        assertEquals(View.VISIBLE, ConvHost.row(posts, "Venue booked").findViewById(R.id.conversation_post_avatar_image_unread).getVisibility());

        // removing myself on the Members screen closes that screen and the conversation's
        AppHost.clickMenu(posts.getActivity(), ActionButton.CONVERSATION_MEMBERS.getId());
        ConversationMemberListActivity members = ConvHost.next(posts.getActivity(), ConversationMemberListActivity.class);
        ListView memberRows = members.findViewById(R.id.osn_listview);
        // Both members must load before the user's own row is chosen by display name.
        assertTrue(AppHost.waitFor(() -> memberRows.getAdapter() != null && memberRows.getAdapter().getCount() == 2));
        ConvHost.layout(memberRows);
        int me = "Casey Morgan".equals(((XConversationMemberInfo) memberRows.getAdapter().getItem(0)).MemberInfo.DisplayName) ? 0 : 1;
        // The ListView's children include header views ahead of the rows, so the header count is
        // added to the adapter index to reach the user's row.
        memberRows.getChildAt(me + memberRows.getHeaderViewsCount()).findViewById(R.id.osn_row_action_more).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The remove item is delivered through the popup's listener and then confirmed.
        Shadows.shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.osn_actionbar_id_person_remove));
        DocsHost.confirm();
        // Removing oneself must finish both the members screen and the conversation screen, and
        // the server must no longer list the conversation for the user.
        assertTrue(AppHost.waitFor(() -> members.isFinishing() && posts.getActivity().isFinishing()));
        assertFalse(social.conversations("casey").contains("Launch plans"));
    }
}
