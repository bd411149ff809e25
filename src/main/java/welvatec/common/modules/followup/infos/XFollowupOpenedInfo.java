/*
 * Carries only the XFollowupType of opened followups.
 */
package welvatec.common.modules.followup.infos;

import welvatec.common.modules.followup.enums.XFollowupType;
import welvatec.core.info.XDTO;

/** DTO; event notifyFollowupsOpened */
public class XFollowupOpenedInfo extends XDTO {

    private static final long serialVersionUID = 1L;

    public XFollowupType Type;
}
