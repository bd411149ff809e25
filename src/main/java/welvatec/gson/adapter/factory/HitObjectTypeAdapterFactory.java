/*
 * Registers XObjectInfo for the shared "_class" tagging on write and tag-based subtype selection
 * on read.
 */
package welvatec.gson.adapter.factory;

import welvatec.common.modules.object.infos.XObjectInfo;

public class HitObjectTypeAdapterFactory extends CustomizedTypeAdapterFactory<XObjectInfo> {

	public HitObjectTypeAdapterFactory() {
		super(XObjectInfo.class);
	}

}
