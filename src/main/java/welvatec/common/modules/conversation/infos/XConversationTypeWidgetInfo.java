package welvatec.common.modules.conversation.infos;

import welvatec.core.id.XObjectID;
import welvatec.core.info.XDTO;

/** Name invented: the type of XConversationInfo.TypeWidgetInfo is never named in source */
public class XConversationTypeWidgetInfo extends XDTO {

    private static final long serialVersionUID = 1L;

    public XObjectID WidgetGadgetID;
}
