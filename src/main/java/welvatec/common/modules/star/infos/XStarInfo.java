/*
 * Wraps one starred object as its tagable info, which carries the ID and the like count.
 */
package welvatec.common.modules.star.infos;

import welvatec.common.modules.tag.infos.XTagableInfo;
import welvatec.core.info.XDTO;

/** DTO (public fields, gson) */
public class XStarInfo extends XDTO {

    private static final long serialVersionUID = 1L;

    public XTagableInfo StarInfo;
}
