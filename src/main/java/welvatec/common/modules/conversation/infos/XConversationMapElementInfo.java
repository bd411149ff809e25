/*
 * One element of a conversation map, made of an XConversationMapElementType and a chat's
 * XObjectID; XConversationMapInfo.Elements lists these.
 */
package welvatec.common.modules.conversation.infos;

import welvatec.common.modules.conversation.enums.XConversationMapElementType;
import welvatec.core.id.XObjectID;
import welvatec.core.info.XDTO;

/** DTO (public fields, gson) */
public class XConversationMapElementInfo extends XDTO {

    private static final long serialVersionUID = 1L;

    public XConversationMapElementType Type;
    public XObjectID ChatID;
}
