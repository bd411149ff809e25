/*
 * Lists the back-channel categories and, for each one, the server event names it lets through. A
 * caller passes a list to populateWhitelist, and each constant appends its entries to it. An entry
 * that is a bare client class, such as XStarModule$Client, admits every event of that interface.
 * An entry with a dot suffix admits only that one event. BackChannelFactory maps most constants to
 * a BaseCallback subclass, and every constant here overrides populateWhitelist.
 */
package com.oracle.ccs.mobile.android.bc;

import java.util.List;

public enum BackChannelType {
    /**
     * Whitelists the whole connect client interface, so every session event passes.
     */
    SESSION {
        @Override
        public void populateWhitelist(final List<String> whitelist) {
            whitelist.add("XConnectModule$Client");
        }
    },
    /**
     * BackChannelFactory maps this constant to FlagCallback.
     */
    FOLLOW_UP {
        @Override
        public void populateWhitelist(final List<String> whitelist) {
            whitelist.add("XFollowupModule$Client");
        }
    },
    NEW_MENTIONS {
        @Override
        public void populateWhitelist(final List<String> whitelist) {
            whitelist.add("XMentionsModule$Client");
        }
    },
    /**
     * Only contact additions and removals pass, because both entries carry a method suffix rather
     * than naming the whole interface.
     */
    CONTACT {
        @Override
        public void populateWhitelist(final List<String> whitelist) {
            whitelist.add("XContactModule$Client.contactAdded");
            whitelist.add("XContactModule$Client.contactRemoved");
        }
    },
    CHAT {
        @Override
        public void populateWhitelist(final List<String> whitelist) {
            // Typing notifications are not listed here, so only read, unread, create, fork,
            // update, delete and last-chat events pass for chats. A post marked unread needs its
            // unread event after the read one, which otherwise marks it read again on the screen.
            whitelist.add("XChatModule$Client.chatCreated");
            whitelist.add("XChatModule$Client.chatForked");
            whitelist.add("XChatModule$Client.chatUpdated");
            whitelist.add("XChatModule$Client.chatDeleted");
            whitelist.add("XChatModule$Client.chatsRead");
            whitelist.add("XChatModule$Client.chatsUnread");
            whitelist.add("XChatModule$Client.chatsAllRead");
            // conversationsAllRead belongs to the chat client interface, not the conversation one,
            // so it is listed under CHAT; ChatCallback handles it by marking every conversation
            // read in the database and notifying activities.
            whitelist.add("XChatModule$Client.conversationsAllRead");
            whitelist.add("XChatModule$Client.lastChatChanged");
        }
    },
    /**
     * Fourteen named events of the conversation interface; as each entry carries a method suffix,
     * any other event of that interface is filtered out.
     */
    CONVERSATION {
        @Override
        public void populateWhitelist(final List<String> whitelist) {
            whitelist.add("XConversationModule$Client.conversationNameChanged");
            whitelist.add("XConversationModule$Client.conversationStateChanged");
            whitelist.add("XConversationModule$Client.conversationCreated");
            whitelist.add("XConversationModule$Client.conversationEntered");
            whitelist.add("XConversationModule$Client.conversationExited");
            whitelist.add("XConversationModule$Client.conversationAccessible");
            whitelist.add("XConversationModule$Client.conversationInaccessible");
            whitelist.add("XConversationModule$Client.conversationAccessibleChanged");
            whitelist.add("XConversationModule$Client.conversationUpdated");
            whitelist.add("XConversationModule$Client.conversationShowMembershipMessagesChanged");
            whitelist.add("XConversationModule$Client.conversationMutedChanged");
            whitelist.add("XConversationModule$Client.conversationMembershipChanged");
            whitelist.add("XConversationModule$Client.conversationMembersChanged");
            whitelist.add("XConversationModule$Client.conversationDiscoverableChanged");
        }
    },
    STAR {
        @Override
        public void populateWhitelist(final List<String> whitelist) {
            whitelist.add("XStarModule$Client");
        }
    },
    WALL {
        @Override
        public void populateWhitelist(final List<String> whitelist) {
            whitelist.add("XWallModule$Client");
        }
    },
    HASHTAG {
        @Override
        public void populateWhitelist(final List<String> whitelist) {
            whitelist.add("XHashTagModule$Client");
        }
    },
    /**
     * Only these five named group events pass for this category.
     */
    GROUP {
        @Override
        public void populateWhitelist(final List<String> whitelist) {
            whitelist.add("XGroupModule$Client.groupNameChanged");
            whitelist.add("XGroupModule$Client.groupUpdated");
            whitelist.add("XGroupModule$Client.groupAccessible");
            whitelist.add("XGroupModule$Client.groupInaccessible");
            whitelist.add("XGroupModule$Client.groupMembersChanged");
        }
    },
    DOCUMENT {
        @Override
        public void populateWhitelist(final List<String> whitelist) {
            whitelist.add("XDocumentModule$Client.versionAdded");
            whitelist.add("XDocumentModule$Client.versionUpdated");
            whitelist.add("XDocumentModule$Client.versionRemoved");
            whitelist.add("XDocumentModule$Client.versionEntered");
            whitelist.add("XDocumentModule$Client.versionExited");
            whitelist.add("XDocumentModule$Client.documentRemoved");
            whitelist.add("XDocumentModule$Client.versionRenditionsReady");
        }
    },
    /**
     * These three names match the created, renamed and moved artifacts that ArtifactCallback
     * forwards to activities.
     */
    ARTIFACT {
        @Override
        public void populateWhitelist(final List<String> whitelist) {
            whitelist.add("XArtifactModule$Client.artifactCreated");
            whitelist.add("XArtifactModule$Client.artifactNameChanged");
            whitelist.add("XArtifactModule$Client.artifactMoved");
        }
    },
    BROADCAST {
        @Override
        public void populateWhitelist(final List<String> whitelist) {
            whitelist.add("XBroadcastModule$Client");
        }
    },
    USER {
        @Override
        public void populateWhitelist(final List<String> whitelist) {
            whitelist.add("XUserModule$Client");
        }
    },
    PROPERTY {
        @Override
        public void populateWhitelist(final List<String> whitelist) {
            whitelist.add("XPropertiesModule$Client");
        }
    },
    LIKES {
        @Override
        public void populateWhitelist(final List<String> whitelist) {
            whitelist.add("XLikeModule$Client");
        }
    },
    /**
     * Adds no entries to the list, so nothing is whitelisted for this category, although
     * BackChannelFactory still builds a HiveCallback for HIVE.
     */
    HIVE {
        @Override
        public void populateWhitelist(final List<String> whitelist) {}
    },
    /**
     * BackChannelFactory has no case for TRACK, so getCallback logs a warning and returns null for
     * it even though this entry whitelists the whole track interface.
     */
    TRACK {
        @Override
        public void populateWhitelist(final List<String> whitelist) {
            whitelist.add("XTrackModule$Client");
        }
    },
    DEVICE {
        @Override
        public void populateWhitelist(final List<String> whitelist) {
            whitelist.add("XDeviceModule$Client");
        }
    };

    /**
     * Implementations of this method should populate the given {@link List} with a whitelist of {@link String} entries
     * describing the event types to pass through for this category.
     * The entries should have the following format:
     *
     * 'clientClass.eventName' or 'clientClass'
     *
     * Example:
     * 'XServiceModule$Client.myEvent'
     *
     * If the 'eventName' is omitted, that entire 'clientClass' interface should be whitelisted, and all methods contained within.
     *
     * @param   whitelist
     *          The {@link List} of {@link String} whitelist entries to populate.
     */
    public void populateWhitelist(final List<String> whitelist) {
    }
}
