/*
 * Confirms and then removes a list of members from a folder in one sharing-service call. The
 * dialog wording is chosen by whether one member or several are being removed. The result is an
 * ItemsDeletedEvent for the folder when the current user is among those removed, otherwise a
 * MembersUpdatedEvent, which is why the task is typed on Object. removeMember wraps a single
 * member in a one-element list.
 */
package com.oracle.ccs.documents.android.folder;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.oracle.ccs.documents.android.api.SyncClientAsyncTask;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.item.async.ItemsDeletedEvent;
import com.oracle.ccs.documents.android.util.GenericTaskConfirmationListener;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.webcenter.sync.client.SyncClient;
import oracle.webcenter.sync.client.UserService;
import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.data.Member;
import oracle.webcenter.sync.data.User;
import oracle.webcenter.sync.exception.SyncException;

public final class RemoveMembersTask extends SyncClientAsyncTask<Object>
{
    private final Folder folder;
    private final List<Member> members;

    public static void removeMembers(Context uiContext, Folder folder, List<Member> members)
    {
        // Exactly one member selects the singular title and message; any other size, including
        // zero, uses the plural texts.
        final boolean singular = members.size() == 1;
        final RemoveMembersTask removeTask = new RemoveMembersTask(folder, members);
        new AlertDialog.Builder(uiContext)
                .setTitle(singular ? R.string.members_remove_one_title : R.string.members_remove_mult_title)
                .setMessage(singular ? R.string.members_remove_one_msg : R.string.members_remove_mult_msg)
                .setPositiveButton(R.string.button_ok, new GenericTaskConfirmationListener(removeTask, THREAD_POOL_EXECUTOR))
                .setNegativeButton(R.string.button_cancel, null)
                .show();
    }

    public static void removeMember(Context uiContext, Folder folder, Member member)
    {
        removeMembers(uiContext, folder, Collections.singletonList(member));
    }

    private RemoveMembersTask(Folder folder, List<Member> members)
    {
        super(R.string.members_remove_error);
        this.folder = folder;
        this.members = members;
    }

    @Override
    protected Object performOperation() throws SyncException
    {
        final SyncClient osnClient = SyncClientManager.getClient(folder.getServerAccountId());
        final UserService userService = osnClient.getUserService();

        // A set collapses duplicate user ids, so a member listed twice is sent only once.
        final Set<String> memberIds = new HashSet<>(members.size());
        boolean removeCurrentUser = false;
        for (Member member : members)
        {
            final User memberUser = member.getUser();
            memberIds.add(memberUser.getId());
            // The flag is OR-ed, so it stays true once any member in the list is the current user.
            removeCurrentUser |= userService.isCurrentUser(memberUser);
        }
        osnClient.getSharingService().removeMembers(folder.getId(), memberIds);

        // When the current user removes themselves, the folder is reported as deleted rather than
        // as updated.
        if (removeCurrentUser)
        {
            // Send delete event for folder
            return new ItemsDeletedEvent(Collections.singletonList(folder), false);
        }
        else
        {
            // Send members updated event
            return new MembersUpdatedEvent(folder);
        }
    }
}
