/*
 * Extends XConversationInfo with two public XUserInfo fields, numbered 1 and 2, which this class
 * never sets or checks.
 */
package welvatec.common.modules.wall.infos;

import welvatec.common.modules.conversation.infos.XConversationInfo;
import welvatec.common.modules.user.infos.XUserInfo;

public class XOneOnOneInfo extends XConversationInfo {

	private static final long serialVersionUID = 1L;
	
	public XUserInfo OneOnOneUserInfo1;
	public XUserInfo OneOnOneUserInfo2;
}
