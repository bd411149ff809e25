package welvatec.common.modules.conversation.enums;

/** enum, serialized by constant name */
public enum XConversationDetailSortField {
    CONVERSATION_LAST_POST,
    CONVERSATION_NAME,
    CONVERSATION_N_MESSAGES_UNREAD,
    CONVERSATION_N_ACCESSIBLE_USERS
}
