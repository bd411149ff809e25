/*
 * One search hit: a Snippet string and the matched object as an XObjectInfo, which subclasses such
 * as XFollowupInfo extend.
 */
package welvatec.common.modules.document.infos;

import welvatec.common.modules.object.infos.XObjectInfo;
import welvatec.core.info.XDTO;

/** DTO (public fields, gson) */
public class XSearchHitInfo extends XDTO {

    private static final long serialVersionUID = 1L;

    public String Snippet;
    public XObjectInfo HitObject;
}
