package com.oracle.ccs.mobile.android.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.RemoteMessage;
import com.oracle.ccs.documents.android.AppHost;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.application.fcm.FcmListenerService;
import com.oracle.ccs.mobile.android.bc.LiveJobs;
import com.oracle.ccs.mobile.android.facade.HiveFacade;
import com.oracle.ccs.mobile.android.notification.NotificationActionActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.Date;
import java.util.List;

import standin.social.SocialServer;
import welvatec.common.modules.like.XLikeModule;
import welvatec.common.modules.notification.enums.XNotificationGroup;
import welvatec.common.modules.push.payloads.gcm.XPushGCMPayloadInfo;
import welvatec.core.id.XObjectID;

/** C13: a push message for a new post becomes a notification whose like action likes the post. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PushJobTest {

    private AppHost.Session m_session;

    @After
    public void stop() {
        m_session.servers.stop();
    }

    @Test
    public void pushedPostIsNotifiedAndLikedFromTheNotification() throws Exception {
        m_session = AppHost.startSignedIn("casey", "casey-pass-1");
        Context app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("osn_preference_key_notifications_receive_login", true).commit();
        SocialServer social = LiveJobs.social(m_session);
        long conversation = social.createConversation("robin", "Launch plans", "casey");
        long chat = social.post("robin", conversation, "Venue booked");

        XPushGCMPayloadInfo payload = new XPushGCMPayloadInfo();
        payload.PushType = XNotificationGroup.FAVORITE_CONVERSATION_POST;
        payload.HiveHash = HiveFacade.getHash(Welvatec.getHive());
        payload.TargetUserID = XObjectID.valueOf(Welvatec.getUserId());
        payload.ConversationID = XObjectID.valueOf(conversation);
        payload.ConversationName = "Launch plans";
        payload.ChatID = XObjectID.valueOf(chat);
        payload.ChatText = "Venue booked";
        payload.ChatCreatorID = XObjectID.valueOf(social.userId("robin"));
        payload.ChatCreatorDisplayName = "Robin";
        payload.PushDate = payload.ChatDate = new Date();
        RemoteMessage message = new RemoteMessage.Builder("app@push").addData("payload", PayloadSerialization.serialize(payload)).build();
        Robolectric.buildService(FcmListenerService.class).create().get().onMessageReceived(message);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(AppHost.waitFor(() -> Shadows.shadowOf(manager).getAllNotifications().size() == 1));
        Notification shown = Shadows.shadowOf(manager).getAllNotifications().get(0);
        Intent like = Shadows.shadowOf(shown.actions[0].actionIntent).getSavedIntent();
        assertEquals(NotificationActionActivity.class.getName(), like.getComponent().getClassName());
        LiveJobs.start(NotificationActionActivity.class, like);

        XLikeModule.Server likes = Welvatec.getAPI().call(XLikeModule.Server.class);
        assertTrue(AppHost.waitFor(() -> likes.getLikersPaged(XObjectID.valueOf(chat), 0, 10).size() == 1));
        List<?> likers = likes.getLikersPaged(XObjectID.valueOf(chat), 0, 10);
        assertEquals("casey", ((welvatec.common.modules.user.infos.XUserInfo) likers.get(0)).Name);
    }
}
