/*
 * One change for changeGroupMembers: a member ID, a MemberDelete flag and the member's role, which
 * reuses XConversationRole.
 */
package welvatec.common.modules.group.infos;

import welvatec.common.modules.conversation.enums.XConversationRole;
import welvatec.core.id.XObjectID;
import welvatec.core.info.XDTO;

/** DTO; arg XGroupModule.changeGroupMembers */
public class XGroupMemberChangeInfo extends XDTO {

    private static final long serialVersionUID = 1L;

    public XObjectID MemberID;
    public boolean MemberDelete;
    public XConversationRole MemberRole;
}
