package com.oracle.ccs.mobile.android.notification;

import android.net.Uri;
import android.net.Uri.Builder;

import com.oracle.ccs.mobile.ObjectType;
import com.oracle.ccs.mobile.UriQueryParameter;
import com.oracle.ccs.mobile.UriScheme;

import welvatec.core.id.XObjectID;

/**
 * Class that contains methods that build URI's for the data passed from the application.
 */
public final class UriBuilder {

    /**
     * Default constructor.
     */
    private UriBuilder() {

    }

    /**
     * Build the URI for an open conversation:
     * @param notificationId the notification identifier this is associated with.
     * @param serverUuidHash the server UUID hash to use or null if not specified.
     * @param userId the user identifier of user indicated in the <i>serverUuidHash</i>.
     * @param conversationId the conversation identifier to open.
     * @param conversationType the conversation type of the given conversation identifier:
     * @param conversationName the conversation name for the given conversation identifier.
     * @param chatId the optional chat identifier, if this is null, then the conversation is opened based on the
     *        default settings:
     * @return <code>Uri</code> matching the given parameters.
     */
    public static Uri buildUriForOpenConversation(int notificationId, String serverUuidHash, XObjectID userId, XObjectID conversationId, ObjectType conversationType, String conversationName, XObjectID chatId) {
        // Every URI begins with the shared boilerplate: scheme, notification id, and optional
        // server hash and user id. The action parameter follows.
        Builder builder = getBoilerPlateUriBuilder(notificationId, serverUuidHash, userId);

        // ACTION selects what the handler does. Open-conversation and go-to-chat URIs differ only
        // in this value.
        builder.appendQueryParameter(UriQueryParameter.ACTION.getId(), UriQueryParameter.OPEN_CONVERSATION.getId());
        // conversationId must not be null. The navigation URIs write it with toString, while the
        // action URIs further down write toLong as decimal, so each consumer has to parse the form
        // it is given.
        builder.appendQueryParameter(UriQueryParameter.CONVERSATION_ID.getId(), conversationId.toString());
        builder.appendQueryParameter(UriQueryParameter.CONVERSATION_NAME.getId(), conversationName);

        // Type and chat id are left out entirely when null, rather than sent as empty values.
        if (conversationType != null) {
            builder.appendQueryParameter(UriQueryParameter.CONVERSATION_TYPE.getId(), conversationType.getId());
        }

        if (chatId != null) {
            builder.appendQueryParameter(UriQueryParameter.CHAT_ID.getId(), chatId.toString());
        }

        return builder.build();
    }

    /**
     * Build the URI to go to an open conversation to a given chat signature:
     * @param notificationId the notification identifier this is associated with.
     * @param serverUuidHash the server UUID hash to use or null if not specified.
     * @param userId the user identifier of user indicated in the <i>serverUuidHash</i>.
     * @param conversationId the conversation identifier to open the go too.
     * @param conversationType the conversation type of the given conversation identifier:
     * @param conversationName the conversation name for the given conversation identifier.
     * @param chatId the optional chat identifier, if this is null, then the conversation is opened based on the
     *        default settings:
     * @return <code>Uri</code> matching the given parameters.
     */
    public static Uri buildUriForGoToChat(int notificationId, String serverUuidHash, XObjectID userId, XObjectID conversationId, ObjectType conversationType, String conversationName, XObjectID chatId) {
        Builder builder = getBoilerPlateUriBuilder(notificationId, serverUuidHash, userId);

        // Same parameters as buildUriForOpenConversation; only the action value differs.
        builder.appendQueryParameter(UriQueryParameter.ACTION.getId(), UriQueryParameter.GOTO_CHAT.getId());
        builder.appendQueryParameter(UriQueryParameter.CONVERSATION_ID.getId(), conversationId.toString());
        builder.appendQueryParameter(UriQueryParameter.CONVERSATION_NAME.getId(), conversationName);

        if (conversationType != null) {
            builder.appendQueryParameter(UriQueryParameter.CONVERSATION_TYPE.getId(), conversationType.getId());
        }

        if (chatId != null) {
            builder.appendQueryParameter(UriQueryParameter.CHAT_ID.getId(), chatId.toString());
        }

        return builder.build();
    }

    /**
     * Build the URI for an open document:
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
     * @return <code>Uri</code> matching the given parameters:
     */
    public static Uri buildUriForOpenDocument(int notificationId, String serverUuidHash, XObjectID userId, XObjectID conversationId, ObjectType conversationType, String conversationName, XObjectID documentId,
            String documentName, String documentMimeType, XObjectID versionId, int versionNumber, long versionSizeBytes, int versionPages) {
        Builder builder = getBoilerPlateUriBuilder(notificationId, serverUuidHash, userId);

        builder.appendQueryParameter(UriQueryParameter.ACTION.getId(), UriQueryParameter.OPEN_DOCUMENT.getId());
        builder.appendQueryParameter(UriQueryParameter.CONVERSATION_ID.getId(), conversationId.toString());
        builder.appendQueryParameter(UriQueryParameter.CONVERSATION_NAME.getId(), conversationName);

        if (conversationType != null) {
            builder.appendQueryParameter(UriQueryParameter.CONVERSATION_TYPE.getId(), conversationType.getId());
        }

        // documentId and versionId must not be null. Only the mime type and conversation type are
        // optional.
        builder.appendQueryParameter(UriQueryParameter.DOCUMENT_ID.getId(), documentId.toString());
        builder.appendQueryParameter(UriQueryParameter.DOCUMENT_NAME.getId(), documentName);

        // The mime type is left out when unknown.
        if (documentMimeType != null) {
            builder.appendQueryParameter(UriQueryParameter.DOCUMENT_MIME_TYPE.getId(), documentMimeType);
        }

        builder.appendQueryParameter(UriQueryParameter.VERSION_ID.getId(), versionId.toString());
        // Numeric version details are sent as decimal strings; for example a 2048-byte version
        // gives "2048".
        builder.appendQueryParameter(UriQueryParameter.VERSION_NUMBER.getId(), String.valueOf(versionNumber));
        builder.appendQueryParameter(UriQueryParameter.VERSION_SIZE_BYTES.getId(), String.valueOf(versionSizeBytes));
        builder.appendQueryParameter(UriQueryParameter.VERSION_PAGES.getId(), String.valueOf(versionPages));

        return builder.build();
    }

    /**
     * Build the URI for open flags:
     * @param notificationId the notification identifier this is associated with.
     * @param serverUuidHash the server UUID hash to use or null if not specified.
     * @param userId the user identifier of user indicated in the <i>serverUuidHash</i>.
     * @return <code>Uri</code> matching the given parameters.
     */
    public static Uri buildUriForOpenFlags(int notificationId, String serverUuidHash, XObjectID userId) {
        Builder builder = getBoilerPlateUriBuilder(notificationId, serverUuidHash, userId);

        // Carries only the boilerplate and the action, with no conversation or chat.
        builder.appendQueryParameter(UriQueryParameter.ACTION.getId(), UriQueryParameter.OPEN_FLAGS.getId());

        return builder.build();
    }

    /**
     * Build the URI to clear a flag:
     * @param notificationId the notification identifier this is associated with.
     * @param serverUuidHash the server UUID hash to use or null if not specified.
     * @param userId the user identifier of user indicated in the <i>serverUuidHash</i>.
     * @param conversationId the conversation identifier of the flagged chat item.
     * @param chatId the chat identifier of the flagged chat item in the conversation.
     * @return <code>Uri</code> matching the given parameters:
     */
    public static Uri buildUriForClearFlag(int notificationId, String serverUuidHash, XObjectID userId, XObjectID conversationId, XObjectID chatId) {
        Builder builder = getBoilerPlateUriBuilder(notificationId, serverUuidHash, userId);

        builder.appendQueryParameter(UriQueryParameter.ACTION.getId(), UriQueryParameter.CLEAR_FLAG.getId());
        // Both ids are required and written as decimal longs.
        builder.appendQueryParameter(UriQueryParameter.CONVERSATION_ID.getId(), String.valueOf(conversationId.toLong()));
        builder.appendQueryParameter(UriQueryParameter.CHAT_ID.getId(), String.valueOf(chatId.toLong()));

        return builder.build();
    }

    /**
     * Build the URI to mark a chat item as read:
     * @param notificationId the notification identifier this is associated with.
     * @param serverUuidHash the server UUID hash to use or null if not specified.
     * @param userId the user identifier of user indicated in the <i>serverUuidHash</i>.
     * @param conversationId the conversation identifier to mark read.
     * @param chatId the chat identifier of the chat item in the conversation to mark read.
     * @return <code>Uri</code> matching the given parameters:
     */
    public static Uri buildUriForChatRead(int notificationId, String serverUuidHash, XObjectID userId, XObjectID conversationId, XObjectID chatId) {
        Builder builder = getBoilerPlateUriBuilder(notificationId, serverUuidHash, userId);

        builder.appendQueryParameter(UriQueryParameter.ACTION.getId(), UriQueryParameter.MARK_CHAT_READ.getId());
        // Both ids are required and written as decimal longs, the same as the clear-flag URI.
        builder.appendQueryParameter(UriQueryParameter.CONVERSATION_ID.getId(), String.valueOf(conversationId.toLong()));
        builder.appendQueryParameter(UriQueryParameter.CHAT_ID.getId(), String.valueOf(chatId.toLong()));

        return builder.build();
    }

    /**
     * Build the URI to mark a chat item as like, this will add the like icon to the chat item being liked.
     * @param notificationId the notification identifier this is associated with.
     * @param serverUuidHash the server UUID hash to use or null if not specified.
     * @param userId the user identifier of user indicated in the <i>serverUuidHash</i>.
     * @param conversationId the conversation identifier to which the chat item being liked for.
     * @param chatId the chat identifier we wish to like.
     * @return <code>Uri</code> matching the given parameters.
     */
    public static Uri buildUriForChatLike(int notificationId, String serverUuidHash, XObjectID userId, XObjectID conversationId, XObjectID chatId) {
        Builder builder = getBoilerPlateUriBuilder(notificationId, serverUuidHash, userId);

        builder.appendQueryParameter(UriQueryParameter.ACTION.getId(), UriQueryParameter.MARK_CHAT_LIKE.getId());
        // The like action targets exactly this chat id, with the same id format as the other chat
        // actions.
        builder.appendQueryParameter(UriQueryParameter.CONVERSATION_ID.getId(), String.valueOf(conversationId.toLong()));
        builder.appendQueryParameter(UriQueryParameter.CHAT_ID.getId(), String.valueOf(chatId.toLong()));

        return builder.build();
    }

    /**
     * Build the URI to reply to a chat item, this will open the reply dialog for the chat item being replied too.
     * @param notificationId the notification identifier this is associated with.
     * @param serverUuidHash the server UUID hash to use or null if not specified.
     * @param userId the user identifier of user indicated in the <i>serverUuidHash</i>.
     * @param conversationId the conversation identifier to which the chat item being replied to.
     * @param chatId the chat identifier we wish to reply.
     * @return <code>Uri</code> matching the given parameters.
     */
    public static Uri buildUriForReply(int notificationId, String serverUuidHash, XObjectID userId, XObjectID conversationId, XObjectID chatId) {
        Builder builder = getBoilerPlateUriBuilder(notificationId, serverUuidHash, userId);

        builder.appendQueryParameter(UriQueryParameter.ACTION.getId(), UriQueryParameter.POST_REPLY.getId());
        // chatId here is whatever the caller chose as the reply target, which may be a parent
        // chat.
        builder.appendQueryParameter(UriQueryParameter.CONVERSATION_ID.getId(), String.valueOf(conversationId.toLong()));
        builder.appendQueryParameter(UriQueryParameter.CHAT_ID.getId(), String.valueOf(chatId.toLong()));

        return builder.build();
    }

    /**
     * Build the URI to mark all outstanding chat items as read for a given conversation.
     * @param notificationId the notification identifier this is associated with.
     * @param serverUuidHash the server UUID hash to use or null if not specified.
     * @param userId the user identifier of user indicated in the <i>serverUuidHash</i>.
     * @param conversationId the conversation identifier to mark read.
     * @return <code>Uri</code> matching the given parameters.
     */
    public static Uri buildUriForConversationRead(int notificationId, String serverUuidHash, XObjectID userId, XObjectID conversationId) {
        Builder builder = getBoilerPlateUriBuilder(notificationId, serverUuidHash, userId);

        builder.appendQueryParameter(UriQueryParameter.ACTION.getId(), UriQueryParameter.MARK_CONVERSATION_READ.getId());
        // Only the conversation id is sent, so the action applies to the whole conversation.
        builder.appendQueryParameter(UriQueryParameter.CONVERSATION_ID.getId(), String.valueOf(conversationId.toLong()));

        return builder.build();
    }

    /**
     * Returns a <code>Uri.Builder</code> object for the static boilerplate URI data that is common to all URI's requested
     * by this class:
     * @param notificationId the notification identifier this is associated with.
     * @param serverUuidHash the server UUID hash to use or null if not specified.
     * @param userId the user identifier of user indicated in the <i>serverUuidHash</i>.
     * @return <code>Uri.Builder</code> object that contains the prebuilt static data for notifications:
     */
    private static Builder getBoilerPlateUriBuilder(final int notificationId, final String serverUuidHash, final XObjectID userId) {
        // The URI has only a scheme and a query, with no authority or path. The handler works from
        // the query parameters alone.
        Builder builder = new Builder();

        builder.scheme(UriScheme.DOCSFCM.getId());
        // The notification id is always present and always the first query parameter.
        builder.appendQueryParameter(UriQueryParameter.NOTIFICATION_ID.getId(), String.valueOf(notificationId));

        // Omitted when null, so the handler must cope with a missing server hash.
        if (serverUuidHash != null) {
            builder.appendQueryParameter(UriQueryParameter.SERVER_UUID_HASH.getId(), serverUuidHash);
        }

        if (userId != null) {
            // Written as a decimal long and omitted when null.
            builder.appendQueryParameter(UriQueryParameter.USER_ID.getId(), String.valueOf(userId.toLong()));
        }

        return builder;
    }
}
