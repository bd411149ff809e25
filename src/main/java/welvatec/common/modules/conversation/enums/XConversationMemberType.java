package welvatec.common.modules.conversation.enums;

/** enum, serialized by constant name */
public enum XConversationMemberType {
    ALL_USER_MEMBERS,
    ALL_DIRECT_MEMBERS
}
