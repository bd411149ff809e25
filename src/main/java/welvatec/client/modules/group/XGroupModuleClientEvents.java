package welvatec.client.modules.group;

import java.util.List;
import welvatec.common.modules.group.infos.XGroupInfo;
import welvatec.common.modules.member.infos.XMemberInfo;
import welvatec.common.modules.user.infos.XUserInfo;

/**
 * Listener for the server events of XGroupModule, delivered by the back channel: event {@code x} of
 * {@code XGroupModule$Client} calls {@code notifyX} (or {@code x}) here with the decoded arguments.
 */
public interface XGroupModuleClientEvents {

    void notifyGroupCreated(XGroupInfo group);

    void notifyGroupNameChanged(XGroupInfo group);

    void notifyGroupUpdated(XGroupInfo group);

    void notifyGroupMembershipChanged(XGroupInfo group, List<XUserInfo> added, List<XUserInfo> removed);

    void notifyGroupDeleted(XGroupInfo group);

    void notifyGroupMembersChanged(XGroupInfo group, List<XMemberInfo> added, List<XMemberInfo> removed);

    void notifyGroupAccessible(XGroupInfo group);

    void notifyGroupInaccessible(XGroupInfo group);
}
