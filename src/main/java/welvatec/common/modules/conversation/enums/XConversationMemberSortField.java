package welvatec.common.modules.conversation.enums;

/** enum, serialized by constant name */
public enum XConversationMemberSortField {
    CONVERSATION_MEMBER_DISPLAY_NAME
}
