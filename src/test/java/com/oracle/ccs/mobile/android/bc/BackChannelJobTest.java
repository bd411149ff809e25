package com.oracle.ccs.mobile.android.bc;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.oracle.ccs.documents.android.AppHost;
import com.oracle.ccs.documents.android.item.BaseConversationFragment;
import com.oracle.ccs.mobile.android.conversation.ConvHost;
import com.oracle.ccs.mobile.android.conversation.ConversationListCursorActivity;
import com.oracle.webcenter.cloud.documents.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.social.SocialServer;

/** C15: a post another member makes shows in the open conversation through the back channel, also one made as it opens (C2). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BackChannelJobTest {

    private AppHost.Session m_session;

    @After
    public void stop() {
        m_session.servers.stop();
    }

    @Test
    public void anotherMembersPostShowsInTheOpenConversation() throws Exception {
        m_session = AppHost.startSignedIn("casey", "casey-pass-1");
        LiveJobs.runStartedServices();
        SocialServer social = LiveJobs.social(m_session);
        long conversation = social.createConversation("robin", "Launch plans", "casey");
        social.post("robin", conversation, "Kick-off");
        // C2: robin goes on posting while the conversation opens; it opens and shows each post
        Thread robin = new Thread(() -> {
            for (int i = 1; i <= 8; i++) {
                social.post("robin", conversation, "Update " + i);
                try { Thread.sleep(40); } catch (InterruptedException e) { return; }
            }
        });
        ConversationListCursorActivity conversations = ConvHost.openList(m_session.screen);
        LiveJobs.runStartedServices();
        robin.start();
        BaseConversationFragment posts = ConvHost.open(conversations, 0);
        View list = posts.getView().findViewById(R.id.osn_listview);
        assertTrue(AppHost.waitFor(() -> {
            ConvHost.layout(list);
            return ConvHost.texts(posts).contains("Update 8");
        }));
        robin.join();
        LiveJobs.runStartedServices();

        // the posts are not reloaded: the new one can only come through the back channel
        social.post("robin", conversation, "Venue booked");
        assertTrue(AppHost.waitFor(() -> {
            ConvHost.layout(list);
            return LiveJobs.shows(posts.getActivity(), "Venue booked");
        }));
        for (int i = 1; i <= 8; i++) {
            assertTrue(ConvHost.texts(posts).toString(), ConvHost.texts(posts).contains("Update " + i));
        }
    }
}
