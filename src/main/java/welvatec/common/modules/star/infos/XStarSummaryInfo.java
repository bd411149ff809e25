/*
 * Holds the list of star entries returned for one filtered, paged star query.
 */
package welvatec.common.modules.star.infos;

import java.util.List;
import welvatec.core.info.XDTO;

/** DTO; ret XStarModule.getStars */
public class XStarSummaryInfo extends XDTO {

    private static final long serialVersionUID = 1L;

    public List<XStarInfo> StarInfos;
}
