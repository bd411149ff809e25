/*
 * Restores selected trash items after the user confirms. showRestoreConfirm picks a message: file
 * or folder wording naming a single item, or a count for several. It then creates the task and
 * runs it on the thread-pool executor through GenericTaskConfirmationListener when OK is pressed.
 * performOperation sends all item ids in one request to the trash service of the items' account.
 * It wraps the items the server returns in an ItemRestoredEvent.
 */
package com.oracle.ccs.documents.android.trash;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.oracle.ccs.documents.android.api.SyncClientAsyncTask;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.util.GenericTaskConfirmationListener;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.ArrayList;
import java.util.List;

import oracle.webcenter.sync.client.TrashService;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.Resource;
import oracle.webcenter.sync.exception.SyncException;

/**
 * Task for restoring items from the trash
 */
public final class RestoreItemTask extends SyncClientAsyncTask<ItemRestoredEvent> {

    public static void showRestoreConfirm(Context context, final List<Item> trashItems) {
        String message;
        // Only exactly one item gets a named message. An empty or larger list uses the count form;
        // for example, 3 items format the message with 3.
        if (trashItems.size() == 1) {
            final Item item = trashItems.iterator().next();
            final int messageKeyResourceId = item.isFile() ?
                    R.string.confirmation_restore_single_file_from_trash : R.string.confirmation_restore_single_folder_from_trash;
            message = context.getString(messageKeyResourceId, trashItems.get(0).getName());
        } else {
            message = context.getString(R.string.confirmation_restore_multiple_items_from_trash,
                    trashItems.size());
        }
        RestoreItemTask task = new RestoreItemTask(trashItems);
        new AlertDialog.Builder(context)
                .setTitle(R.string.confirmation_restore_dialog_title)
                .setMessage(message)
                .setPositiveButton(R.string.button_ok, new GenericTaskConfirmationListener(task, THREAD_POOL_EXECUTOR))
                .setNegativeButton(R.string.button_cancel, null)
                .show();
    }

    private final List<Item> trashItems;

    /**
     * Private, so instances come only from showRestoreConfirm.
     */
    private RestoreItemTask(List<Item> trashItems) {
        super(R.string.trash_restore_error_generic);
        this.trashItems = trashItems;
    }

    @Override
    protected ItemRestoredEvent performOperation() throws SyncException {
        // One client serves the whole list, using the account Resource.getAccountId derives from
        // the items.
        TrashService trashService = SyncClientManager.getClient( Resource.getAccountId(trashItems) ).getTrashService();

        List<String> trashItemsIds = new ArrayList<String>();
        for (Item item : trashItems) {
            trashItemsIds.add(item.getId());
        }
        // The event carries what the server returns, not the input list.
        List<Item> restoredItems = trashService.restoreItemsFromTrash(trashItemsIds);
        return new ItemRestoredEvent(restoredItems);
    }
}
