/*
 * Turns conversation push payloads into posted Android notifications. For a single payload,
 * handlePayload builds a BigTextStyle notification: the tap target is the chat in its
 * conversation, and chat actions are attached. For a burst, handleStackedPayload merges the new
 * payload with earlier similar ones into one inbox-style notification. Its title carries the
 * message count, its tap target opens the conversation, and it has conversation-level actions.
 * Both paths read the same payload fields and use the inherited getBuilder, getAvatarImage and
 * action helpers. They post under the given notificationId, and getGroup returns a group key that
 * DocumentCreatedNotification shares.
 */
package com.oracle.ccs.mobile.android.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spanned;

import androidx.core.app.NotificationCompat;

import com.oracle.ccs.mobile.ObjectType;
import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.application.fcm.CloudMessaging;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.Deque;

import welvatec.common.modules.notification.enums.XNotificationEvent;
import welvatec.common.modules.push.payloads.gcm.XPushGCMPayloadInfo;
import welvatec.core.id.XObjectID;

/**
 * Notification delivered when an OSN conversation notification occurs.
 */
final class ConversationNotification extends PayloadNotification {
    /**
     Handles the receipt of an OSN conversation notification.

     @param notificationId the notification ID for the push notification creating this.
     @param notificationManager the system service for creating a notification.
     @param payload the conversation "payload" in the push notification.
     */
    @Override
    void handlePayload(final int notificationId, final NotificationManager notificationManager, final XPushGCMPayloadInfo payload) {
        // The HiveHash string is handed on as the uri for the intent builders and the avatar
        // loader.
        final String uri = payload.HiveHash;
        final XObjectID userId = payload.TargetUserID;
        final XObjectID conversationId = payload.ConversationID;
        final String conversationName = payload.ConversationName;
        final XObjectID chatId = payload.ChatID;
        final XObjectID chatCommentOnChatId = payload.ChatCommentOnChatID;
        final XNotificationEvent chatType = payload.ChatType;
        final String chatText = payload.ChatText;
        final XObjectID chatCreatorId = payload.ChatCreatorID;
        final XObjectID chatCreatorScaledImageId = payload.ChatCreatorScaledImageID;
        final XObjectID chatCreatorProfileImageId = payload.ChatCreatorProfileImageID;
        final boolean chatCreatorIsOutsider = payload.ChatCreatorIsOutsider;
        final String chatCreatorDisplayName = payload.ChatCreatorDisplayName;
        // The resolved type is passed on as found; DocumentCreatedNotification, by contrast,
        // substitutes CONVERSATION for a null or UNKNOWN result.
        final ObjectType conversationType = ObjectType.findTypeById(payload.ConversationType);
        // ConversationUnreadCount is a boxed Integer; the null check avoids an unboxing
        // NullPointerException, so a missing count becomes 0 and a value of 5 stays 5.
        final int unreadCount = (payload.ConversationUnreadCount != null) ? payload.ConversationUnreadCount : 0;

        // Get the global context.
        final Context globalContext = GlobalContext.getContext();

        // Source tap results in a view conversation intent being fired by the notification manager.
        final PendingIntent tapIntent = UriIntentBuilder.getContentIntent(
                                            notificationId,
                                            UriIntentBuilder.buildIntentForGoToChat(notificationId,
                                                                                    uri,
                                                                                    userId,
                                                                                    conversationId,
                                                                                    conversationType,
                                                                                    conversationName,
                                                                                    chatId));

        // Source button setup.
        final PendingIntent buttonIntent = UriIntentBuilder.getDeleteIntent(notificationId);

        // The chat creator's avatar, looked up by creator ID and image IDs, becomes the large
        // image. R.drawable.notification_conversation is passed both as the icon and into
        // getAvatarImage. The unread count goes into the builder as the displayed number.
        final NotificationCompat.Builder notificationBuilder =
            getBuilder(globalContext,                                                               // Context.
                       tapIntent,                                                                   // On tap results in intent.
                       buttonIntent,                                                                // From button on tap results in intent.
                       0,                                                                           // No sub-text.
                       globalContext.getString(R.string.conversation_post_notification_ticker,      // Ticker text.
                                               chatCreatorDisplayName,
                                               conversationName),
                       chatCreatorDisplayName,                                                      // Display name.
                       chatText,                                                                    // Shortened message.
                       conversationName,                                                            // Title (right-aligned) is "conversation name".
                       R.drawable.notification_conversation,                                        // Source for icon for foreground/bold font.
                       getAvatarImage(uri,                                                          // Avatar load.
                                      userId,
                                      chatCreatorId,
                                      chatCreatorScaledImageId,
                                      chatCreatorProfileImageId,
                                      chatCreatorIsOutsider,
                                      R.drawable.notification_conversation),
                       unreadCount,                                                                 // Number of unread conversation messages (the unread messageCount is displayed on the notification).
                       CloudMessaging.ChannelType.CONVERSATION);                                    // Notification Channel.

        // The expanded view repeats the creator name as title. It shows the full chat text as body
        // and the conversation name as summary line.
        final NotificationCompat.BigTextStyle expandedStyle = new NotificationCompat.BigTextStyle();
        expandedStyle.setBigContentTitle(chatCreatorDisplayName);
        expandedStyle.bigText(chatText);
        expandedStyle.setSummaryText(conversationName);
        notificationBuilder.setStyle(expandedStyle);

        // Besides the chat ID, the actions receive the event type and the chat this post comments
        // on, so they can address the right chat.
        addChatActions(notificationId, notificationBuilder, uri, userId, conversationId, chatId, chatType, chatCommentOnChatId);

        // Posting with the given notificationId replaces any notification already shown under that
        // ID.
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    /**
     Notifications coming from the same app are grouped together.

     @return group-key id.
     */
    @Override
    protected String getGroup() {
        // The same key is returned by DocumentCreatedNotification, so conversation posts and
        // document posts fall into one group.
        return "OSN_Conversation";
    }

    /**
     * Only the newest payload supplies the display fields; the older payloads in
     * similarPayloadStack contribute only through the combined list and its count.
     */
    @Override
    void handleStackedPayload(final int notificationId, final NotificationManager notificationManager, final XPushGCMPayloadInfo newPayload,
                              final Deque<XPushGCMPayloadInfo> similarPayloadStack) {
        final String uri = newPayload.HiveHash;
        final XObjectID userId = newPayload.TargetUserID;
        final XObjectID conversationId = newPayload.ConversationID;
        final String conversationName = newPayload.ConversationName;
        final XObjectID chatId = newPayload.ChatID;
        final String chatText = newPayload.ChatText;
        final XObjectID chatCreatorId = newPayload.ChatCreatorID;
        final XObjectID chatCreatorScaledImageId = newPayload.ChatCreatorScaledImageID;
        final XObjectID chatCreatorProfileImageId = newPayload.ChatCreatorProfileImageID;
        final boolean chatCreatorIsOutsider = newPayload.ChatCreatorIsOutsider;
        final String chatCreatorDisplayName = newPayload.ChatCreatorDisplayName;
        final ObjectType conversationType = ObjectType.findTypeById(newPayload.ConversationType);
        // As in handlePayload, a null unread count becomes 0.
        final int unreadCount = (newPayload.ConversationUnreadCount != null) ? newPayload.ConversationUnreadCount : 0;

        // Get set of all similar payloads (including the new payload).
        final Deque<XPushGCMPayloadInfo> combinedPayloadSet = combinePayloads(newPayload, similarPayloadStack);

        // Get the global context.
        final Context globalContext = GlobalContext.getContext();

        // Source tap results in an open conversation intent being fired by the notification manager.
        final PendingIntent tapIntent = UriIntentBuilder.getContentIntent(
            notificationId,
            UriIntentBuilder.buildIntentForOpenConversation(notificationId,
                                                            uri,
                                                            userId,
                                                            conversationId,
                                                            conversationType,
                                                            conversationName,
                                                            chatId));

        // Source button setup.
        final PendingIntent buttonIntent = UriIntentBuilder.getDeleteIntent(notificationId);

        // The avatar is loaded once, for the creator of the newest message only.
        final Bitmap avatarImage = getAvatarImage(uri,                                                              // Avatar load.
                                                  userId,
                                                  chatCreatorId,
                                                  chatCreatorScaledImageId,
                                                  chatCreatorProfileImageId,
                                                  chatCreatorIsOutsider,
                                                  R.drawable.notification_conversation);

        // The ticker still names only the newest creator and the conversation, not the number of
        // stacked messages.
        final String tickerText = globalContext.getString(R.string.conversation_post_notification_ticker, chatCreatorDisplayName, conversationName);
        // The newest creator's name and chat text are merged by toBold into one styled line that
        // stands in for the single-message body.
        final Spanned firstLineInfo = toBold(newPayload.ChatCreatorDisplayName, chatText);
        // The title is formatted with the size of the combined set. For example, two earlier
        // similar payloads plus the new one give a count of 3.
        final String title = globalContext.getString(R.string.conversation_post_notification_stacked_title, combinedPayloadSet.size());
        // Unlike the single-payload case, the count title fills the display-name slot and the
        // styled first line fills the message slot.
        final NotificationCompat.Builder notificationBuilder = getBuilder(globalContext,
                                                                          tapIntent,
                                                                          buttonIntent,
                                                                          0,
                                                                          tickerText,
                                                                          title,
                                                                          firstLineInfo,
                                                                          conversationName,
                                                                          R.drawable.notification_conversation,
                                                                          avatarImage,
                                                                          unreadCount,
                                                                          CloudMessaging.ChannelType.CONVERSATION);

        // The expanded inbox view is built from every payload in the combined set, using the
        // NORMAL inbox layout.
        setExpandedInboxStyle(notificationBuilder,
                              title,
                              conversationName,
                              combinedPayloadSet,
                              InboxStyleType.NORMAL);
        // Conversation-level actions get no chat ID, since the notification now stands for several
        // messages.
        addConversationActions(notificationId, notificationBuilder, uri, userId, conversationId);

        // Fire notification.
        notificationManager.notify(notificationId, notificationBuilder.build());
    }
}
