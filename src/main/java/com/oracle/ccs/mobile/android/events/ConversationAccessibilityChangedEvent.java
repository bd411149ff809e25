/*
 * Pairs a conversation's info with a conversation role, both stored in mutable public fields that
 * the receiver reads directly.
 */
package com.oracle.ccs.mobile.android.events;

import welvatec.common.modules.conversation.enums.XConversationRole;
import welvatec.common.modules.conversation.infos.XConversationInfo;

public class ConversationAccessibilityChangedEvent
{
	public XConversationInfo conversation;
	public XConversationRole role;
	
	//region -- Construction --
	public ConversationAccessibilityChangedEvent(XConversationInfo conversation, XConversationRole role)
	{
		this.conversation = conversation;
		this.role = role;
	}
	//endregion
}
