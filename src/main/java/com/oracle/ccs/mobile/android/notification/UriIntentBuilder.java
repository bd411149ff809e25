package com.oracle.ccs.mobile.android.notification;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;

import com.oracle.ccs.documents.android.util.PendingIntentFlag;
import com.oracle.ccs.mobile.ObjectType;
import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.application.LinkHandlerActivity;

import welvatec.core.id.XObjectID;

/**
 * Class that contains methods that build Intent's for PendingIntent communication.
 */
final class UriIntentBuilder {

    /**
     * Default constructor.
     */
    private UriIntentBuilder() {

    }

    /**
     * Returns a pending intent, this is used in the notification constructor:
     * @param notificationId the notification identifier.
     * @param incomingIntent the content intent.
     * @return <code>PendingIntent</code> object that wraps the given data.
     */
    static PendingIntent getContentIntent(int notificationId, Intent incomingIntent) {
        // Broadcast keyed by notificationId, so each notification keeps its own content intent.
        // FLAG_UPDATE_CURRENT replaces the extras of an earlier one with the same id.
        return PendingIntent.getBroadcast(GlobalContext.getContext(), notificationId, incomingIntent, PendingIntentFlag.get(PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Returns the intent to return an intent for the on DeleteIntent, this is used when the user dismisses the
     * notification.
     * @param notificationId the notification identifier.
     * @return <code>PendingIntent</code> object that wraps the given data.
     */
    static PendingIntent getDeleteIntent(int notificationId) {
        // FLAG_CANCEL_CURRENT drops any delete intent issued earlier for this id, and
        // FLAG_ONE_SHOT lets the new one fire only once.
        return PendingIntent.getBroadcast(GlobalContext.getContext(), notificationId, NotificationDeleteReceiver.getIntent(notificationId),
                PendingIntentFlag.get(PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_ONE_SHOT));
    }

    /**
     * Build the intent for an open conversation:
     * @param notificationId the notification identifier this is associated with.
     * @param serverUuidHash the server UUID hash to use or null if not specified.
     * @param userId the user identifier of user indicated in the <i>serverUuidHash</i>.
     * @param conversationId the conversation identifier to open.
     * @param conversationType the conversation type of the given conversation identifier:
     * @param conversationName the conversation name for the given conversation identifier.
     * @param chatId the optional chat identifier, if this is null, then the conversation is opened based on the
     *        default settings:
     * @return <code>Intent</code> object matching the given parameters.
     */
    static Intent buildIntentForOpenConversation(int notificationId, String serverUuidHash, XObjectID userId, XObjectID conversationId, ObjectType conversationType, String conversationName, XObjectID chatId) {
        // Navigation intents go through NotificationReceiver with the URI, unlike the chat
        // actions, which start an activity directly.
        Uri uri = UriBuilder.buildUriForOpenConversation(notificationId, serverUuidHash, userId, conversationId, conversationType, conversationName, chatId);
        return NotificationReceiver.getIntent(notificationId, uri);
    }

    /**
     * Build the intent for an open document:
     * @param notificationId the notification identifier this is associated with.
     * @param serverUuidHash the server UUID hash to use or null if not specified.
     * @param userId the user identifier of user indicated in the <i>serverUuidHash</i>.
     * @param conversationId the conversation identifier that we wanted to open.
     * @param conversationType the conversation type of the given conversation identifier:
     * @param conversationName the conversation name for the given conversation identifier.
     * @param documentId the document identifier to open.
     * @param documentName the document name to open.
     * @param documentMimeType the document mime type to open:
     * @param versionId the version identifier to open.
     * @param versionNumber the version number to open.
     * @param versionSizeBytes the version size, in bytes.
     * @param versionPages the version size, in page count.
     * @return <code>Intent</code> object matching the given parameters:
     */
    static Intent buildIntentForOpenDocument(int notificationId, String serverUuidHash, XObjectID userId, XObjectID conversationId, ObjectType conversationType, String conversationName, XObjectID documentId,
            String documentName, String documentMimeType, XObjectID versionId, int versionNumber, long versionSizeBytes, int versionPages) {
        Uri uri = UriBuilder.buildUriForOpenDocument(notificationId, serverUuidHash, userId, conversationId, conversationType, conversationName, documentId, documentName, documentMimeType, versionId,
                versionNumber, versionSizeBytes, versionPages);
        // Routed through NotificationReceiver, the same as the other navigation intents.
        return NotificationReceiver.getIntent(notificationId, uri);
    }

    /**
     * Build the intent for open flags:
     * @param notificationId the notification identifier this is associated with.
     * @param serverUuidHash the server UUID hash to use or null if not specified.
     * @param userId the user identifier of user indicated in the <i>serverUuidHash</i>.
     * @return <code>Intent</code> object matching the given parameters.
     */
    static Intent buildIntentForOpenFlags(int notificationId, String serverUuidHash, XObjectID userId) {
        // Carries no conversation data; the URI holds only the boilerplate and the action.
        Uri uri = UriBuilder.buildUriForOpenFlags(notificationId, serverUuidHash, userId);
        return NotificationReceiver.getIntent(notificationId, uri);
    }

    /**
     * Build the intent to clear a flag:
     * @param notificationId the notification identifier this is associated with.
     * @param serverUuidHash the server UUID hash to use or null if not specified.
     * @param userId the user identifier of user indicated in the <i>serverUuidHash</i>.
     * @param conversationId the conversation identifier of the flagged chat item.
     * @param chatId the chat identifier of the flagged chat item in the conversation.
     * @return <code>Intent</code> object matching the given parameters:
     */
    static Intent buildIntentForClearFlag(int notificationId, String serverUuidHash, XObjectID userId, XObjectID conversationId, XObjectID chatId) {
        Uri uri = UriBuilder.buildUriForClearFlag(notificationId, serverUuidHash, userId, conversationId, chatId);
        // Action intents target NotificationActionActivity with the URI as data. The differing
        // action values in the URI also keep pending intents distinct when they share a request
        // code.
        Intent intent = new Intent(GlobalContext.getContext(), NotificationActionActivity.class);
        intent.setData(uri);

        return intent;
    }

    /**
     * Build the intent to mark a chat item as read:
     * @param notificationId the notification identifier this is associated with.
     * @param serverUuidHash the server UUID hash to use or null if not specified.
     * @param userId the user identifier of user indicated in the <i>serverUuidHash</i>.
     * @param conversationId the conversation identifier to mark read.
     * @param chatId the chat identifier of the chat item in the conversation to mark read.
     * @return <code>Intent</code> object matching the given parameters:
     */
    static Intent buildIntentForChatRead(int notificationId, String serverUuidHash, XObjectID userId, XObjectID conversationId, XObjectID chatId) {
        Uri uri = UriBuilder.buildUriForChatRead(notificationId, serverUuidHash, userId, conversationId, chatId);
        // Same target and data layout as the clear-flag intent; only the action in the URI
        // differs.
        Intent intent = new Intent(GlobalContext.getContext(), NotificationActionActivity.class);
        intent.setData(uri);

        return intent;
    }

    /**
     * Build the intent to go to an open conversation to a given chat signature:
     * @param notificationId the notification identifier this is associated with.
     * @param serverUuidHash the server UUID hash to use or null if not specified.
     * @param userId the user identifier of user indicated in the <i>serverUuidHash</i>.
     * @param conversationId the conversation identifier to open the go too.
     * @param conversationType the conversation type of the given conversation identifier:
     * @param conversationName the conversation name for the given conversation identifier.
     * @param chatId the optional chat identifier, if this is null, then the conversation is opened based on the
     *        default settings:
     * @return <code>Intent</code> object matching the given parameters:
     */
    static Intent buildIntentForGoToChat(int notificationId, String serverUuidHash, XObjectID userId, XObjectID conversationId, ObjectType conversationType, String conversationName, XObjectID chatId) {
        Uri uri = UriBuilder.buildUriForGoToChat(notificationId, serverUuidHash, userId, conversationId, conversationType, conversationName, chatId);
        // Routed like the open-conversation intent; only the URI action differs.
        return NotificationReceiver.getIntent(notificationId, uri);
    }

    /**
     * Build the intent to open a post on a user's wall: the wall is a conversation named after its
     * owner, opened at the post.
     */
    static Intent buildIntentForOpenWall(int notificationId, String serverUuidHash, XObjectID userId, XObjectID wallId, XObjectID wallPostId, String wallOwnerName) {
        return buildIntentForGoToChat(notificationId, serverUuidHash, userId, wallId, ObjectType.CONVERSATION, wallOwnerName, wallPostId);
    }

    /**
     * Build the intent to mark a chat item as like, this will add the like icon to the chat item being liked.
     * @param notificationId the notification identifier this is associated with.
     * @param serverUuidHash the server UUID hash to use or null if not specified.
     * @param userId the user identifier of user indicated in the <i>serverUuidHash</i>.
     * @param conversationId the conversation identifier to which the chat item being liked for.
     * @param chatId the chat identifier we wish to like.
     * @return <code>Intent</code> object matching the given parameters.
     */
    static Intent buildIntentForChatLike(int notificationId, String serverUuidHash, XObjectID userId, XObjectID conversationId, XObjectID chatId) {
        Uri uri = UriBuilder.buildUriForChatLike(notificationId, serverUuidHash, userId, conversationId, chatId);
        // Started through PendingIntent.getActivity by addChatActions, not as a broadcast.
        Intent intent = new Intent(GlobalContext.getContext(), NotificationActionActivity.class);
        intent.setData(uri);

        return intent;
    }

    /**
     * Build the intent to reply to a chat item, this will open the reply dialog for the chat item being replied too.
     * @param notificationId the notification identifier this is associated with.
     * @param serverUuidHash the server UUID hash to use or null if not specified.
     * @param userId the user identifier of user indicated in the <i>serverUuidHash</i>.
     * @param conversationId the conversation identifier to which the chat item being replied to.
     * @param chatId the chat identifier we wish to reply.
     * @return <code>Intent</code> object matching the given parameters.
     */
    static Intent buildIntentForReply(int notificationId, String serverUuidHash, XObjectID userId, XObjectID conversationId, XObjectID chatId) {
        Uri uri = UriBuilder.buildUriForReply(notificationId, serverUuidHash, userId, conversationId, chatId);
        // Reply is handled by LinkHandlerActivity, unlike the other chat actions, which go to
        // NotificationActionActivity.
        Intent intent = new Intent(GlobalContext.getContext(), LinkHandlerActivity.class);
        intent.setData(uri);

        return intent;
    }

    /**
     * Build the intent to mark all outstanding chat items as read for a given conversation.
     * @param notificationId the notification identifier this is associated with.
     * @param serverUuidHash the server UUID hash to use or null if not specified.
     * @param userId the user identifier of user indicated in the <i>serverUuidHash</i>.
     * @param conversationId the conversation identifier to mark read.
     * @return <code>Intent</code> object matching the given parameters.
     */
    static Intent buildIntentForConversationRead(int notificationId, String serverUuidHash, XObjectID userId, XObjectID conversationId) {
        Uri uri = UriBuilder.buildUriForConversationRead(notificationId, serverUuidHash, userId, conversationId);
        // Used by addConversationActions with notificationId as the request code.
        Intent intent = new Intent(GlobalContext.getContext(), NotificationActionActivity.class);
        intent.setData(uri);

        return intent;
    }

}
