/*
 * Wraps a list of XSearchHitInfo hits and nothing else.
 */
package welvatec.common.modules.document.infos;

import java.util.List;
import welvatec.core.info.XDTO;

/** DTO; ret XHiveModule.searchHive */
public class XSearchResultsInfo extends XDTO {

    private static final long serialVersionUID = 1L;

    public List<XSearchHitInfo> Hits;
}
