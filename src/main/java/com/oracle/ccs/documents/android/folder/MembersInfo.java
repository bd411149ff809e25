/*
 * Holds one load of folder members in final fields: the membership, from which MembersAdapter
 * reads edit rights and the current user, and the direct and inherited lists in display order.
 */
package com.oracle.ccs.documents.android.folder;

import java.util.List;

import oracle.webcenter.sync.data.Member;
import oracle.webcenter.sync.data.Membership;

public final class MembersInfo
{
    public final Membership membership;
    public final List<Member> directMembers;
    public final List<Member> inheritedMembers;

    public MembersInfo(Membership membership, List<Member> directMembers, List<Member> inheritedMembers)
    {
        this.membership = membership;
        this.directMembers = directMembers;
        this.inheritedMembers = inheritedMembers;
    }
}
