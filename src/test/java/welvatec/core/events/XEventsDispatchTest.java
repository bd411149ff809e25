/*
 * Feeds GsonUtil.dispatchEvents a JSON array of event records plus an XEventsManager holding
 * listeners; each record names a client interface, a method and its arguments. ChatListener
 * implements XChatModuleClientEvents, records three of its callbacks and leaves the rest empty.
 * The test checks the returned count and which listener methods ran with which decoded arguments.
 * It also checks that an empty body gives zero and that unregister stops delivery.
 */
package welvatec.core.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.oracle.ccs.mobile.util.GsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import welvatec.client.modules.chat.XChatModuleClientEvents;
import welvatec.common.modules.chat.infos.XChatInfo;
import welvatec.common.modules.conversation.infos.XConversationInfo;
import welvatec.core.id.XObjectID;

/**
 * Back-channel replies reach the listeners of the matching events interface, with typed arguments.
 */
public class XEventsDispatchTest {

    /** Records what it is told. */
    public static class ChatListener implements XChatModuleClientEvents {

        /**
         * Names of the callbacks in the order they ran; the chatsRead entry also carries the
         * conversation id.
         */
        final List<String> calls = new ArrayList<String>();

        XChatInfo created;

        List<Integer> read;

        /**
         * In this test the record method chatCreated reaches notifyChatCreated, chatsRead reaches
         * notifyChatsRead and conversationsAllRead reaches notifyConversationsAllRead.
         */
        @Override public void notifyChatCreated(XChatInfo chatInfo) { created = chatInfo; calls.add("created"); }
        @Override public void notifyChatsRead(XObjectID conversationID, List<Integer> ordinals) { read = ordinals; calls.add("read " + conversationID); }
        @Override public void notifyConversationsAllRead() { calls.add("allRead"); }
        @Override public void notifyChatUpdated(XChatInfo chatInfo) { }
        @Override public void notifyChatsAllUnread(XObjectID conversationID, int ordinal) { }
        @Override public void notifyChatsAllRead(XObjectID conversationID, int ordinal) { }
        @Override public void notifyChatsUnread(XObjectID conversationID, List<Integer> ordinals) { }
        @Override public void notifyChatDeleted(XChatInfo chatInfo) { }
        @Override public void notifyTyping(XObjectID conversationID, XObjectID userID) { }
        @Override public void notifyChatForked(XChatInfo chatInfo) { }
        @Override public void notifyLastChatChanged(XConversationInfo conversationInfo) { }
    }

    @Test
    public void dispatchesEventsToMatchingListeners() {
        XEventsManager registry = new XEventsManager();
        ChatListener listener = new ChatListener();
        registry.register(listener);
        registry.register(new Object()); // listens to nothing

        int events = GsonUtil.dispatchEvents("[{\"client\":\"XChatModule$Client\",\"method\":\"chatCreated\",\"args\":[{\"ID\":\"9\",\"Text\":\"new\"}]},"
                + "{\"client\":\"XChatModule$Client\",\"method\":\"chatsRead\",\"args\":[\"4\",[1,2]]},"
                + "{\"client\":\"XChatModule$Client\",\"method\":\"conversationsAllRead\",\"args\":[]},"
                + "{\"client\":\"XGroupModule$Client\",\"method\":\"groupCreated\",\"args\":[{}]}]", registry);

        // Four records come in and 4 is returned, including the XGroupModule record that no
        // registered listener takes. The count is therefore of records read, not of deliveries
        // (three here).
        assertEquals(4, events);
        // Calls follow the array order, and "read 4" shows the string "4" arrived as an XObjectID
        // that prints as 4.
        assertEquals(Arrays.asList("created", "read 4", "allRead"), listener.calls);
        assertEquals(XObjectID.valueOf(9), listener.created.ID);
        // The JSON array [1,2] arrives as a List<Integer> equal to Arrays.asList(1, 2).
        assertEquals(Arrays.asList(1, 2), listener.read);

        // a timed-out poll (empty body) delivers nothing; an unregistered listener hears nothing
        assertEquals(0, GsonUtil.dispatchEvents("", registry));
        registry.unregister(listener);
        // Clearing the field means the null check below passes only if the later chatCreated
        // record skipped this listener.
        listener.created = null;
        GsonUtil.dispatchEvents("[{\"client\":\"XChatModule$Client\",\"method\":\"chatCreated\",\"args\":[{\"ID\":\"10\"}]}]", registry);
        assertNull(listener.created);
    }
}
