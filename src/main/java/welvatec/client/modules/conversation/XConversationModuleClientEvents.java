/*
 * Receives the conversation events that arrive over the back channel, one method per event, each
 * called with the event's decoded arguments. The events cover access gained, changed or lost,
 * creation, entering and exiting, membership and member changes, external ids, mute state, name,
 * state, general updates and whether membership messages are shown.
 */
package welvatec.client.modules.conversation;

import java.util.List;
import welvatec.common.modules.conversation.enums.XConversationRole;
import welvatec.common.modules.conversation.infos.XConversationEnterExitInfo;
import welvatec.common.modules.conversation.infos.XConversationInfo;
import welvatec.common.modules.conversation.infos.XConversationTrackInfo;
import welvatec.common.modules.member.infos.XMemberInfo;
import welvatec.common.modules.user.infos.XUserInfo;

/**
 * Listener for the server events of XConversationModule, delivered by the back channel: event {@code x} of
 * {@code XConversationModule$Client} calls {@code notifyX} (or {@code x}) here with the decoded arguments.
 */
public interface XConversationModuleClientEvents {

    /**
     * Carries the user's role in the conversation together with its track information.
     */
    void notifyConversationAccessible(XConversationInfo convo, XConversationRole accessibility, List<XConversationTrackInfo> trackInfo);

    void notifyConversationAccessibleChanged(XConversationInfo info, XConversationRole accessibility);

    void notifyConversationInaccessible(XConversationInfo convo);

    void notifyConversationCreated(XConversationInfo convo);

    void notifyConversationDiscoverableChanged(XConversationInfo info);

    void notifyConversationEntered(XConversationEnterExitInfo enterInfo);

    void notifyConversationExited(XConversationEnterExitInfo exitInfo);

    /**
     * Added and removed members arrive as two separate lists in one event.
     */
    void notifyConversationMembersChanged(XConversationInfo convo, List<XMemberInfo> addedMembers, List<XMemberInfo> removedMembers);

    /**
     * Users who joined and users who left arrive as two lists in one event.
     */
    void notifyConversationMembershipChanged(XConversationInfo convo, List<XUserInfo> addedUsers, List<XUserInfo> removedUsers);

    /**
     * External ids added and removed are passed as two lists.
     */
    void notifyConversationExternalIDsChanged(XConversationInfo info, List<String> addedExternalIDs, List<String> removedExternalIDs);

    void notifyConversationMutedChanged(XConversationInfo convo, boolean isMuted);

    void notifyConversationNameChanged(XConversationInfo convo);

    void notifyConversationStateChanged(XConversationInfo convo);

    void notifyConversationUpdated(XConversationInfo convo);

    void notifyConversationShowMembershipMessagesChanged(XConversationInfo convo, Boolean showMembershipMessages);
}
