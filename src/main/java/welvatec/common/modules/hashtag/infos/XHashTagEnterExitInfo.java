/*
 * Carries the ID of a single user in a serializable DTO, with no logic or checks.
 */
package welvatec.common.modules.hashtag.infos;

import welvatec.core.id.XObjectID;
import welvatec.core.info.XDTO;

/** DTO; event hashTagEntered */
public class XHashTagEnterExitInfo extends XDTO {

    private static final long serialVersionUID = 1L;

    public XObjectID UserID;
}
