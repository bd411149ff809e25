/*
 * Registers XMemberInfo for the shared "_class" tagging on write and tag-based reading.
 */
package welvatec.gson.adapter.factory;

import welvatec.common.modules.member.infos.XMemberInfo;

public class XMemberInfoTypeAdapterFactory extends CustomizedTypeAdapterFactory<XMemberInfo> {

	public XMemberInfoTypeAdapterFactory() {
		super(XMemberInfo.class);
	}

}
