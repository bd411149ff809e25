/*
 * Builds and posts the notification for a flag (follow-up) assigned to the user, using the push
 * payload's fields. A single payload gives an expanded big-text notification that opens the
 * flagged chat and carries Clear and Reply actions from addFlagActions. Stacked payloads give an
 * inbox-style summary that opens the flags list instead. Both paths choose priority and title from
 * the payload's follow-up type and use the base class's getBuilder and getAvatarImage. Each path
 * posts under the caller's id, so a later post with the same id replaces the earlier one.
 */
package com.oracle.ccs.mobile.android.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;

import androidx.core.app.NotificationCompat;

import com.oracle.ccs.documents.android.util.PendingIntentFlag;
import com.oracle.ccs.mobile.ObjectType;
import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.application.fcm.CloudMessaging;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.Deque;
import java.util.logging.Level;

import welvatec.common.modules.followup.enums.XFollowupType;
import welvatec.common.modules.notification.enums.XNotificationEvent;
import welvatec.common.modules.push.payloads.gcm.XPushGCMPayloadInfo;
import welvatec.core.id.XObjectID;

final class FlagAssignedNotification extends PayloadNotification
{
    /**
     * MessageFormat pattern used by java.util.logging. The doubled quotes print a single literal
     * quote, so a type X is logged as 'X'.
     */
    private static final String FLAG_TYPE_UNKNOWN_MSG = "[Notification] There is no associated flag preference for a flag of type ''{0}'', defaulting to FYI.";
    @Override
    void handlePayload(int id, NotificationManager notificationManager, XPushGCMPayloadInfo payload)
    {
        s_logger.info("[notification]handlePayload for flagassigned");
        final String uuid = payload.HiveHash;
        final XObjectID targetUserId = payload.TargetUserID;
        final XFollowupType followupType = payload.FollowupType;
        final String followupAssignerDisplayName = payload.FollowupAssignerDisplayName; // Used in title/ticker
        final XObjectID followupAssignerId = payload.FollowupAssignerID;
        final XObjectID conversationId = payload.ConversationID;
        final XObjectID chatId = payload.ChatID;
        final XObjectID chatCommentOnChatId = payload.ChatCommentOnChatID;
        final XNotificationEvent chatType = payload.ChatType;
        final XObjectID followupAssignerScaledProfileId = payload.FollowupAssignerScaledImageID;
        final XObjectID followupAssignerProfileId = payload.FollowupAssignerProfileImageID;
        final boolean followupAssignerIsOutsider = payload.FollowupAssignerIsOutsider;
        final String conversationDisplayName = payload.ConversationName;
        final String chatText = payload.ChatText;
        final int followBadge = payload.FollowupBadge;
        final String fileName = payload.DocumentName;
        // With an attached document, the content and summary text combine the conversation and
        // document names; otherwise they show the conversation name alone.
        final boolean attachedDoc = hasAssociatedDocument(payload);
        final CharSequence contentText = attachedDoc ? combineConversationAndDocument(conversationDisplayName, fileName) : conversationDisplayName;
        // These defaults stay in force only for types the switch does not handle: default priority
        // and the FYI title.
        int priority = NotificationCompat.PRIORITY_DEFAULT;
        int titleResourceId = R.string.flag_notification_flagged_fyi_title;
        // PLEASE_REPLY has no break, so it sets the reply title and then falls into the
        // FOR_YOUR_INFORMATION branch for HIGH priority. The results are: reply gives the reply
        // title and HIGH; FYI gives the FYI title and HIGH; urgent gives the urgent title and MAX;
        // any other type keeps the FYI title and default priority and logs a warning.
        switch (followupType) {
            case PLEASE_REPLY:
                titleResourceId = R.string.flag_notification_flagged_reply_title;
            case FOR_YOUR_INFORMATION:
                priority = NotificationCompat.PRIORITY_HIGH;
                break;
            case PLEASE_REPLY_URGENT:
                priority = NotificationCompat.PRIORITY_MAX;
                titleResourceId = R.string.flag_notification_flagged_urgent_title;
                break;
            default:
                s_logger.log(Level.WARNING, FLAG_TYPE_UNKNOWN_MSG, followupType);
        }
        final Context context = GlobalContext.getContext();
        // The ticker and title both format the assigner's display name into their string
        // resources.
        final String ticker = context.getString(R.string.flag_notification_flagged_ticker, followupAssignerDisplayName);
        final String title = context.getString(titleResourceId, followupAssignerDisplayName);

        // Tapping the notification opens the flagged chat in its conversation. The payload's
        // numeric conversation type is mapped through ObjectType.findTypeById.
        final Intent openSemaphoreIntent = UriIntentBuilder.buildIntentForGoToChat(id, uuid, targetUserId, conversationId, ObjectType.findTypeById(payload.ConversationType), conversationDisplayName, chatId);
        PendingIntent contentIntent = UriIntentBuilder.getContentIntent(id, openSemaphoreIntent);
        PendingIntent deleteIntent = UriIntentBuilder.getDeleteIntent(id);
        final NotificationCompat.Builder builder = getBuilder(context, contentIntent, deleteIntent, priority, ticker, title, chatText, contentText, R.drawable.notification_flag_assigned,
                getAvatarImage(uuid, targetUserId, followupAssignerId, followupAssignerScaledProfileId, followupAssignerProfileId, followupAssignerIsOutsider, R.drawable.notification_flag_assigned), CloudMessaging.ChannelType.FLAGS);
        // The badge number comes directly from the payload's follow-up badge count.
        builder.setNumber(followBadge);

        // When expanded, the notification shows the same title, the full chat text, and the
        // conversation/document line as a summary.
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.setBigContentTitle(title);
        style.bigText(chatText);
        style.setSummaryText(contentText);
        builder.setStyle(style);

        // The actions must be added before build(), or the posted notification would not contain
        // them.
        addFlagActions(id, builder, uuid, targetUserId, conversationId, chatId, chatType, chatCommentOnChatId);

        notificationManager.notify(id, builder.build());
    }

    @Override
    void handleStackedPayload(int id, NotificationManager notificationManager, XPushGCMPayloadInfo latestPayload, Deque<XPushGCMPayloadInfo> cachedPayloads)
    {
        // Merges the newest payload with the cached ones. The size of this deque becomes the flag
        // count shown in both titles.
        final Deque<XPushGCMPayloadInfo> payloads = combinePayloads(latestPayload, cachedPayloads);

        // Ids, assigner, avatar, ticker and text all come from the latest payload only. Older
        // payloads contribute only to the count and the inbox lines.
        final String uuid = latestPayload.HiveHash;
        final XObjectID targetUserId = latestPayload.TargetUserID;
        final XFollowupType followupType = latestPayload.FollowupType;
        final XObjectID followupAssignerId = latestPayload.FollowupAssignerID;
        final XObjectID followupAssignerScaledProfileId = latestPayload.FollowupAssignerScaledImageID;
        final XObjectID followupAssignerProfileId = latestPayload.FollowupAssignerProfileImageID;
        final boolean followupAssignerIsOutsider = latestPayload.FollowupAssignerIsOutsider;
        final String followupAssignerDisplayName = latestPayload.FollowupAssignerDisplayName; // Used in title/ticker
        final String chatText = latestPayload.ChatText;

        int titleResourceId;
        int priority;
        // default comes first and has no break, so an unknown type is logged and then treated as
        // FYI. The results are: FYI gives default priority and the FYI stacked title; reply gives
        // HIGH; urgent gives MAX and reuses the reply stacked title.
        switch (followupType) {
            default:
                s_logger.log(Level.WARNING, FLAG_TYPE_UNKNOWN_MSG, followupType);
            case FOR_YOUR_INFORMATION:
                priority = NotificationCompat.PRIORITY_DEFAULT;
                titleResourceId = R.string.flag_notification_stacked_title_fyi;
                break;
            case PLEASE_REPLY:
                priority = NotificationCompat.PRIORITY_HIGH;
                titleResourceId = R.string.flag_notification_stacked_title_reply;
                break;
            case PLEASE_REPLY_URGENT:
                priority = NotificationCompat.PRIORITY_MAX;
                titleResourceId = R.string.flag_notification_stacked_title_reply;
                break;
        }

        final Context context = GlobalContext.getContext();
        final int numFlags = payloads.size();
        // Both titles format numFlags; for example, a latest payload combined into a deque of 3
        // gives count-based strings built with 3.
        final String contentTitle = context.getString(R.string.flag_notification_stacked_title_count, numFlags);

        final String title = context.getString(titleResourceId, numFlags);
        final String ticker = context.getString(R.string.flag_notification_flagged_ticker, followupAssignerDisplayName); // Just need last assigner
        // Pairs the latest chat creator's name with the latest chat text through toBold.
        final Spanned contentText = toBold(latestPayload.ChatCreatorDisplayName, chatText); // Uses latest creator/text

        // A stacked notification covers several chats, so a tap opens the flags list rather than
        // any one chat.
        final Intent flagsActivityIntent = UriIntentBuilder.buildIntentForOpenFlags(id, uuid, targetUserId);
        PendingIntent contentIntent = UriIntentBuilder.getContentIntent(id, flagsActivityIntent);
        PendingIntent deleteIntent = UriIntentBuilder.getDeleteIntent(id);
        // Compared with the single-payload call, this passes the count title where the single path
        // passes its title, and the type title after the content text.
        final NotificationCompat.Builder builder = getBuilder(context, contentIntent, deleteIntent, priority, ticker, contentTitle, contentText, title, R.drawable.notification_flag_assigned,
                getAvatarImage(uuid, targetUserId, followupAssignerId, followupAssignerScaledProfileId, followupAssignerProfileId, followupAssignerIsOutsider, R.drawable.notification_flag_assigned), CloudMessaging.ChannelType.FLAGS);
        builder.setNumber(latestPayload.FollowupBadge);

        // The expanded inbox view lists the combined payloads under the two titles.
        setExpandedInboxStyle(builder, contentTitle, title, payloads, InboxStyleType.NORMAL);

        notificationManager.notify(id, builder.build());
    }

    /**
     * Adds the Clear and Reply buttons. Each button is an activity PendingIntent built from a
     * UriIntentBuilder intent and uses the notification id as its request code.
     */
    private void addFlagActions(int id, NotificationCompat.Builder builder, String uuid, XObjectID targetUserId, XObjectID conversationId, XObjectID chatId, XNotificationEvent chatType, XObjectID chatCommentOnChatId)
    {
        final Context context = GlobalContext.getContext();

        // Reply targets the chat that was commented on, unless the event is a user annotation or
        // no commented-on chat is given. For example, with chatId 7 and chatCommentOnChatId 3 on a
        // non-annotation event, Reply targets 3, while Clear still uses 7.
        final XObjectID actualChatId = (chatType == XNotificationEvent.USER_ANNOTATION || chatCommentOnChatId == null) ? chatId : chatCommentOnChatId;
        final Intent clearFlagIntent = UriIntentBuilder.buildIntentForClearFlag(id, uuid, targetUserId, conversationId, chatId);
        final Intent replyIntent = UriIntentBuilder.buildIntentForReply(id, uuid, targetUserId, conversationId, actualChatId);

        // FLAG_UPDATE_CURRENT is passed through PendingIntentFlag.get before it reaches
        // PendingIntent.getActivity.
        final PendingIntent clearFlagPendingIntent = PendingIntent.getActivity(GlobalContext.getContext(), id, clearFlagIntent, PendingIntentFlag.get(PendingIntent.FLAG_UPDATE_CURRENT));
        final PendingIntent replyPendingIntent = PendingIntent.getActivity(GlobalContext.getContext(), id, replyIntent, PendingIntentFlag.get(PendingIntent.FLAG_UPDATE_CURRENT));

        // Actions appear in the order they are added: Clear first, then Reply.
        builder.addAction(R.drawable.notification_action_clear_flag, context.getString(R.string.flag_notification_action_clear), clearFlagPendingIntent);
        builder.addAction(R.drawable.notification_action_reply, context.getString(R.string.conversation_post_action_reply), replyPendingIntent);
    }

    @Override
    protected String getGroup()
    {
        // FlagClearedNotification uses this same group key, so assigned and cleared flag
        // notifications are grouped together.
        return "OSN_Flag";
    }
}
