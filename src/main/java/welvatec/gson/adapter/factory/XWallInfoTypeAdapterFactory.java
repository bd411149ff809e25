/*
 * Registers XWallInfo for the shared "_class" tagging on write and tag-based reading.
 */
package welvatec.gson.adapter.factory;

import welvatec.common.modules.wall.infos.XWallInfo;

public class XWallInfoTypeAdapterFactory extends CustomizedTypeAdapterFactory<XWallInfo> {

	public XWallInfoTypeAdapterFactory() {
		super(XWallInfo.class);
	}

}
