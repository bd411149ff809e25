/*
 * Declares the conversation calls the client sends to the server: creating conversations, looking
 * them up by ID or external ID, and listing and filtering them. It also covers managing
 * membership, entering and exiting, and changing name, state, mute and membership-message
 * settings. Lookups return XConversationGetInfo, while both create calls return XConversationInfo.
 * The paged listings take firstResult and numResults, so callers step through results in blocks.
 */
package welvatec.common.modules.conversation;

import java.util.List;
import java.util.Map;
import welvatec.common.modules.conversation.enums.XConversationState;
import welvatec.common.modules.conversation.infos.XConversationCreateInfo;
import welvatec.common.modules.conversation.infos.XConversationDetailFilterInfo;
import welvatec.common.modules.conversation.infos.XConversationDetailInfo;
import welvatec.common.modules.conversation.infos.XConversationGetInfo;
import welvatec.common.modules.conversation.infos.XConversationInfo;
import welvatec.common.modules.conversation.infos.XConversationMapFilterInfo;
import welvatec.common.modules.conversation.infos.XConversationMapInfo;
import welvatec.common.modules.conversation.infos.XConversationMemberChangeInfo;
import welvatec.common.modules.conversation.infos.XConversationMemberInfo;
import welvatec.common.modules.conversation.infos.XConversationMembersFilterInfo;
import welvatec.common.modules.conversation.infos.XConversationMembersSortedPagedInfo;
import welvatec.core.api.XAPIInterface;
import welvatec.core.id.XObjectID;

/**
 * The XConversationModule remote module: calls on {@link Server} go to the server as {"module":"XConversationModule","method":...}.
 */
public final class XConversationModule {

    private XConversationModule() {
    }

    /** Server methods, called through {@code XAPI.call(XConversationModule.Server.class)} or batched with {@code XAPIPackage.stuff}. */
    public interface Server extends XAPIInterface.Server {

        XConversationInfo createConversationFromInfo(XConversationCreateInfo info);

        XConversationGetInfo getConversation(XObjectID conversationID);

        XConversationDetailInfo getConversationsDetail(XConversationDetailFilterInfo filter);

        List<XConversationMemberInfo> getConversationMembers(XConversationMembersFilterInfo filterInfo);

        /**
         * Takes the same argument and returns the same type as getConversation.
         */
        XConversationGetInfo getConversationIfAccessible(XObjectID conversationID);

        boolean isDirectMember(XObjectID conversationID, XObjectID memberID);

        /**
         * With numResults 20, moving firstResult from 0 to 20 to 40 walks through successive
         * blocks of 20 members.
         */
        XConversationMembersSortedPagedInfo getConversationMembershipSortedPaged(XObjectID conversationID, int firstResult, int numResults);

        XConversationGetInfo getConversationByPrimaryExternalID(String primaryExternalID);

        /**
         * A shorter create call that takes only a group ID and a name instead of an
         * XConversationCreateInfo.
         */
        XConversationInfo createConversation(XObjectID groupID, String name);

        /**
         * Maps each asset ID string to a conversation ID, so one call resolves many assets at
         * once.
         */
        Map<String,XObjectID> getAssociatedConversationIDs(List<String> assetIds);

        void addConversationToRecents(XObjectID conversationId);

        /**
         * Applies a whole list of member changes in one call; the notify flag is passed to the
         * server with them.
         */
        void changeConversationMembers(XObjectID conversationID, List<XConversationMemberChangeInfo> memberInfos, boolean notify);

        /**
         * Paired with exitConversation; both take only the conversation ID.
         */
        void enterConversation(XObjectID conversationId);

        void exitConversation(XObjectID conversationId);

        XConversationMapInfo getConversationMap(XConversationMapFilterInfo filter);

        List<XConversationGetInfo> getConversationsUserEnteredPaged(XObjectID userID, int firstResult, int numResults);

        boolean isConversationAccessible(XObjectID conversationID, XObjectID userID);

        /**
         * Takes a wall ID, while joinDiscoverableConversationEx takes a conversation ID plus a
         * recommendation ID.
         */
        void joinDiscoverableConversation(XObjectID wallID);

        void joinDiscoverableConversationEx(XObjectID conversationID, String recommendationID);

        /**
         * One call both mutes and unmutes; the boolean chooses which.
         */
        void muteConversation(XObjectID conversationID, boolean mute);

        void removeSelfFromConversation(XObjectID conversationId);

        void setConversationName(XObjectID conversationID, String name);

        /**
         * Sends the new XConversationState together with a message string.
         */
        void setConversationState(XObjectID conversationID, XConversationState newState, String message);

        void showMembershipMessages(XObjectID conversationID, boolean show);
    }
}
