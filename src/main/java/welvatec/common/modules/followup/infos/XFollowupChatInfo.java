/*
 * Pairs an XChatInfo with an XFollowupInfo and a boolean flag; findFollowups returns a list of
 * these.
 */
package welvatec.common.modules.followup.infos;

import welvatec.common.modules.chat.infos.XChatInfo;
import welvatec.core.info.XDTO;

/** DTO; ret XFollowupModule.findFollowups */
public class XFollowupChatInfo extends XDTO {

    private static final long serialVersionUID = 1L;

    public XChatInfo ChatInfo;
    public XFollowupInfo FollowupInfo;
    public boolean LimitedFollowupEnabled;
}
