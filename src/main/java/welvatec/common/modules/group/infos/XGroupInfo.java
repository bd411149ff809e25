/*
 * Extends XMemberInfo, so a group can stand wherever a member is typed, such as in
 * getGroupMembersPaged results or XConversationMemberInfo.MemberInfo. It adds counts, the manager,
 * realm and external IDs, and edit and internal flags.
 */
package welvatec.common.modules.group.infos;

import welvatec.common.modules.member.infos.XMemberInfo;
import welvatec.core.id.XObjectID;

/** DTO; ret XGroupModule.createGroup, ret XGroupModule.getGroup, event notifyGroupAccessible */
public class XGroupInfo extends XMemberInfo {

    private static final long serialVersionUID = 1L;

    public String GroupDescription;
    public XObjectID GroupManagerID;
    public int GroupNConversations;
    public int GroupNUsers;
    public String GroupExternalID;
    public XObjectID RealmID;
    public String GroupOriginType;
    public boolean GroupEditable;
    public boolean Internal;
    public int GroupNDirectMembers;
}
