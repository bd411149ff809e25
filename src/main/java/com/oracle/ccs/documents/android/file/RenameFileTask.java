/*
 * Renames a file and sets its description on the server in the background. It then fetches a fresh
 * copy of exactly the revision the update produced, marks its favorite state and returns it in an
 * ItemsUpdatedEvent. Server refusals are mapped to specific edit messages. When the refusal is a
 * lock, the handler makes its own server fetch to name the lock holder.
 */
package com.oracle.ccs.documents.android.file;

import android.content.Context;

import com.oracle.ccs.documents.android.ContentApplication;
import com.oracle.ccs.documents.android.api.SyncAsyncTaskFailure;
import com.oracle.ccs.documents.android.api.SyncClientAsyncTask;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.item.async.ItemsUpdatedEvent;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.Collections;

import oracle.webcenter.sync.client.ItemsService;
import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.client.SyncClient;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.exception.AccessDeniedException;
import oracle.webcenter.sync.exception.ItemAlreadyReservedException;
import oracle.webcenter.sync.exception.ResourceAlreadyExistsException;
import oracle.webcenter.sync.exception.ResourceIsInTrashException;
import oracle.webcenter.sync.exception.ResourceNotFoundException;
import oracle.webcenter.sync.exception.SyncException;

public final class RenameFileTask extends SyncClientAsyncTask<ItemsUpdatedEvent>
{
    /**
     * This is the only way to start the task: the request context is attached before the task
     * executes concurrently.
     */
    public static void rename(File oldFile, String newName, String newDescription, RequestContext requestContext)
    {
        RenameFileTask task = new RenameFileTask(oldFile, newName, newDescription);
        task.setRequestContext(requestContext);
        task.executeConcurrent();
    }

    private final File oldFile;
    private final String fileName;
    private final String description;

    private RenameFileTask(File oldFile, String newName, String newDescription)
    {
        super(R.string.file_edit_default_error);
        this.oldFile = oldFile;
        this.fileName = newName;
        this.description = newDescription;

    }

    @Override
    protected ItemsUpdatedEvent performOperation() throws SyncException
    {
        SyncClient client = SyncClientManager.getClient(oldFile.getServerAccountId());
        ItemsService itemsService = client.getItemsService();

        // Only the name and description are set on an otherwise empty File, which acts as the set
        // of changes sent to updateFile.
        File fromClient = new File();
        fromClient.setName(fileName);
        fromClient.setDescription(description);
        // The update targets the old file's resolved id; the returned file supplies the id and
        // revision used for the refetch below.
        File freshFile = itemsService.updateFile(oldFile.getResolvedId(), fromClient);
        //get a fresh copy of the updated file
        File itemRevision = itemsService.getFile(freshFile.getId(), freshFile.getRevisionId());
        // Favorite state is marked on the refetched revision before it goes into the event.
        client.getFavoritesService().markFavorites(Collections.singletonList(itemRevision));

        return new ItemsUpdatedEvent(itemRevision);
    }

    @Override
    protected SyncAsyncTaskFailure handle(SyncException e)
    {
        Context context = ContentApplication.appCtx();

        // Each recognised server refusal becomes a message naming the problem; unmatched
        // exceptions fall through to the base handling with the default edit error.
        if (e instanceof ResourceAlreadyExistsException)
        {
            return new SyncAsyncTaskFailure(context.getString(R.string.file_edit_error_item_already_exists), e);
        }
        else if (e instanceof ResourceIsInTrashException)
        {
            return new SyncAsyncTaskFailure(context.getString(R.string.file_edit_error_in_trash), e);
        }
        else if (e instanceof ResourceNotFoundException)
        {
            return new SyncAsyncTaskFailure(context.getString(R.string.file_edit_error_not_found), e);
        }
        else if (e instanceof AccessDeniedException)
        {
            return new SyncAsyncTaskFailure(context.getString(R.string.file_edit_error_no_perm), e);
        }
        else if (e instanceof ItemAlreadyReservedException)
        {
            // A second server call runs inside the failure handler to find out who holds the lock.
            // Any exception there, including a file with no holder, falls back to the message
            // without a name.
            try
            {
                SyncClient client = SyncClientManager.getClient(oldFile.getServerAccountId());
                ItemsService itemsService = client.getItemsService();
                // Fetches the same revision the rename targeted, so the holder is read from the
                // server's current state rather than from the local copy.
                File editedItem = itemsService.getFile(oldFile.getResolvedId(), oldFile.getRevisionId());
                String locker = editedItem.getReservedBy().getName();
                return new SyncAsyncTaskFailure(context.getString(R.string.rename_locked_file_cant_rename_with_lock_user,
                        oldFile.getName(), locker), e);
            }
            catch (Exception ex)
            {
                // The lock owner couldn't be determined, so report the lock without it
                return new SyncAsyncTaskFailure(context.getString(R.string.rename_locked_file_cant_rename,
                        oldFile.getName()), e);
            }
        }
        else
        {
            return super.handle(e);
        }
    }
}
