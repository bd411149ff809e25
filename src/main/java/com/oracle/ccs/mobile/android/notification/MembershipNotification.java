/*
 * Posts a notification when the user's membership in a conversation changes, built from one push
 * payload. A tap opens the conversation. The text names the membership definition, or falls back
 * to a default label, and gives the conversation's unread count using plural rules. No avatar is
 * supplied, and stacked payloads post nothing.
 */
package com.oracle.ccs.mobile.android.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Resources;

import androidx.core.app.NotificationCompat;

import com.oracle.ccs.mobile.ObjectType;
import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.application.fcm.CloudMessaging;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.Deque;

import welvatec.common.modules.push.payloads.gcm.XPushGCMPayloadInfo;
import welvatec.core.id.XObjectID;

final class MembershipNotification extends PayloadNotification
{
    @Override
    void handlePayload(int id, NotificationManager notificationManager, XPushGCMPayloadInfo payload)
    {
        final String uuid = payload.HiveHash;
        final XObjectID targetUserId = payload.TargetUserID;
        final XObjectID conversationId = payload.ConversationID;
        final String conversationDisplayName = payload.ConversationName;
        final String membershipDisplayName = payload.SocialDefinitionName;
        final XObjectID membershipId = payload.SocialDefinitionID;
        // A missing unread count is treated as 0, so the plural lookup and the formatting below
        // never see null.
        final int unreadCount = payload.ConversationUnreadCount != null ? payload.ConversationUnreadCount : 0;
        final ObjectType conversationType = ObjectType.findTypeById(payload.ConversationType);

        final Context context = GlobalContext.getContext();
        final Resources resources = context.getResources();
        final int priority = NotificationCompat.PRIORITY_DEFAULT;
        // The final null means the conversation opens without any specific chat targeted.
        final PendingIntent contentIntent = UriIntentBuilder.getContentIntent(id, UriIntentBuilder.buildIntentForOpenConversation(id, uuid, targetUserId, conversationId, conversationType, conversationDisplayName, null));
        final String ticker = context.getString(R.string.conversation_membership_notification_ticker, conversationDisplayName);
        final String contentTitle = context.getString(R.string.conversation_membership_notification_title);
        final String defaultName = context.getString(R.string.osn_conversation_fragment);
        // The membership name is used only when both its id and its name are present; otherwise
        // the generic conversation label is used.
        final String finalMembershipDisplayName = membershipId == null || membershipDisplayName == null ? defaultName : membershipDisplayName;
        // The plural form is chosen by unreadCount, and the string is formatted with the name and
        // then the count. For example, a count of 1 selects the "one" form in English, while 0 or
        // 5 select "other".
        final String contentText = resources.getQuantityString(R.plurals.conversation_membership_notification_subtext, unreadCount, finalMembershipDisplayName, unreadCount);
        final PendingIntent deleteIntent = UriIntentBuilder.getDeleteIntent(id);
        // A null avatar argument means no per-user image is requested, and the conversation
        // drawable is used instead.
        final NotificationCompat.Builder builder = getBuilder(context, contentIntent, deleteIntent, priority, ticker, contentTitle, conversationDisplayName, contentText,
                R.drawable.notification_conversation, null, CloudMessaging.ChannelType.CONVERSATION);

        notificationManager.notify(id, builder.build());
    }

    @Override
    void handleStackedPayload(int id, NotificationManager notificationManager, XPushGCMPayloadInfo latestPayload, Deque<XPushGCMPayloadInfo> cachedPayloads)
    {
        // Group has no stacked notification behavior
    }

    @Override
    protected String getGroup()
    {
        // This is a separate group key from the flag notifications, so membership notifications
        // are grouped with conversation ones.
        return "OSN_Conversation";
    }
}
