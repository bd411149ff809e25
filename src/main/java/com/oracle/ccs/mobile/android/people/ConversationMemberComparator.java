/*
 * Orders conversation members so that every member whose info is not an XGroupInfo comes before
 * every group. Within each kind, names are compared ignoring case.
 */
package com.oracle.ccs.mobile.android.people;

import java.io.Serializable;
import java.util.Comparator;

import welvatec.common.modules.conversation.infos.XConversationMemberInfo;
import welvatec.common.modules.group.infos.XGroupInfo;

/**
 * Sorts conversation members.  Users come before groups.  Users are sorted by display name and groups by name,
 * ignoring case.
 */
public final class ConversationMemberComparator implements Comparator<XConversationMemberInfo>, Serializable {

    private static final long serialVersionUID = 1L;

    @Override
    public int compare(XConversationMemberInfo lhs, XConversationMemberInfo rhs) {

        // Anything that is not an XGroupInfo counts as a user here.
        final boolean lIsUser = !(lhs.MemberInfo instanceof XGroupInfo);
        final boolean rIsUser = !(rhs.MemberInfo instanceof XGroupInfo);

        if (lIsUser != rIsUser) {
            // A negative value puts lhs first, so a user before a group gives -1 and a group
            // before a user gives 1.
            return lIsUser ? -1 : 1;
        }

        if (!lIsUser && !rIsUser) {
            return lhs.MemberInfo.Name.compareToIgnoreCase(rhs.MemberInfo.Name);
        }

        return lhs.MemberInfo.DisplayName.compareToIgnoreCase(rhs.MemberInfo.DisplayName);
    }
}
