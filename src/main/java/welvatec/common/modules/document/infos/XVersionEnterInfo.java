/*
 * Reports a user entering a document version at a Page, matching the int page argument of
 * XDocumentModule.enterVersion.
 */
package welvatec.common.modules.document.infos;

import welvatec.core.id.XObjectID;
import welvatec.core.info.XDTO;

/** DTO; event notifyVersionEntered */
public class XVersionEnterInfo extends XDTO {

    private static final long serialVersionUID = 1L;

    public XObjectID UserID;
    public XObjectID DocumentID;
    public String DocumentName;
    public int Page;
    public XObjectID VersionID;
}
