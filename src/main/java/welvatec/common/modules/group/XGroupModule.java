/*
 * Declares the remote group calls: find a group by ID or external ID, create it, change its
 * members, read its details and paged members, and edit its name, profile and pictures. The
 * methods have no bodies; per the class comment, each call goes to the server under its method
 * name, so renaming a method changes the call the server receives.
 */
package welvatec.common.modules.group;

import java.util.List;
import welvatec.common.modules.group.infos.XGroupCreateInfo;
import welvatec.common.modules.group.infos.XGroupDetailsInfo;
import welvatec.common.modules.group.infos.XGroupInfo;
import welvatec.common.modules.group.infos.XGroupMemberChangeInfo;
import welvatec.common.modules.member.infos.XMemberInfo;
import welvatec.core.api.XAPIInterface;
import welvatec.core.id.XObjectID;
import welvatec.core.info.XUpdater;

/**
 * The XGroupModule remote module: calls on {@link Server} go to the server as {"module":"XGroupModule","method":...}.
 */
public final class XGroupModule {

    /**
     * Private so the class cannot be instantiated; it only namespaces the Server interface.
     */
    private XGroupModule() {
    }

    /** Server methods, called through {@code XAPI.call(XGroupModule.Server.class)} or batched with {@code XAPIPackage.stuff}. */
    public interface Server extends XAPIInterface.Server {

        /**
         * Looks a group up by the String that XGroupInfo holds as GroupExternalID, rather than by
         * its XObjectID.
         */
        XGroupInfo getGroupByExternalID(String externalID);

        XGroupInfo getGroup(XObjectID groupID);

        XGroupInfo createGroup(XGroupCreateInfo createInfo);

        /**
         * Takes one XGroupMemberChangeInfo for each member, each with a MemberDelete flag and an
         * XConversationRole.
         */
        void changeGroupMembers(XObjectID groupId, List<XGroupMemberChangeInfo> changeInfos);

        void deleteProfilePictureForGroup(XObjectID groupId);

        XGroupDetailsInfo getGroupDetails(XObjectID groupID);

        /**
         * Pages with startIndex and count, unlike the FirstResult and NumResults fields the filter
         * infos use.
         */
        List<XMemberInfo> getGroupMembersPaged(XObjectID groupID, int startIndex, int count);

        String getProfileProfilePictureDataUri(XObjectID userId);

        String getScaledProfilePictureDataUri(XObjectID userId);

        void setGroupName(XObjectID groupID, String name);

        void updateProfile(XObjectID groupID, XUpdater changes);
    }
}
