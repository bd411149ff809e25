/*
 * Asks the user to confirm, then removes items from a collection on the server. showConfDialog
 * builds the task first and gives it to the OK button through GenericTaskConfirmationListener with
 * the shared thread pool executor. Cancel only closes the dialog. performOperation sends the
 * request and returns an ItemsRemovedFromCollectionEvent carrying the same collection and items.
 */
package com.oracle.ccs.documents.android.dam;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.oracle.ccs.documents.android.api.SyncClientAsyncTask;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.util.GenericTaskConfirmationListener;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.List;

import oracle.webcenter.sync.data.CollectionFolder;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.exception.SyncException;

/**
 * This class have a method to show a confirmation dialog before removing item(s) from collection.
 */
public class RemoveItemsFromCollectionTask extends SyncClientAsyncTask<ItemsRemovedFromCollectionEvent> {
    private final List<Item> items;
    private final CollectionFolder collection;

    public static void showConfDialog(Context context, CollectionFolder collection, List<Item> items) {
        showConfirmDialog(context, new RemoveItemsFromCollectionTask(collection, items));
    }

    private static void showConfirmDialog(Context context, RemoveItemsFromCollectionTask removeItemsFromCollectionTask) {
        // The confirmation message is formatted with the collection's name, which is read from the
        // task's collection field, so that field must be set before the dialog is built.
        new AlertDialog.Builder(context).setTitle(R.string.digital_assets_remove_from_coll_conf_title).setMessage(
                context.getString(R.string.digital_assets_remove_from_coll_conf_msg, removeItemsFromCollectionTask.collection.getName())).
                setPositiveButton(R.string.button_ok, new GenericTaskConfirmationListener(removeItemsFromCollectionTask, SyncClientAsyncTask.THREAD_POOL_EXECUTOR)).
                setNegativeButton(R.string.button_cancel, null).show();
    }

    private RemoveItemsFromCollectionTask(CollectionFolder collection, List<Item> items) {
        super(R.string.digital_assets_action_remove_from_coll_error);
        this.items = items;
        this.collection = collection;
    }

    @Override
    protected ItemsRemovedFromCollectionEvent performOperation() throws SyncException {
        // The account comes from the first item, so an empty list throws. Unlike the reject and
        // submit tasks, this call passes the Item list itself together with the collection's id.
        SyncClientManager.getClient(items.get(0).getResourceId().serverAccountId).getCollectionsService()
                .removeItemsFromCollection(collection.getId(), items);
        return new ItemsRemovedFromCollectionEvent(collection, items);
    }
}
