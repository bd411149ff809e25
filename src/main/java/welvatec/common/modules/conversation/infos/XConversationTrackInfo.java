/*
 * Carries two XObjectIDs, TrackGadgetID and TrackID, and nothing else.
 */
package welvatec.common.modules.conversation.infos;

import welvatec.core.id.XObjectID;
import welvatec.core.info.XDTO;

/** DTO; event notifyConversationAccessible */
public class XConversationTrackInfo extends XDTO {

    private static final long serialVersionUID = 1L;

    public XObjectID TrackGadgetID;
    public XObjectID TrackID;
}
