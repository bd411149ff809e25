/*
 * Picks the conversation for getConversationMap and a list of XConversationMapElementType values,
 * the same enum that XConversationMapElementInfo.Type uses.
 */
package welvatec.common.modules.conversation.infos;

import java.util.List;
import welvatec.common.modules.conversation.enums.XConversationMapElementType;
import welvatec.core.id.XObjectID;
import welvatec.core.info.XDTO;

/** DTO; arg XConversationModule.getConversationMap */
public class XConversationMapFilterInfo extends XDTO {

    private static final long serialVersionUID = 1L;

    public XObjectID ConversationID;
    public List<XConversationMapElementType> ElementTypes;
}
