package com.oracle.ccs.mobile.android.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.oracle.ccs.mobile.android.bc.LiveJobs;
import com.oracle.ccs.mobile.android.notification.NotificationActionActivity;
import org.robolectric.Shadows;
import com.oracle.ccs.documents.android.AppHost;
import com.oracle.ccs.mobile.android.application.Welvatec;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import welvatec.common.modules.like.XLikeModule;
import welvatec.common.modules.notification.enums.XNotificationGroup;
import welvatec.core.id.XObjectID;

/** C13: a push message for a new post becomes a notification whose like action likes the post. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PushJobTest {

    private final AppHost.Session[] m_session = new AppHost.Session[1];

    @After
    public void stop() {
        m_session[0].servers.stop();
    }

    @Test
    public void pushedPostIsNotifiedAndLikedFromTheNotification() throws Exception {
        long[] post = PushMessages.signInWithAPost(m_session);
        PushMessages.push(XNotificationGroup.FAVORITE_CONVERSATION_POST, Welvatec.getUserId(), post, "Venue booked");
        assertTrue(AppHost.waitFor(() -> PushMessages.shown().size() == 1));
        Intent like = Shadows.shadowOf(PushMessages.shown().get(0).actions[0].actionIntent).getSavedIntent();
        assertEquals(NotificationActionActivity.class.getName(), like.getComponent().getClassName());
        LiveJobs.start(NotificationActionActivity.class, like);

        XLikeModule.Server likes = Welvatec.getAPI().call(XLikeModule.Server.class);
        assertTrue(AppHost.waitFor(() -> likes.getLikersPaged(XObjectID.valueOf(post[1]), 0, 10).size() == 1));
        assertEquals("casey", likes.getLikersPaged(XObjectID.valueOf(post[1]), 0, 10).get(0).Name);
    }
}
