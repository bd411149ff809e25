/*
 * Moves a list of files and folders into a target folder on a background task and reports the
 * result as an ItemsMovedEvent. moveItems builds the task, sets the caller's request context and
 * starts it. performOperation sends all resolved source ids in one move call through the target
 * account's client. handle checks the server's refusal reasons in a fixed order and maps each to a
 * specific message. For a lock conflict on a single file, it makes one more server call to name
 * the user holding the lock.
 */
package com.oracle.ccs.documents.android.item.async;

import com.oracle.ccs.documents.android.api.SyncAsyncTaskFailure;
import com.oracle.ccs.documents.android.api.SyncClientAsyncTask;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.List;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.ConflictResolutionMethod;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.ResourceId;
import oracle.webcenter.sync.exception.AccessDeniedException;
import oracle.webcenter.sync.exception.ItemAlreadyReservedException;
import oracle.webcenter.sync.exception.SourceInDestinationException;
import oracle.webcenter.sync.exception.SyncException;
import oracle.webcenter.sync.exception.UnableToMoveItemsException;

/**
 * Async task that moves files and folders to a target folder
 */
public final class MoveItemsTask extends SyncClientAsyncTask<ItemsMovedEvent> {
    private final List<Item> sourceItems;
    private final ResourceId targetFolderId;
    /**
     * Always ResolveDuplicates; callers cannot choose a different conflict method for a move.
     */
    private final ConflictResolutionMethod resolutionMethod = ConflictResolutionMethod.ResolveDuplicates;

    public static void moveItems(List<Item> sourceItems, ResourceId targetFolderId, RequestContext context) {
        final MoveItemsTask task =  new MoveItemsTask(sourceItems, targetFolderId);
        task.setRequestContext(context);
        task.executeConcurrent();
    }

    private MoveItemsTask(List<Item> sourceItems, ResourceId targetFolderId) {
        super(R.string.move_item_error_generic);
        this.sourceItems = sourceItems;
        this.targetFolderId = targetFolderId;
    }

    @Override
    protected ItemsMovedEvent performOperation() throws SyncException {
        final List<String> resolvedIds = Item.getResolvedIds(sourceItems);
        // The client comes from the target folder's account; the source items' accounts are not
        // consulted.
        SyncClientManager.getClient(targetFolderId.serverAccountId).getItemsService()
                .moveItems(resolvedIds, targetFolderId.id, resolutionMethod);
        return new ItemsMovedEvent(sourceItems, targetFolderId);   
    }

    @Override
    protected SyncAsyncTaskFailure handle(SyncException exception) {
        // Only a denial whose reason is CHANGE_OF_OWNER gets its own message; other access denials
        // fall through to the superclass mapping.
        if (exception instanceof AccessDeniedException && ((AccessDeniedException) exception).getReason() == AccessDeniedException.Reason.CHANGE_OF_OWNER) {
            return new SyncAsyncTaskFailure(R.string.move_item_change_ownership_error, exception);
        }
        
        // Likewise, only the move-into-itself reason is singled out; other
        // UnableToMoveItemsException reasons reach the superclass.
        if (exception instanceof UnableToMoveItemsException && ((UnableToMoveItemsException) exception).getReason() == UnableToMoveItemsException.Reason.UNABLE_TO_MOVE_ITEM_INTO_ITSELF) {
            return new SyncAsyncTaskFailure(R.string.move_item_error_cannot_move_into_itself, exception);
        }

        if (exception instanceof SourceInDestinationException) {
            return new SyncAsyncTaskFailure(R.string.move_item_error_cannot_move_in_parent, exception);
        }
        
        if (exception instanceof ItemAlreadyReservedException) {
            // if single file move, we find the user
            if (sourceItems.size() == 1) {
                Item item = sourceItems.get(0);
                
                if(item.isFile()) {
                    // Refetching the file at its revision yields the reservation holder for the
                    // message. Any failure in that lookup or in the formatting gives the generic
                    // locked message instead.
                    try {
                        File file = SyncClientManager.getClient(item.getServerAccountId()).getItemsService()
                                .getFile(sourceItems.get(0).getResolvedId(), ((File)item).getRevisionId());
                        String msg = GlobalContext.getContext().getString(R.string.move_locked_file_cant_move_with_lock_user, file.getName(), file.getReservedBy().getName());
                        return new SyncAsyncTaskFailure(msg, exception);
                    } catch (Exception e) {
                        return new SyncAsyncTaskFailure(R.string.move_item_error_cannot_move_locked, e);
                    }
                }
                else {
                    return new SyncAsyncTaskFailure(R.string.move_folder_with_locked_files_error, exception);
                }
            } else {
                // With several items no lookup is made, and one generic locked message covers them
                // all.
                return new SyncAsyncTaskFailure(R.string.move_item_error_cannot_move_locked, exception);
            }
        }

        return super.handle(exception);
    }
}
