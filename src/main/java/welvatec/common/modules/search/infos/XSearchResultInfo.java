package welvatec.common.modules.search.infos;

import welvatec.common.modules.object.infos.XObjectInfo;
import welvatec.core.info.XDTO;

/** Search hit wrapper; ObjectInfo is polymorphic (XChatInfo, XUserInfo, XGroupInfo, XConversationInfo, XVersionInfo, ...) */
public class XSearchResultInfo extends XDTO {

    private static final long serialVersionUID = 1L;

    public boolean IsStarred;
    public String Snippet;
    public XObjectInfo ObjectInfo;
}
