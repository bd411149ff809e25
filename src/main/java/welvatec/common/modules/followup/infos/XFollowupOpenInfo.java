/*
 * One assignee and flag type for openFollowups; the chat is passed separately as that method's
 * chatId argument.
 */
package welvatec.common.modules.followup.infos;

import welvatec.common.modules.followup.enums.XFollowupType;
import welvatec.core.id.XObjectID;
import welvatec.core.info.XDTO;

/** DTO; arg XFollowupModule.openFollowups */
public class XFollowupOpenInfo extends XDTO {

    private static final long serialVersionUID = 1L;

    public XObjectID AssigneeID;
    public XFollowupType Type;
}
