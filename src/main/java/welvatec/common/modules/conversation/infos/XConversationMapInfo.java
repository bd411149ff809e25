/*
 * Returns three independent lists of chat IDs, map elements and Integer ordinals; the class itself
 * keeps no rule on their lengths or order.
 */
package welvatec.common.modules.conversation.infos;

import java.util.List;
import welvatec.core.id.XObjectID;
import welvatec.core.info.XDTO;

/** DTO; ret XConversationModule.getConversationMap */
public class XConversationMapInfo extends XDTO {

    private static final long serialVersionUID = 1L;

    public List<XObjectID> ChatIDs;
    public List<XConversationMapElementInfo> Elements;
    public List<Integer> Ordinals;
}
