/*
 * Adds the conversations and versions the user has entered, plus an Outsider flag, to the full
 * user record. Outsider sits beside the inherited IsOutsider field, and nothing here links the
 * two.
 */
package welvatec.common.modules.user.infos;

import java.util.List;

import welvatec.common.modules.conversation.infos.XConversationGetInfo;
import welvatec.common.modules.document.infos.XVersionInfo;

/** DTO; ret XUserModule.getUserByNameEx, ret XWallModule.getFollowedByUsers. */
public class XUserSearchInfo extends XUserInfo {

    private static final long serialVersionUID = 1L;

    public List<XConversationGetInfo> EnteredConversationInfos;
    public List<XVersionInfo> EnteredVersionInfos;
    public boolean Outsider;
}
