/*
 * Asks the user to confirm, then removes every member from a folder through the sharing service of
 * the folder's server account. It returns a MembersUpdatedEvent for that folder. Only the static
 * entry point can create the task. The OK button hands the task to GenericTaskConfirmationListener
 * together with the thread pool executor, and the error string is given to the base task.
 */
package com.oracle.ccs.documents.android.folder;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.oracle.ccs.documents.android.api.SyncClientAsyncTask;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.util.GenericTaskConfirmationListener;
import com.oracle.webcenter.cloud.documents.android.R;

import oracle.webcenter.sync.client.SyncClient;
import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.exception.SyncException;

public final class RemoveAllMembersTask extends SyncClientAsyncTask<MembersUpdatedEvent>
{
    private final Folder folder;

    public static void removeAllMembers(Context uiContext, Folder folder)
    {
        final RemoveAllMembersTask removeTask = new RemoveAllMembersTask(folder);
        // The task is built before the dialog but only handed over on OK; cancelling dismisses the
        // dialog without running it.
        new AlertDialog.Builder(uiContext)
                .setTitle(R.string.members_remove_all_title)
                .setMessage(R.string.members_remove_all_msg)
                .setPositiveButton(R.string.button_ok, new GenericTaskConfirmationListener(removeTask, THREAD_POOL_EXECUTOR))
                .setNegativeButton(R.string.button_cancel, null)
                .show();
    }

    private RemoveAllMembersTask(Folder folder)
    {
        super(R.string.members_remove_error);
        this.folder = folder;
    }

    @Override
    protected MembersUpdatedEvent performOperation() throws SyncException
    {
        // The client is looked up from the folder's own server account, so the removal goes to the
        // server that holds the folder.
        final SyncClient osnClient = SyncClientManager.getClient(folder.getServerAccountId());
        osnClient.getSharingService().removeAllMembers(folder.getId());
        return new MembersUpdatedEvent(folder);
    }
}
