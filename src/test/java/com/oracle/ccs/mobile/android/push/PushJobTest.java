/*
 * Runs push notifications from end to end under Robolectric. PushMessages signs casey in with a
 * post by robin and hands a push payload to the app's push service. The test then reads the
 * notifications recorded by the shadow NotificationManager and pulls the Intent saved in each
 * action's or tap's PendingIntent. It starts the activities those intents name one after another,
 * through LiveJobs, and checks the result on the social server: likers, replies and the followup
 * count. signInWithAPost fills m_session, and stop() reads it after each test.
 */
package com.oracle.ccs.mobile.android.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.content.Intent;
import android.widget.TextView;

import com.oracle.ccs.documents.android.item.BaseConversationFragment;
import com.oracle.ccs.mobile.android.application.LinkHandlerActivity;
import com.oracle.ccs.mobile.android.bc.LiveJobs;
import com.oracle.ccs.mobile.android.conversation.ConvHost;
import com.oracle.ccs.mobile.android.conversation.ConversationBridgeActivity;
import com.oracle.ccs.mobile.android.conversation.ConversationFragmentActivity;
import com.oracle.ccs.mobile.android.conversation.PostActivity;
import com.oracle.ccs.mobile.android.notification.NotificationActionActivity;
import com.oracle.ccs.mobile.android.notification.NotificationReceiver;
import com.oracle.ccs.mobile.android.ui.actionbar.ActionButton;
import com.oracle.webcenter.cloud.documents.android.R;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import com.oracle.ccs.documents.android.AppHost;
import com.oracle.ccs.mobile.android.application.Welvatec;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.social.SocialServer;
import welvatec.common.modules.followup.XFollowupModule;
import welvatec.common.modules.followup.infos.XFollowupCountFilterInfo;
import welvatec.common.modules.like.XLikeModule;
import welvatec.common.modules.notification.enums.XNotificationGroup;
import welvatec.core.id.XObjectID;

/**
 * A push message for a new post becomes a notification whose like action likes the
 * post, whose tap opens the conversation at the post and whose reply action replies to it; a flag's clear action clears it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PushJobTest {

    /**
     * Held in a one-element array so that PushMessages.signInWithAPost can fill it in; slot 0 is
     * the session that stop() shuts down.
     */
    private final AppHost.Session[] m_session = new AppHost.Session[1];

    @After
    public void stop() {
        // Stops the servers that the sign-in in each test started.
        m_session[0].servers.stop();
    }

    @Test
    public void pushedPostIsNotifiedAndLikedFromTheNotification() throws Exception {
        // Holds, in order, the conversation id, the id of robin's post in it, and robin's user id.
        long[] post = PushMessages.signInWithAPost(m_session);
        // The target is the signed-in user, so the account check passes. PushRulesTest shows that
        // favorite-conversation posts are shown, unlike plain conversation posts.
        PushMessages.push(XNotificationGroup.FAVORITE_CONVERSATION_POST, Welvatec.getUserId(), post, "Venue booked");
        // The push service handles the message off the test thread, so the test polls until the
        // notification appears.
        assertTrue(AppHost.waitFor(() -> PushMessages.shown().size() == 1));
        Notification shown = PushMessages.shown().get(0);
        // Action 0 is the like action; getSavedIntent reads the Intent inside the PendingIntent
        // without firing it.
        Intent like = Shadows.shadowOf(shown.actions[0].actionIntent).getSavedIntent();
        assertEquals(NotificationActionActivity.class.getName(), like.getComponent().getClassName());
        LiveJobs.start(NotificationActionActivity.class, like);

        XLikeModule.Server likes = Welvatec.getAPI().call(XLikeModule.Server.class);
        // Polls the likers of the post id (post[1]), first page of up to 10, until exactly one
        // appears.
        assertTrue(AppHost.waitFor(() -> likes.getLikersPaged(XObjectID.valueOf(post[1]), 0, 10).size() == 1));
        assertEquals("casey", likes.getLikersPaged(XObjectID.valueOf(post[1]), 0, 10).get(0).Name);

        // a tap sends the notification's link to Android, which hands it to the app's link handler: the conversation opens at the post
        new NotificationReceiver().onReceive(RuntimeEnvironment.getApplication(), Shadows.shadowOf(shown.contentIntent).getSavedIntent());
        // Takes the activity intent that the receiver asked Android to start.
        Intent link = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Resolving through the package manager shows that the link reaches the link handler
        // through its intent filter rather than by naming a component.
        assertEquals(LinkHandlerActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // The link passes through the bridge activity to the conversation screen, one hop at a
        // time.
        Intent bridge = LiveJobs.next(LiveJobs.start(LinkHandlerActivity.class, link), ConversationBridgeActivity.class);
        Intent detail = LiveJobs.next(LiveJobs.start(ConversationBridgeActivity.class, bridge), ConversationFragmentActivity.class);
        // The conversation screen is asked to open at the pushed post's id.
        assertEquals(post[1], detail.getLongExtra("osn.intent.chat.id", 0));
        BaseConversationFragment posts = ConvHost.posts(LiveJobs.start(ConversationFragmentActivity.class, detail));
        assertTrue(AppHost.waitFor(() -> ConvHost.texts(posts).contains("Venue booked")));

        // the reply action opens the post screen for a reply to the post
        Intent replying = LiveJobs.next(LiveJobs.start(LinkHandlerActivity.class, Shadows.shadowOf(shown.actions[1].actionIntent).getSavedIntent()), PostActivity.class);
        // The reply action also goes through the link handler, which leads to PostActivity.
        PostActivity reply = LiveJobs.start(PostActivity.class, replying);
        ((TextView) reply.findViewById(R.id.comment_text)).setText("On my way");
        AppHost.clickMenu(reply, ActionButton.POST_SUBMIT.getId());
        // The reply is checked on the server under the conversation id (post[0]).
        SocialServer social = LiveJobs.social(m_session[0]);
        assertTrue(AppHost.waitFor(() -> social.replies(post[0]).contains("On my way")));

        // a flag for me is notified, and its clear action clears it on the server
        social.flag("robin", post[1], "casey");
        // Reuses the same conversation and post, this time as a followup-opened notice.
        PushMessages.push(XNotificationGroup.FOLLOWUP_OPENED_FYI, Welvatec.getUserId(), post, "Venue booked");
        // The post notification is still shown, so the flag notification is picked out by the
        // title of its first action.
        String clear = RuntimeEnvironment.getApplication().getString(R.string.flag_notification_action_clear);
        Notification[] flag = new Notification[1];
        // Assigning inside the lambda stores the match in the array, because a lambda cannot
        // assign a local variable.
        assertTrue(AppHost.waitFor(() -> (flag[0] = PushMessages.shown().stream().filter(n -> clear.contentEquals(n.actions[0].title)).findFirst().orElse(null)) != null));
        LiveJobs.start(NotificationActionActivity.class, Shadows.shadowOf(flag[0].actions[0].actionIntent).getSavedIntent());
        XFollowupCountFilterInfo open = new XFollowupCountFilterInfo();
        // Counts every followup that is assigned, whether open, read or unread; zero means the
        // flag was cleared.
        open.IncludeAssignee = open.IncludeOpen = open.IncludeRead = open.IncludeUnread = true;
        assertTrue(AppHost.waitFor(() -> Welvatec.getAPI().call(XFollowupModule.Server.class).getFollowupsCount(open) == 0));
    }

    @Test
    public void pushedPostActionsSayTheyAreImmutable() throws Exception {
        long[] post = PushMessages.signInWithAPost(m_session);
        PushMessages.push(XNotificationGroup.FAVORITE_CONVERSATION_POST, Welvatec.getUserId(), post, "Venue booked");
        assertTrue(AppHost.waitFor(() -> PushMessages.shown().size() == 1));
        // Android 12 and later (the app targets 34) refuse to make a pending intent that does not say whether it is
        // mutable, so the notification would not be shown
        for (Notification.Action action : PushMessages.shown().get(0).actions) {
            // The message names the action, so a failure says which one was mutable.
            assertTrue(action.title + " is immutable", Shadows.shadowOf(action.actionIntent).isImmutable());
        }
    }
}
