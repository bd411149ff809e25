package com.oracle.ccs.mobile;

import welvatec.common.modules.conversation.enums.XConversationState;
import welvatec.common.modules.conversation.infos.XConversationInfo;

/**
 * The state of a conversation as the app shows it: open or closed, and whether it is discoverable
 * and scoped. The name is what the conversation table stores in its CALCULATED_STATE column.
 */
public enum ConversationState {
    OPEN(true, false, false),
    OPEN_DISCOVERABLE(true, true, false),
    OPEN_SCOPED(true, false, true),
    OPEN_DISCOVERABLE_SCOPED(true, true, true),
    CLOSED(false, false, false),
    CLOSED_DISCOVERABLE(false, true, false),
    CLOSED_SCOPED(false, false, true),
    CLOSED_DISCOVERABLE_SCOPED(false, true, true);

    private final boolean m_bOpen;
    private final boolean m_bDiscoverable;
    private final boolean m_bScoped;

    ConversationState(boolean open, boolean discoverable, boolean scoped) {
        m_bOpen = open;
        m_bDiscoverable = discoverable;
        m_bScoped = scoped;
    }

    /** The state of a conversation; null when there is no conversation. */
    public static ConversationState extractState(XConversationInfo info) {
        if (info == null) {
            return null;
        }
        return extractState(info.State, info.Discoverable, info.Scoping);
    }

    /** A conversation without a server state counts as closed. */
    public static ConversationState extractState(XConversationState state, boolean discoverable, boolean scoped) {
        return of(state != null && state.isOpen(), discoverable, scoped);
    }

    public static boolean isOpen(ConversationState state) {
        return state != null && state.m_bOpen;
    }

    public static boolean isClosed(ConversationState state) {
        return state != null && !state.m_bOpen;
    }

    /** The same state opened or closed; a null state becomes plain OPEN or CLOSED. */
    public static ConversationState setOpenOrClosed(ConversationState state, boolean open) {
        if (state == null) {
            return open ? OPEN : CLOSED;
        }
        return of(open, state.m_bDiscoverable, state.m_bScoped);
    }

    private static ConversationState of(boolean open, boolean discoverable, boolean scoped) {
        for (ConversationState state : values()) {
            if (state.m_bOpen == open && state.m_bDiscoverable == discoverable && state.m_bScoped == scoped) {
                return state;
            }
        }
        throw new IllegalStateException();
    }
}
