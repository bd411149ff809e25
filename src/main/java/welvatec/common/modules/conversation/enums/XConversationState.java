package welvatec.common.modules.conversation.enums;

/**
 * Whether a conversation is open or closed.
 */
public enum XConversationState {
    OPEN_ACTIVE,
    CLOSED_RESOLVED;

    public boolean isOpen() {
        return name().startsWith("OPEN");
    }

    public boolean isClosed() {
        return name().startsWith("CLOSED");
    }
}
