/*
 * Extends XSearchResultInfo with one public field that holds an XWallInfo.
 */
package welvatec.common.modules.search.infos;

import welvatec.common.modules.wall.infos.XWallInfo;

public class XSearchResultGroupInfo extends XSearchResultInfo {

	public XWallInfo WallInfo;
}
