/*
 * One membership change for changeConversationMembers, made of a member ID, an XConversationRole,
 * a conversation ID and a user name.
 */
package welvatec.common.modules.conversation.infos;

import welvatec.common.modules.conversation.enums.XConversationRole;
import welvatec.core.id.XObjectID;
import welvatec.core.info.XDTO;

/** DTO; arg XConversationModule.changeConversationMembers */
public class XConversationMemberChangeInfo extends XDTO {

    private static final long serialVersionUID = 1L;

    public XObjectID MemberID;
    /**
     * XConversationRole.valueOf(int) maps a ring back to a role, e.g. 3 gives GROUP_MEMBER and 9
     * gives null.
     */
    public XConversationRole MemberRole;
    public XObjectID MemberConversationID;
    public String MemberUserName;
}
