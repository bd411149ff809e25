/*
 * Makes values declared as XSearchResultInfo carry a "_class" tag on write and resolve it on read.
 */
package welvatec.gson.adapter.factory;

import welvatec.common.modules.search.infos.XSearchResultInfo;

public class XSearchResultInfoTypeAdapterFactory extends CustomizedTypeAdapterFactory<XSearchResultInfo> {

	public XSearchResultInfoTypeAdapterFactory() {
		super(XSearchResultInfo.class);
	}

}
