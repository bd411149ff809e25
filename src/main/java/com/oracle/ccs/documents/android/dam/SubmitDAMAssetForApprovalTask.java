/*
 * Asks the user to confirm, then submits assets in a collection for approval on the server.
 * showSubmitForReviewConfDialog builds the task and passes it through a dialog helper that takes
 * the title and message as resource ids. OK starts the task through
 * GenericTaskConfirmationListener on the shared thread pool executor, and Cancel does nothing.
 * performOperation sends the items' resolved ids and returns an AssetsSubmittedForApprovalEvent
 * with the same collection id and items.
 */
package com.oracle.ccs.documents.android.dam;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.oracle.ccs.documents.android.AssetsSubmittedForApprovalEvent;
import com.oracle.ccs.documents.android.api.SyncClientAsyncTask;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.util.GenericTaskConfirmationListener;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.List;

import oracle.webcenter.sync.client.DigitalAssetsService;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.exception.SyncException;

/**
 * This class show the alert confirming the action to submit a digital asset for approval,
 * then it will send the request to the server.
 */
public class SubmitDAMAssetForApprovalTask extends SyncClientAsyncTask<AssetsSubmittedForApprovalEvent> {
    private final List<Item> items;
    private final String collectionId;

    public static void showSubmitForReviewConfDialog(Context context, String collectionId, List<Item> items) {
        showConfirmSubmitForApprovalDialog(context, new SubmitDAMAssetForApprovalTask(items, collectionId));
    }

    private static void showConfirmSubmitForApprovalDialog(Context context, SubmitDAMAssetForApprovalTask submitDAMAssetHandler) {
        // Fixes the submit title and message resource ids, so the generic helper below only builds
        // and shows the dialog.
        showConfirmDialog(context, submitDAMAssetHandler, R.string.digital_assets_submit_conf_title, R.string.digital_assets_submit_conf_msg);
    }

    /**
     * title and message are string resource ids, not literal text.
     */
    private static void showConfirmDialog(Context context, SubmitDAMAssetForApprovalTask submitDAMAssetHandler, int title, int message) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(R.string.button_ok,
                new GenericTaskConfirmationListener(submitDAMAssetHandler, SyncClientAsyncTask.THREAD_POOL_EXECUTOR)).setNegativeButton(R.string.button_cancel, null).show();
    }

    private SubmitDAMAssetForApprovalTask(List<Item> items, String collectionId) {
        super(R.string.digital_assets_action_submit_for_approval_error);
        this.items = items;
        this.collectionId = collectionId;
    }

    @Override
    protected AssetsSubmittedForApprovalEvent performOperation() throws SyncException {
        // The account comes from the first item, so the list must be non-empty and every asset is
        // submitted under that one account.
        DigitalAssetsService damService = SyncClientManager.getClient(items.get(0).getResourceId().serverAccountId)
                .getDigitalAssetsService();
        List<String> ids = Item.getResolvedIds(items);
        // If this call throws, the event below is never built, so listeners only get an event
        // after a successful submit.
        damService.submitAssetsForApproval(collectionId, ids);
        return new AssetsSubmittedForApprovalEvent(collectionId, items);
    }
}
