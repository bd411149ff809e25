package com.oracle.ccs.mobile.android.groups;

import java.io.Serializable;
import java.util.Comparator;

import welvatec.common.modules.conversation.infos.XConversationDetailConversationInfo;
import welvatec.common.modules.group.infos.XGroupInfo;

/**
 * Compares two Groups to help put them in order by Name
 * 
 */
public final class GroupListComparator implements Comparator<XConversationDetailConversationInfo>, Serializable
{
	/**  The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;


	/**
	 * Compares the two specified groups by comparing each of their group names.
	 *
	 * @param lhs the lhs
	 * @param rhs the rhs
	 * @return the int
	 */
    @Override
	public int compare(final XConversationDetailConversationInfo lhs, final XConversationDetailConversationInfo rhs)
	{
    	final XGroupInfo lhsGroup = GroupListActivity.getGroupInfo(lhs);
    	final XGroupInfo rhsGroup = GroupListActivity.getGroupInfo(rhs);
		// Orders by Name ignoring case, so "alpha" and "Alpha" compare equal. Both items must be
		// group walls, because getGroupInfo casts, and a null Name on either side throws.
		return lhsGroup.Name.compareToIgnoreCase(rhsGroup.Name);
	}
}
