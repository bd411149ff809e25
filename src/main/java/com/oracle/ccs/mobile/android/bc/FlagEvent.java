/*
 * Carries one flag change to activities through onFlagChanged: who assigned the flag, which
 * conversation and chat it belongs to, what happened, and to whom.
 */
package com.oracle.ccs.mobile.android.bc;

import com.oracle.ccs.mobile.FlagActionType;

import java.util.List;

import welvatec.common.modules.followup.enums.XFollowupType;
import welvatec.core.api.annotations.XAPIList;
import welvatec.core.id.XObjectID;

public class FlagEvent
{
	public XObjectID AssignerId = null;
	public XObjectID ConversationId = null;
	public XObjectID ChatId = null;
	public FlagActionType EventType = null;
	public XFollowupType FlagType = XFollowupType.FOR_YOUR_INFORMATION;
	
	@XAPIList(XObjectID.class)
	public List<XObjectID> Assignees = null;
	
	/**
	 * Set by the sender to true when the current user is one of the Assignees.
	 */
	public boolean AssignedToMe = false;
}
