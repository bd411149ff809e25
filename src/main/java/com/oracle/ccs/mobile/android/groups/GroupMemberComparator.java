package com.oracle.ccs.mobile.android.groups;

import java.io.Serializable;
import java.util.Comparator;

import welvatec.common.modules.group.infos.XGroupInfo;
import welvatec.common.modules.member.infos.XMemberInfo;

/**
 * Compares two XMemberInfo objects (one could be a XGroupInfo).
 * 
 */
public final class GroupMemberComparator implements Comparator<XMemberInfo>, Serializable
{
	/**  The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;


	/**
	 * Compares the two specified MemberInfos by comparing each of their names. If we have a
	 * group, then it will appear later than a user.
	 *
	 * @param lhs the lhs
	 * @param rhs the rhs
	 * @return the int
	 */
    @Override
	public int compare(final XMemberInfo lhs, final XMemberInfo rhs)
	{
		final int iReturn;
		
		final boolean bLHSIsGroup = (lhs instanceof XGroupInfo);
		final boolean bRHSIsGroup = (rhs instanceof XGroupInfo);
		
		// Compare by group vs. user, then compare by name
		// if the types are the same
		if(bLHSIsGroup != bRHSIsGroup)
		{
			// different types
			if(bLHSIsGroup)
			{
				// LHS is the larger type (Group)
				iReturn = 1;
			}
			else
			{
				// RHS is the larger type (Group)
				iReturn = -1;
			}
		}
		else
		{
			// same type.  compare by name
			iReturn = lhs.DisplayName.compareToIgnoreCase(rhs.DisplayName);
		}
		
		return iReturn;
	}
}
