/*
 * Makes values declared as XAutoCompleteInfo carry a "_class" tag on write and resolve it on read.
 */
package welvatec.gson.adapter.factory;

import welvatec.common.modules.autocomplete.infos.XAutoCompleteInfo;

public class XAutoCompleteInfoTypeAdapterFactory extends CustomizedTypeAdapterFactory<XAutoCompleteInfo> {

	public XAutoCompleteInfoTypeAdapterFactory() {
		super(XAutoCompleteInfo.class);
	}

}
