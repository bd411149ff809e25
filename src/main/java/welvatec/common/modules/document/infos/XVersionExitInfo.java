/*
 * Like XVersionEnterInfo without the name and page: only the user, document and version IDs.
 */
package welvatec.common.modules.document.infos;

import welvatec.core.id.XObjectID;
import welvatec.core.info.XDTO;

/** DTO; event notifyVersionExited */
public class XVersionExitInfo extends XDTO {

    private static final long serialVersionUID = 1L;

    public XObjectID UserID;
    public XObjectID DocumentID;
    public XObjectID VersionID;
}
