package welvatec.common.modules.conversation.enums;

/**
 * A user's role in a conversation, ordered by privilege: the ring grows from NONE to HOST.
 */
public enum XConversationRole {
    NONE(0),
    DISCOVERER(1),
    VIEWER(2),
    GROUP_MEMBER(3),
    CONTRIBUTOR(4),
    HOST(5);

    private final int fRing;

    XConversationRole(final int ring) {
        fRing = ring;
    }

    public int getRing() {
        return fRing;
    }

    /** @return the role of the ring, or null for an unknown ring */
    public static XConversationRole valueOf(final int ring) {
        for (XConversationRole role : values()) {
            if (role.fRing == ring) {
                return role;
            }
        }
        return null;
    }

    public boolean isDiscoverer() {
        return this == DISCOVERER;
    }

    public boolean isGreaterThan(final XConversationRole other) {
        return fRing > other.fRing;
    }

    public boolean isGreaterThanOrEqualTo(final XConversationRole other) {
        return fRing >= other.fRing;
    }

    public boolean isLessThan(final XConversationRole other) {
        return fRing < other.fRing;
    }

    public boolean isLessThanOrEqualTo(final XConversationRole other) {
        return fRing <= other.fRing;
    }
}
