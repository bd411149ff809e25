/*
 * Posts an Android notification when a document is added to a conversation, built from one push
 * payload. handlePayload defaults the conversation type to CONVERSATION when it cannot be
 * resolved. It builds a tap intent that opens the document, with enough version metadata to show
 * it. It then adds a BigTextStyle view whose summary combines the conversation and document names,
 * attaches chat actions, and posts under the given ID. getGroup puts these notifications in the
 * same group as ConversationNotification, and stacked payloads are ignored.
 */
package com.oracle.ccs.mobile.android.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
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
 * Notification delivered when an OSN document created in conversation notification occurs.
 */
final class DocumentCreatedNotification extends PayloadNotification {
    @Override
    void handlePayload(final int notificationId, final NotificationManager notificationManager, final XPushGCMPayloadInfo payload) {
        final String uri = payload.HiveHash;
        final XObjectID userId = payload.TargetUserID;
        final XObjectID conversationId = payload.ConversationID;
        final String conversationName = payload.ConversationName;
        final XObjectID chatId = payload.ChatID;
        final XObjectID chatCommentOnDocumentChatId = payload.ChatCommentOnChatID;
        final XNotificationEvent chatType = payload.ChatType;
        final String chatText = payload.ChatText;
        // findTypeById may give null or UNKNOWN for an unrecognised ConversationType.
        final ObjectType potentiallyConversationType = ObjectType.findTypeById(payload.ConversationType);
        // Either case falls back to CONVERSATION, so the open-document intent always receives a
        // known type; any other resolved type is kept.
        final ObjectType conversationType = ((potentiallyConversationType == null) || (potentiallyConversationType == ObjectType.UNKNOWN)) ?
                                                ObjectType.CONVERSATION : potentiallyConversationType;
        // The document and head-version fields feed only the open-document intent: MIME type,
        // version ID and number, content length and page count.
        final XObjectID documentId = payload.DocumentID;
        final String documentName = payload.DocumentName;
        final XObjectID documentVersionId = payload.VersionID;
        final int documentVersionNumber = payload.VersionNumber;
        final String documentContentMimeType = payload.VersionContentMimeType;
        final long documentContentLength = payload.VersionContentLength;
        final int documentPageCount = payload.VersionPageCount;
        // The version creator, not the chat creator, is the person shown and whose avatar is
        // loaded.
        final XObjectID creatorId = payload.VersionCreatorID;
        final XObjectID creatorScaledImagedId = payload.VersionCreatorScaledImageID;
        final XObjectID creatorProfileImageId = payload.VersionCreatorProfileImageID;
        final boolean userCreatorIsOutsider = payload.VersionCreatorIsOutsider;
        final String creatorDisplayName = payload.VersionCreatorDisplayName;

        // Combine conversation name and document name.
        final Spanned combinedConversationDocumentInfo = combineConversationAndDocument(conversationName, documentName);

        // Get the global context.
        final Context globalContext = GlobalContext.getContext();

        // Source tap results in an open document intent being fired by the notification manager.
        final PendingIntent tapIntent = UriIntentBuilder.getContentIntent(
                                            notificationId,
                                            UriIntentBuilder.buildIntentForOpenDocument(notificationId,
                                                                                        uri,
                                                                                        userId,
                                                                                        conversationId,
                                                                                        conversationType,
                                                                                        conversationName,
                                                                                        documentId,
                                                                                        documentName,
                                                                                        documentContentMimeType,
                                                                                        documentVersionId,
                                                                                        documentVersionNumber,
                                                                                        documentContentLength,
                                                                                        documentPageCount));

        // Source button setup.
        final PendingIntent buttonIntent = UriIntentBuilder.getDeleteIntent(notificationId);

        // This getBuilder overload takes no unread count, and the comment text goes into the slot
        // the conversation name fills in ConversationNotification.
        final NotificationCompat.Builder notificationBuilder =
            getBuilder(globalContext,                                                           // Context.
                       tapIntent,                                                               // On tap results in intent.
                       buttonIntent,                                                            // From button on tap results in intent.
                       0,                                                                       // No sub-text.
                       globalContext.getString(R.string.document_created_notification_ticker,   // Ticker text.
                                               creatorDisplayName,
                                               documentName),
                       creatorDisplayName,                                                      // Display name.
                       documentName,                                                            // Document name.
                       chatText,                                                                // Short comment.
                       R.drawable.notification_document,                                        // Source for icon for foreground/bold font.
                       getAvatarImage(uri,                                                      // Avatar load.
                                      userId,
                                      creatorId,
                                      creatorScaledImagedId,
                                      creatorProfileImageId,
                                      userCreatorIsOutsider,
                                      R.drawable.notification_document),
                       CloudMessaging.ChannelType.CONVERSATION);                                // Notification Channel.
        // The document's version number serves as the notification number; for example, a third
        // version shows 3.
        notificationBuilder.setNumber(documentVersionNumber);

        // The expanded view shows the creator as title and the comment text as body. Its summary
        // is the combined conversation and document line.
        final NotificationCompat.BigTextStyle expandedStyle = new NotificationCompat.BigTextStyle();
        expandedStyle.setBigContentTitle(creatorDisplayName);
        expandedStyle.bigText(chatText);
        expandedStyle.setSummaryText(combinedConversationDocumentInfo);
        notificationBuilder.setStyle(expandedStyle);

        // The ID of the chat being commented on is passed together with the event type, so the
        // actions can target the right chat.
        addChatActions(notificationId, notificationBuilder, uri, userId, conversationId, chatId, chatType, chatCommentOnDocumentChatId);

        // Posting under the same notificationId replaces any notification already shown with that
        // ID.
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    /**
     Notifications coming from the same app are grouped together.

     @return group-key id.
     */
    @Override
    protected String getGroup() {
        // The group key matches ConversationNotification's, so document and conversation
        // notifications stack in one group.
        return "OSN_Conversation";
    }

    /**
     * Stacked document payloads produce nothing here: no notification is built or posted for them.
     */
    @Override
    void handleStackedPayload(final int notificationId, final NotificationManager notificationManager, final XPushGCMPayloadInfo newPayload,
                              final Deque<XPushGCMPayloadInfo> similarPayloadStack) {
        // No-op.
    }
}
