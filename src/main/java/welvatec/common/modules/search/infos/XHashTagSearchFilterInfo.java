/*
 * Extends XAbstractSearchFilterInfo with one public XObjectID field and one date-range field.
 */
package welvatec.common.modules.search.infos;

import welvatec.core.id.XObjectID;

public class XHashTagSearchFilterInfo extends
		XAbstractSearchFilterInfo {

	public XObjectID UsedBy;
	public XSearchDateRangeInfo UsedDateRange;
}
