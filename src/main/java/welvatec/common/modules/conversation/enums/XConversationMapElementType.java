package welvatec.common.modules.conversation.enums;

/** enum, serialized by constant name */
public enum XConversationMapElementType {
    FOLLOWUP_ASSIGNEE_UNREAD,
    FOLLOWUP_ASSIGNEE_READ,
    CHAT_UNREAD
}
