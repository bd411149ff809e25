package com.oracle.ccs.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import welvatec.common.modules.conversation.enums.XConversationState;
import welvatec.common.modules.conversation.infos.XConversationInfo;

/**
 * The state a conversation is listed, filtered and acted on with: open or closed from the server
 * state, discoverable and scoped kept through opening and closing, stored by name.
 */
public class ConversationStateTest {

    @Test
    public void serverStateDecidesOpenAndFlagsAreKept() {
        final XConversationInfo info = new XConversationInfo();
        info.State = XConversationState.OPEN_ACTIVE;
        info.Discoverable = true;
        info.Scoping = true;

        final ConversationState open = ConversationState.extractState(info);
        assertTrue(ConversationState.isOpen(open));
        assertFalse(ConversationState.isClosed(open));

        final ConversationState closed = ConversationState.setOpenOrClosed(open, false);
        assertTrue(ConversationState.isClosed(closed));
        assertEquals(ConversationState.extractState(XConversationState.CLOSED_RESOLVED, true, true), closed);
        assertEquals(open, ConversationState.setOpenOrClosed(closed, true));
        // the provider stores the name and reads it back with valueOf
        assertEquals(closed, ConversationState.valueOf(closed.toString()));
    }

    @Test
    public void missingStatesAreNeitherOpenNorClosed() {
        assertNull(ConversationState.extractState((XConversationInfo) null));
        assertFalse(ConversationState.isOpen(null));
        assertFalse(ConversationState.isClosed(null));
        assertTrue(ConversationState.isClosed(ConversationState.extractState(null, false, false)));
        assertTrue(ConversationState.isOpen(ConversationState.setOpenOrClosed(null, true)));
    }
}
