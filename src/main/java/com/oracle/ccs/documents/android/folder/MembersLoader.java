/*
 * Runs in the background for the server account named by the folder's resource id. It fetches the
 * folder's membership, sorts the direct and inherited members with MemberComparator, and wraps
 * both lists with the membership in a MembersInfo for MembersAdapter.
 */
package com.oracle.ccs.documents.android.folder;

import android.content.Context;

import com.oracle.ccs.documents.android.api.SyncClientDataLoader;

import java.util.Collections;
import java.util.List;

import oracle.webcenter.sync.client.SyncClient;
import oracle.webcenter.sync.client.UserService;
import oracle.webcenter.sync.data.Member;
import oracle.webcenter.sync.data.Membership;
import oracle.webcenter.sync.data.ResourceId;

public final class MembersLoader extends SyncClientDataLoader<MembersInfo>
{
    private final ResourceId folderResourceId;

    public MembersLoader(Context context, ResourceId folderResourceId)
    {
        super(context, folderResourceId.serverAccountId);
        this.folderResourceId = folderResourceId;
    }

    @Override
    public MembersInfo loadInBackground(SyncClient osnClient)
    {
        final UserService userService = osnClient.getUserService();
        final Membership membership = osnClient.getSharingService().getMembership(folderResourceId.id, false);
        final List<Member> directMembers = membership.getDirectMembers();
        final List<Member> inheritedMembers = membership.getInheritedMembers();

        final MemberComparator cmp = new MemberComparator(userService);
        // Both lists are sorted in place with the same comparator before being handed over,
        // because MembersAdapter shows members in list order, with each row mapped to an index.
        Collections.sort(directMembers, cmp);
        Collections.sort(inheritedMembers, cmp);

        return new MembersInfo(membership, directMembers, inheritedMembers);
    }
}
