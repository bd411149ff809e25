/*
 * Copies a list of files and folders into one target folder on a background task and reports the
 * result as an ItemsCopiedEvent. The static copyItems entry point builds the task, attaches the
 * caller's request context and starts it. performOperation then sends the resolved ids of all
 * source items in a single copy call, through the client of the target folder's server account.
 * handle turns known server exceptions into user-facing failure messages.
 */
package com.oracle.ccs.documents.android.item.async;

import com.oracle.ccs.documents.android.api.SyncAsyncTaskFailure;
import com.oracle.ccs.documents.android.api.SyncClientAsyncTask;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.List;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.ConflictResolutionMethod;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.ResourceId;
import oracle.webcenter.sync.exception.SyncException;
import oracle.webcenter.sync.exception.UnableToCopyIntoSelfException;

/**
 * Async task that copies files and folders to a target folder
 */
public final class CopyItemsTask extends SyncClientAsyncTask<ItemsCopiedEvent> {
    private final List<Item> sourceItems;
    private final ResourceId targetFolderId;
    /**
     * Always ResolveDuplicates; callers have no way to choose a different conflict method for a
     * copy.
     */
    private final ConflictResolutionMethod resolutionMethod = ConflictResolutionMethod.ResolveDuplicates;

    public static void copyItems(List<Item> sourceItems, ResourceId targetFolderId, RequestContext context) {
        final CopyItemsTask task = new CopyItemsTask(sourceItems, targetFolderId);
        // The context is set before executeConcurrent so that it is already attached when the
        // operation runs.
        task.setRequestContext(context);
        task.executeConcurrent();
    }

    private CopyItemsTask(List<Item> sourceItems, ResourceId targetFolderId) {
        super(R.string.copy_item_error_generic);
        this.sourceItems = sourceItems;
        this.targetFolderId = targetFolderId;
    }

    @Override
    protected ItemsCopiedEvent performOperation() throws SyncException {
        final List<String> resolvedIds = Item.getResolvedIds(sourceItems);
        // The client is chosen from the target folder's account; the source items' own accounts
        // are not consulted.
        SyncClientManager.getClient(targetFolderId.serverAccountId).getItemsService()
                .copyItems(resolvedIds, targetFolderId.id, resolutionMethod);
        return new ItemsCopiedEvent(sourceItems, targetFolderId);
    }

    @Override
    protected SyncAsyncTaskFailure handle(SyncException exception) {
        if (SyncAsyncTaskFailure.isBillingException(exception)) {
            return new SyncAsyncTaskFailure(exception, R.string.billing_general_over_limit);
        }
        if (SyncAsyncTaskFailure.isVirusScanBlockedException(exception)) {
            return new SyncAsyncTaskFailure(exception, R.string.notification_blocked_virus_not_clean_text);
        }
        if (exception instanceof UnableToCopyIntoSelfException) {
            return new SyncAsyncTaskFailure(R.string.copy_item_error_cannot_move_into_itself, exception);
        }

        // Any other exception gets the superclass mapping, which received copy_item_error_generic
        // in the constructor.
        return super.handle(exception);
    }
}
