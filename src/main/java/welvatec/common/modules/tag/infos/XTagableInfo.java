package welvatec.common.modules.tag.infos;

import welvatec.common.modules.object.infos.XObjectInfo;
import welvatec.core.id.XObjectID;

/** Base of likable/starable objects (chats, conversations, artifacts) */
public class XTagableInfo extends XObjectInfo {

    private static final long serialVersionUID = 1L;

    public XObjectID ID;
    public int NLikes;
}
