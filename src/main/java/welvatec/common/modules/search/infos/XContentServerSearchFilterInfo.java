/*
 * Adds a content-server sort field beside the inherited SortOrder; no logic here decides between
 * the two.
 */
package welvatec.common.modules.search.infos;

import welvatec.common.modules.search.enums.XContentServerSearchSortField;

/** DTO (public fields, gson) */
public class XContentServerSearchFilterInfo extends XAbstractSearchFilterInfo {

    private static final long serialVersionUID = 1L;

    public XContentServerSearchSortField SortField;
}
