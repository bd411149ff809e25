/*
 * One conversation member as getConversationMembers reports it: presence, direct, hidden and lock
 * flags, a Date, a role and the member's XMemberInfo.
 */
package welvatec.common.modules.conversation.infos;

import java.util.Date;
import welvatec.common.modules.conversation.enums.XConversationRole;
import welvatec.common.modules.member.infos.XMemberInfo;
import welvatec.core.info.XDTO;

/** DTO; ret XConversationModule.getConversationMembers */
public class XConversationMemberInfo extends XDTO {

    private static final long serialVersionUID = 1L;

    public boolean MemberEntered;
    public boolean MemberConnected;
    public Date MemberDate;
    public boolean MemberDirect;
    public boolean MemberHidden;
    public boolean MemberLocked;
    public XConversationRole MemberRole;
    /**
     * Typed as XMemberInfo, so it may hold an XGroupInfo, which extends that class.
     */
    public XMemberInfo MemberInfo;
}
