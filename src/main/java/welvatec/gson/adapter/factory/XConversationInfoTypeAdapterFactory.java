/*
 * Makes values declared as XConversationInfo carry a "_class" tag on write and resolve it on read.
 */
package welvatec.gson.adapter.factory;

import welvatec.common.modules.conversation.infos.XConversationInfo;

public class XConversationInfoTypeAdapterFactory extends CustomizedTypeAdapterFactory<XConversationInfo> {

	public XConversationInfoTypeAdapterFactory() {
		super(XConversationInfo.class);
	}

}
