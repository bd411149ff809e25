/*
 * Approves digital assets in a collection once the user confirms. showApproveConfDialog builds the
 * task up front and shows an OK/Cancel dialog. OK hands the task to
 * GenericTaskConfirmationListener along with the thread pool executor. Cancel has a null listener,
 * so the dialog just closes. performOperation picks the client from the first asset's server
 * account, turns the assets into ids and approves them. It then returns an AssetApprovedEvent with
 * the collection id and the original Item list.
 */
package com.oracle.ccs.documents.android.dam;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.oracle.ccs.documents.android.AssetApprovedEvent;
import com.oracle.ccs.documents.android.api.SyncClientAsyncTask;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.util.GenericTaskConfirmationListener;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.List;

import oracle.webcenter.sync.client.DigitalAssetsService;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.exception.SyncException;

public class ApproveDAMAssetTask extends SyncClientAsyncTask<AssetApprovedEvent>
{
    public static void showApproveConfDialog(Context context, String collectionId, List<Item> assets)
    {
        showConfirmDialog(context, new ApproveDAMAssetTask(assets, collectionId));
    }

    @Override
    protected AssetApprovedEvent performOperation() throws SyncException
    {
        // Only the first asset's account is used to choose the client, so an empty list throws
        // here before any request is made.
        DigitalAssetsService digitalAssetsService = SyncClientManager.getClient(items.get(0)
                                                        .getResourceId()
                                                        .serverAccountId)
                                                        .getDigitalAssetsService();

        // The service takes id strings rather than Item objects, so the list is converted with
        // Item.getResolvedIds before the call. The event still carries the Items themselves.
        List<String> ids = Item.getResolvedIds(items);

        digitalAssetsService.approveAssets(collectionId, ids);
        return new AssetApprovedEvent(collectionId, items);
    }

    private static void showConfirmDialog(Context context,
                                          ApproveDAMAssetTask task)
    {
        // THREAD_POOL_EXECUTOR is reached without qualification, so it comes from the task's
        // superclass chain. It is given to the listener so that a confirmed task runs on that
        // executor.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                                    .setTitle(R.string.digital_assets_approve_conf_title)
                                    .setMessage(R.string.digital_assets_approve_conf_msg)
                                    .setPositiveButton(R.string.button_ok,
                                                       new GenericTaskConfirmationListener(task, THREAD_POOL_EXECUTOR))
                                    .setNegativeButton(R.string.button_cancel, null);

        builder.show();
    }

    private ApproveDAMAssetTask(List<Item> assets, String collectionId)
    {
        super(R.string.digital_assets_action_approve_error);
        this.items = assets;
        this.collectionId = collectionId;
    }

    private final List<Item> items;
    private final String collectionId;

}
