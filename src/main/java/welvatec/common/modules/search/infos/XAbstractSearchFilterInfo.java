/*
 * Common paging, search text and sort settings inherited by every search filter subclass.
 * SortOrder takes an XSearchSortField, and SortOrderDescending sets the direction.
 */
package welvatec.common.modules.search.infos;

import welvatec.common.modules.search.enums.XSearchSortField;
import welvatec.core.info.XDTO;

/** DTO (public fields, gson) */
public class XAbstractSearchFilterInfo extends XDTO {

    private static final long serialVersionUID = 1L;

    public int FirstResult;
    public int NumResults;
    public String SearchString;
    public XSearchSortField SortOrder;
    public boolean SortOrderDescending;
}
