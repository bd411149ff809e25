/*
 * Registers XTagableInfo for the shared "_class" tagging on write and tag-based reading.
 */
package welvatec.gson.adapter.factory;

import welvatec.common.modules.tag.infos.XTagableInfo;

public class XTagableInfoTypeAdapterFactory extends CustomizedTypeAdapterFactory<XTagableInfo> {

	public XTagableInfoTypeAdapterFactory() {
		super(XTagableInfo.class);
	}

}
