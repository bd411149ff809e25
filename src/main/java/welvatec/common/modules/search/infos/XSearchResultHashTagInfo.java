/*
 * Extends XSearchResultInfo with one public field that holds an XChatInfo.
 */
package welvatec.common.modules.search.infos;

import welvatec.common.modules.chat.infos.XChatInfo;

public class XSearchResultHashTagInfo extends XSearchResultInfo {

	public XChatInfo LastChat;
}
