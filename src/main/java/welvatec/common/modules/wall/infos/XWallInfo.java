/*
 * A conversation record extended with the member info tied to the wall, which may describe a user
 * or a group.
 */
package welvatec.common.modules.wall.infos;

import welvatec.common.modules.conversation.infos.XConversationInfo;
import welvatec.common.modules.member.infos.XMemberInfo;

/** DTO; event wallPostingControlChanged */
public class XWallInfo extends XConversationInfo {

    private static final long serialVersionUID = 1L;

    public XMemberInfo WallMemberInfo;
}
