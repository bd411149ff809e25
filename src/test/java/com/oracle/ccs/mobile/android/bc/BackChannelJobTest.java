package com.oracle.ccs.mobile.android.bc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.oracle.ccs.documents.android.AppHost;
import com.oracle.ccs.documents.android.item.BaseConversationFragment;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.conversation.ConvHost;
import com.oracle.ccs.mobile.android.conversation.ConversationListCursorActivity;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import standin.social.SocialServer;
import welvatec.common.modules.chat.XChatModule;
import welvatec.core.id.XObjectID;

/**
 * A post another member makes shows in the open conversation through the back channel; opened while the back
 * channel still brings many posts, the conversation shows them in order and counts them once, and loads the earlier ones.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BackChannelJobTest {

    private AppHost.Session m_session;

    @After
    public void stop() {
        LiveJobs.stopStartedServices();
        m_session.servers.stop();
    }

    @Test
    public void anotherMembersPostShowsInTheOpenConversation() throws Exception {
        m_session = AppHost.startSignedIn("casey", "casey-pass-1");
        LiveJobs.runStartedServices();
        SocialServer social = LiveJobs.social(m_session);
        long conversation = social.createConversation("robin", "Launch plans", "casey");
        social.post("robin", conversation, "Kick-off");
        ConversationListCursorActivity conversations = ConvHost.openList(m_session.screen);
        LiveJobs.runStartedServices();
        // Robin posts more than a page, and casey opens the conversation while the back channel still brings these posts
        for (int i = 10; i < 40; i++) {
            social.post("robin", conversation, "Update " + i);
        }
        BaseConversationFragment posts = ConvHost.open(conversations, 0);
        showsAsOnServer(social, conversation, "robin", posts);
    }

    /** A conversation made and filled before the member's back channel starts, opened while it brings that backlog. */
    @Test
    public void backlogOfAConversationOpenedAsTheBackChannelStarts() throws Exception {
        m_session = AppHost.startSignedIn("robin", "robin-pass-2");
        SocialServer social = LiveJobs.social(m_session);
        long conversation = social.createConversation("casey", "Shift notes", "robin");
        for (int i = 1; i <= 40; i++) {
            social.post("casey", conversation, String.format("Shift note %02d", i));
        }
        ConversationListCursorActivity conversations = ConvHost.openList(m_session.screen);
        LiveJobs.runStartedServices();
        for (int i = 1; i <= 5; i++) {
            social.post("casey", conversation, "Late note " + i);
        }
        BaseConversationFragment posts = ConvHost.open(conversations, 0);
        for (int i = 6; i <= 8; i++) {
            social.post("casey", conversation, "Late note " + i);
        }
        showsAsOnServer(social, conversation, "casey", posts);
    }

    /** Checks the open conversation against the server once a member's new post shows, then that one more post shows once at the bottom. */
    private static void showsAsOnServer(SocialServer social, long conversation, String member, BaseConversationFragment posts) throws Exception {
        // the posts are not reloaded: a new one can only come through the back channel, after those it still brought
        social.post(member, conversation, "Venue booked");
        assertTrue(AppHost.waitFor(() -> ConvHost.texts(posts).contains("Venue booked")));
        // the newest posts show in the server's order, and the find bar counts as many unread posts as the server
        List<String> all = social.posts(conversation);
        List<String> shown = ConvHost.texts(posts);
        assertEquals(all.subList(all.size() - shown.size(), all.size()), shown);
        View root = posts.getView();
        root.findViewById(R.id.findbar_options_layout).performClick();
        assertTrue(ConvHost.tap(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
                posts.getString(R.string.find_conv_unread)));
        int unread = Welvatec.getAPI().call(XChatModule.Server.class).getChatsRead(XObjectID.valueOf(conversation)).NUnread;
        assertEquals(String.valueOf(unread), ((TextView) root.findViewById(R.id.findbar_count)).getText().toString());
        // scrolling the list down and up again loads the earlier posts
        ListView list = root.findViewById(R.id.osn_listview);
        assertTrue(AppHost.waitFor(() -> {
            ConvHost.drag(list, 1800, 200);
            ConvHost.drag(list, 200, 1800);
            return ConvHost.texts(posts).equals(all);
        }));
        social.post(member, conversation, "Doors open");
        all.add("Doors open");
        assertTrue(AppHost.waitFor(() -> ConvHost.texts(posts).equals(all)));
    }
}
