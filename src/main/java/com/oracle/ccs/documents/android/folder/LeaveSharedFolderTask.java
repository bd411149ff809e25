/*
 * Asks the user to confirm, then ends the current user's membership of a shared folder on the
 * server. leaveSharedFolder builds the task and an alert. OK runs the task on the thread-pool
 * executor through GenericTaskConfirmationListener, while Cancel just closes the alert. The
 * constructor is private, so the task can only start through leaveSharedFolder. On success
 * performOperation returns an ItemsDeletedEvent listing only that folder.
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

import oracle.webcenter.sync.client.SyncClient;
import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.exception.SyncException;

/**
 * A task that requests a leave of folder shared with current user as a member.
 */
public final class LeaveSharedFolderTask extends SyncClientAsyncTask<ItemsDeletedEvent> {

    public static void leaveSharedFolder(Context context, Folder folder) {
        final LeaveSharedFolderTask task = new LeaveSharedFolderTask(folder);
        new AlertDialog.Builder(context)
                .setTitle(R.string.members_leave_title)
                .setMessage(R.string.members_leave_msg)
                .setPositiveButton(R.string.button_ok, new GenericTaskConfirmationListener(task, THREAD_POOL_EXECUTOR))
                .setNegativeButton(R.string.button_cancel, null)
                .show();
    }

    private final Folder folder;

    private LeaveSharedFolderTask(Folder folder) {
        // The members_leave_error string is handed to the base task as the message used when the
        // operation fails.
        super(R.string.members_leave_error);
        this.folder = folder;
    }

    @Override
    protected ItemsDeletedEvent performOperation() throws SyncException {
        final SyncClient client = SyncClientManager.getClient(folder.getServerAccountId());
        client.getSharingService().leaveSharedFolder(folder.getId());
        // A SyncException from the sharing service propagates before this line, so the event is
        // built only after the server accepts the leave.
        return new ItemsDeletedEvent(Collections.singletonList((Item)folder), false);
    }
}
