package com.oracle.ccs.mobile.android.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.RemoteMessage;
import com.oracle.ccs.documents.android.AppHost;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.application.fcm.FcmListenerService;
import com.oracle.ccs.mobile.android.bc.LiveJobs;
import com.oracle.ccs.mobile.android.facade.HiveFacade;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Date;
import java.util.List;

import standin.social.SocialServer;
import welvatec.common.modules.notification.enums.XNotificationGroup;
import welvatec.common.modules.push.payloads.gcm.XPushGCMPayloadInfo;
import welvatec.core.id.XObjectID;

/** Push messages as Google's push service hands them to the app, for the push tests (one test class per JVM: the app's push executor is static). */
final class PushMessages {

    private PushMessages() {
    }

    /** Signs in casey with push shown while signed in (a notification setting); returns a conversation, a post in it by robin and robin's id. */
    static long[] signInWithAPost(AppHost.Session[] session) throws Exception {
        session[0] = AppHost.startSignedIn("casey", "casey-pass-1");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("osn_preference_key_notifications_receive_login", true).commit();
        SocialServer social = LiveJobs.social(session[0]);
        long conversation = social.createConversation("robin", "Launch plans", "casey");
        return new long[] {conversation, social.post("robin", conversation, "Venue booked"), social.userId("robin")};
    }

    /** Hands a push message for a post to the app's push service. */
    static void push(XNotificationGroup type, long user, long[] post, String text) {
        XPushGCMPayloadInfo payload = new XPushGCMPayloadInfo();
        payload.PushType = type;
        payload.FollowupType = welvatec.common.modules.followup.enums.XFollowupType.FOR_YOUR_INFORMATION;
        payload.HiveHash = HiveFacade.getHash(Welvatec.getHive());
        payload.TargetUserID = XObjectID.valueOf(user);
        payload.ConversationID = XObjectID.valueOf(post[0]);
        payload.ConversationName = "Launch plans";
        payload.ChatID = XObjectID.valueOf(post[1]);
        payload.ChatText = text;
        payload.ChatCreatorID = XObjectID.valueOf(post[2]);
        payload.ChatCreatorDisplayName = "Robin Lee";
        payload.PushDate = payload.ChatDate = new Date();
        RemoteMessage message = new RemoteMessage.Builder("app@push").addData("payload", PayloadSerialization.serialize(payload)).build();
        Robolectric.buildService(FcmListenerService.class).create().get().onMessageReceived(message);
    }

    static List<Notification> shown() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return Shadows.shadowOf(manager).getAllNotifications();
    }
}
