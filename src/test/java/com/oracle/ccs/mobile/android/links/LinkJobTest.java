/*
 * Starts LinkHandlerActivity with VIEW intents that carry custom-scheme links, then follows the
 * intents it starts. A conversation link goes through ConversationBridgeActivity to the
 * conversation screen, and a user link opens the person screen. An unknown action finishes the
 * handler and shows a toast. LiveJobs.next reads the intent started for a given activity class and
 * LiveJobs.start launches it, so each hop is started by hand.
 */
package com.oracle.ccs.mobile.android.links;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.oracle.ccs.documents.android.AppHost;
import com.oracle.ccs.mobile.android.application.LinkHandlerActivity;
import com.oracle.ccs.mobile.android.bc.LiveJobs;
import com.oracle.ccs.mobile.android.conversation.ConversationBridgeActivity;
import com.oracle.ccs.mobile.android.conversation.ConversationFragmentActivity;
import com.oracle.ccs.mobile.android.people.PersonDetailActivity;
import com.oracle.webcenter.cloud.documents.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.social.SocialServer;

/** Links to a conversation and to a person open their screens; a link with an unknown action is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LinkJobTest {

    private AppHost.Session m_session;

    @After
    public void stop() {
        m_session.servers.stop();
    }

    private static LinkHandlerActivity open(String link) throws InterruptedException {
        // Builds a VIEW intent with the parsed link as its data, the form in which a tapped link
        // arrives.
        return LiveJobs.start(LinkHandlerActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    @Test
    public void conversationAndPersonLinksOpenTheirScreens() throws Exception {
        m_session = AppHost.startSignedIn("casey", "casey-pass-1");
        SocialServer social = LiveJobs.social(m_session);
        long conversation = social.createConversation("robin", "Launch plans", "casey");

        // The action and the conversation id travel as query parameters of the link.
        LinkHandlerActivity link = open("docsfcm://open?action=openConversation&conversationId=" + conversation);
        // The handler does not open the conversation itself. It starts the bridge, whose intent is
        // captured here and started by hand.
        Intent bridge = LiveJobs.next(link, ConversationBridgeActivity.class);
        assertNotNull(bridge);
        ConversationBridgeActivity bridging = LiveJobs.start(ConversationBridgeActivity.class, bridge);
        Intent detail = LiveJobs.next(bridging, ConversationFragmentActivity.class);
        // The id must reach the conversation screen unchanged; 0 is only the fallback if the extra
        // is missing.
        assertEquals(conversation, detail.getLongExtra("osn.intent.conversation.id", 0));
        // Only the presence of the members-locked extra is checked, not its value.
        assertTrue(detail.hasExtra("osn.intent.conversation.members.locked"));

        // The user link carries the server's id for the other user.
        link = open("wag:?user=" + social.userId("robin"));
        PersonDetailActivity person = LiveJobs.start(PersonDetailActivity.class, LiveJobs.next(link, PersonDetailActivity.class));
        // Waits for the loaded profile to show that user's email.
        assertTrue(AppHost.waitFor(() -> LiveJobs.shows(person, "robin@example.com")));
    }

    @Test
    public void linkToAConversationIAmNotInClosesItsBridge() throws Exception {
        m_session = AppHost.startSignedIn("casey", "casey-pass-1");
        // Created with no other members, so the signed-in user is not in the conversation.
        long conversation = LiveJobs.social(m_session).createConversation("robin", "Robin's notes");

        LinkHandlerActivity link = open("docsfcm://open?action=openConversation&conversationId=" + conversation);
        ConversationBridgeActivity bridging = LiveJobs.start(ConversationBridgeActivity.class, LiveJobs.next(link, ConversationBridgeActivity.class));
        // Instead of opening the conversation, the bridge finishes.
        assertTrue(AppHost.waitFor(bridging::isFinishing));
    }

    @Test
    public void linkWithAnUnknownActionIsRefused() throws Exception {
        m_session = AppHost.startSignedIn("casey", "casey-pass-1");
        // An action the handler does not know: the handler must finish and show the invalid-link
        // toast.
        LinkHandlerActivity link = open("docsfcm://open?action=noSuchAction&conversationId=1");
        assertTrue(AppHost.waitFor(link::isFinishing));
        assertTrue(AppHost.waitFor(() -> link.getString(R.string.error_link_handler_invalid_link).equals(ShadowToast.getTextOfLatestToast())));
    }
}
