/*
 * Turns an action-bar id into one bulk operation on a list of asset ids, optionally after a dialog
 * whose title and message depend on the operation. The request then runs on an I/O thread, and its
 * outcome is delivered on the main thread. On success an event type matching the operation is
 * posted with the ids and the items list; on failure a SyncAsyncTaskFailure is posted with a
 * message resource chosen by the operation.
 */
package com.oracle.ccs.documents.android;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.oracle.ccs.documents.android.api.SyncAsyncTaskFailure;
import com.oracle.ccs.documents.android.async.BusProvider;
import com.oracle.ccs.documents.android.session.ServerAccountManager;
import com.oracle.webcenter.cloud.documents.android.R;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import oracle.cloud.mobile.cec.sdk.management.ContentManagementClient;
import oracle.cloud.mobile.cec.sdk.management.model.item.BulkItemsQuery;
import oracle.cloud.mobile.cec.sdk.management.model.item.CaasItem;
import oracle.cloud.mobile.cec.sdk.management.request.item.BulkItemOperation;
import oracle.webcenter.sync.data.Item;

/**
 * Static helpers that run bulk review actions (submit, approve, reject) on CAAS assets, optionally
 * after a confirmation dialog, and announce each success and each failure as a bus event.
 */
public class CAASAssetActions {

    /**
     * Keeps the selection's order, and an empty selection gives an empty list.
     */
    public static List<String> getCAASAssetIds(List<CaasItem> selectedItems) {
        List<String> assetIds = new ArrayList<>();
        for (CaasItem caasItem : selectedItems) {
            assetIds.add(caasItem.getId());
        }
        return assetIds;
    }

    /**
     * Returns false for an empty id list, with nothing done, and for an unrecognised id. A handled
     * id returns true right away even when a confirmation dialog is still open. These calls pass
     * null as the items to mark urgent.
     */
    public static boolean handleARActionsCAAS(FragmentActivity fragmentActivity, int resId, List<String> assetIds, boolean doConfirm) {
        if (assetIds.size() < 1) {
            return false;
        }
        if (resId == R.id.ar_actionbar_id_submit_for_approval) {
            submitAssetsForReview(fragmentActivity, assetIds, doConfirm, null);
            return true;
        } else if (resId == R.id.ar_actionbar_id_approve) {
            approveAssets(fragmentActivity, assetIds, doConfirm, null);
            return true;
        } else if (resId == R.id.ar_actionbar_id_reject) {
            rejectAssets(fragmentActivity, assetIds, doConfirm, null);
            return true;
        } else if (resId == R.id.ar_actionbar_id_publish) {
            Toast.makeText(fragmentActivity, "Feature not yet implemented", Toast.LENGTH_LONG).show();
            return true;
        }
        return false;
    }

    public static void submitAssetsForReview(Context context, List<String> assetIds, boolean doConfirm, List<Item> itemsToMarkurgent) {
        performOperationOnAsset(context, assetIds, BulkItemOperation.Operation.SubmitForReview, doConfirm, itemsToMarkurgent);
    }

    public static void approveAssets(Context context, List<String> assetIds, boolean doConfirm, List<Item> itemsToMarkurgent) {
        performOperationOnAsset(context, assetIds, BulkItemOperation.Operation.Approve, doConfirm, itemsToMarkurgent);
    }

    public static void rejectAssets(Context context, List<String> assetIds, boolean doConfirm, List<Item> itemsToMarkurgent) {
        performOperationOnAsset(context, assetIds, BulkItemOperation.Operation.Reject, doConfirm, itemsToMarkurgent);
    }

    /**
     * With doConfirm, nothing runs until OK is pressed. Cancel has no listener, so no request is
     * made and no event is posted. The context must be able to show a dialog.
     */
    private static void performOperationOnAsset(Context context, List<String> assetIds, BulkItemOperation.Operation operationToPerform, boolean doConfirm, final List<Item> itemsToMarkurgent) {
        if (doConfirm) {

            DialogInterface.OnClickListener onOK = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int w) {
                    performOperationOnAssetInternal(assetIds, operationToPerform, itemsToMarkurgent);
                }
            };

            // Index 0 is the title resource and index 1 the message resource.
            int[] dialogTextIds = getConfDialogResIds(operationToPerform);

            new AlertDialog.Builder(context).setTitle(dialogTextIds[0])
                    .setMessage(dialogTextIds[1])
                    .setPositiveButton(R.string.button_ok, onOK)
                    .setNegativeButton(R.string.button_cancel, null)
                    .show();
        } else {
            performOperationOnAssetInternal(assetIds, operationToPerform, itemsToMarkurgent);
        }
    }

    private static void performOperationOnAssetInternal(List<String> assetIds, BulkItemOperation.Operation operationToPerform, final List<Item> itemsToMarkurgent) {
        // The client is taken from the last-accessed account when the operation actually runs,
        // which is after confirmation when a dialog is shown.
        final ContentManagementClient contentManagementClient = ServerAccountManager.getLastAccessedAccount().getContentManagementClient();


        // subscribeOn moves the bulk request to the I/O scheduler, and observeOn runs both
        // consumers on the main thread. The returned query is not inspected; only the operation
        // decides which event is posted.
        Single.create(new BulkItemOperation(contentManagementClient, assetIds, operationToPerform)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BulkItemsQuery>() {
            @Override
            public void accept(BulkItemsQuery bulkItemsQuery) throws Exception {
                switch (operationToPerform) {
                    case SubmitForReview:
                        BusProvider.mainThreadPoster().post(new AssetsSubmittedForApprovalEvent(assetIds, itemsToMarkurgent));
                        break;
                    case Reject:
                        BusProvider.mainThreadPoster().post(new AssetRejectedEvent(assetIds, itemsToMarkurgent));
                        break;
                    case Approve:
                        BusProvider.mainThreadPoster().post(new AssetApprovedEvent(assetIds, itemsToMarkurgent));
                        break;
                }
            }

        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // A failure is posted as the app's tasks post theirs, and the screen shows its message.
                System.out.println("error submitting assetOperation:" + throwable);
                // Approve maps to the approve error message, Reject to the reject error message,
                // and any other operation to the submit-for-approval error message.
                BusProvider.mainThreadPoster().post(new SyncAsyncTaskFailure((Exception) throwable, operationToPerform == BulkItemOperation.Operation.Approve ? R.string.digital_assets_action_approve_error
                        : operationToPerform == BulkItemOperation.Operation.Reject ? R.string.digital_assets_action_reject_error : R.string.digital_assets_action_submit_for_approval_error));
            }
        });

    }

    /**
     * The default branch covers SubmitForReview and any other operation value.
     */
    private static int[] getConfDialogResIds(BulkItemOperation.Operation operationToPerform) {
        int[] dialogTextIds = new int[2];

        switch (operationToPerform) {
            case Approve:
                dialogTextIds[0] = R.string.digital_assets_approve_conf_title;
                dialogTextIds[1] = R.string.digital_assets_approve_conf_msg;
                break;
            case Reject:
                dialogTextIds[0] = R.string.digital_assets_reject_conf_title;
                dialogTextIds[1] = R.string.digital_assets_reject_conf_msg;
                break;
            default:
                dialogTextIds[0] = R.string.digital_assets_submit_conf_title;
                dialogTextIds[1] = R.string.digital_assets_submit_conf_msg;
                break;
        }
        return dialogTextIds;
    }


}
