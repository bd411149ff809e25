/*
 * Asks the user to confirm, then rejects the given assets within a collection on the server.
 * showRejectConfDialog builds the task first and attaches it to the dialog's OK button through
 * GenericTaskConfirmationListener with the shared thread pool executor. Cancel has no listener, so
 * a cancelled task is built but never run. performOperation sends the items' resolved ids and
 * returns an AssetRejectedEvent with the same collection id and items.
 */
package com.oracle.ccs.documents.android.dam;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.oracle.ccs.documents.android.AssetRejectedEvent;
import com.oracle.ccs.documents.android.api.SyncClientAsyncTask;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.util.GenericTaskConfirmationListener;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.List;

import oracle.webcenter.sync.client.DigitalAssetsService;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.exception.SyncException;

/**
 * This class have a method to show a confirmation dialog before rejecting asset(s).
 */
public class RejectDAMAssetTask  extends SyncClientAsyncTask<AssetRejectedEvent> {
    private final List<Item> items;
    private final String collectionId;

    public static void showRejectConfDialog(Context context, String collectionId, List<Item> items) {
        showConfirmDialog(context, new RejectDAMAssetTask(items, collectionId));
    }

    private static void showConfirmDialog(Context context, RejectDAMAssetTask rejectDAMAssetTask) {
        new AlertDialog.Builder(context).setTitle(R.string.digital_assets_reject_conf_title).setMessage(R.string.digital_assets_reject_conf_msg).
                setPositiveButton(R.string.button_ok, new GenericTaskConfirmationListener(rejectDAMAssetTask, SyncClientAsyncTask.THREAD_POOL_EXECUTOR)).
                setNegativeButton(R.string.button_cancel, null).show();
    }

    private RejectDAMAssetTask(List<Item> items, String collectionId) {
        super(R.string.digital_assets_action_reject_error);
        this.items = items;
        this.collectionId = collectionId;
    }

    @Override
    protected AssetRejectedEvent performOperation() throws SyncException {
        // The account comes from the first item, so the list must not be empty (get(0) throws
        // otherwise) and every id is sent under that one account.
        DigitalAssetsService damService = SyncClientManager.getClient(items.get(0).getResourceId().serverAccountId)
                .getDigitalAssetsService();
        // The server call takes ids resolved from the items, not the Item objects themselves.
        List<String> ids = Item.getResolvedIds(items);
        damService.rejectAssets(collectionId, ids);
        return new AssetRejectedEvent(collectionId, items);
    }
}
