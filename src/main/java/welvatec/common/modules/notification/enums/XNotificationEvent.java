package welvatec.common.modules.notification.enums;

/**
 * Type of a chat (XChatInfo.Type). The flags are the local defaults of what can be done with a chat
 * of the type, used when the server's chat types are not known: user posts allow everything, system
 * messages can only be marked read; the _GROUP types bundle several chats.
 */
public enum XNotificationEvent {
    USER_ANNOTATION,
    USER_ANNOTATION_GROUP,
    SYSTEM_GENERIC,
    SYSTEM_ARTIFACT_CREATED,
    SYSTEM_VERSION_ADDED,
    SYSTEM_CONVERSATION_MEMBERSHIP_CHANGED,
    SYSTEM_CONVERSATION_STATE_OPEN_ACTIVE,
    SYSTEM_CONVERSATION_STATE_CLOSED_RESOLVED;

    private boolean isUser() {
        return name().startsWith("USER_");
    }

    public boolean isCommentable() {
        return isUser();
    }

    public boolean isEditable() {
        return isUser();
    }

    public boolean isFollowupable() {
        return isUser();
    }

    public boolean isLikeable() {
        return isUser();
    }

    public boolean isRemovable() {
        return isUser();
    }

    public boolean isStarable() {
        return isUser();
    }

    public boolean isMarkable() {
        return true;
    }

    public boolean isGrouping() {
        return name().endsWith("_GROUP");
    }
}
