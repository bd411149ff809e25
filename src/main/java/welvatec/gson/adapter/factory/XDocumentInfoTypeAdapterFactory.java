/*
 * Makes values declared as XDocumentInfo carry a "_class" tag on write and resolve it on read.
 */
package welvatec.gson.adapter.factory;

import welvatec.common.modules.document.infos.XDocumentInfo;

public class XDocumentInfoTypeAdapterFactory extends CustomizedTypeAdapterFactory<XDocumentInfo> {

	public XDocumentInfoTypeAdapterFactory() {
		super(XDocumentInfo.class);
	}

}
