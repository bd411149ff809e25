/*
 * Locks or unlocks one file on the server in the background; the action comes from a flag fixed at
 * construction. After the change, the task refetches the file, marks its favorite state and
 * reports it as a lock or unlock update. Known server refusals, such as a lock held by another
 * user, become readable messages that name the file. On success, an overlay refresh is posted for
 * the file. The static helpers start the task directly, while confirmUnlock compares the lock
 * holder with the current user and asks before breaking someone else's lock.
 */
package com.oracle.ccs.documents.android.file;

import android.content.Context;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import com.oracle.ccs.documents.android.ContentApplication;
import com.oracle.ccs.documents.android.api.SyncAsyncTaskFailure;
import com.oracle.ccs.documents.android.api.SyncClientAsyncTask;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.async.BusProvider;
import com.oracle.ccs.documents.android.item.async.ItemsUpdatedEvent;
import com.oracle.ccs.documents.android.item.async.UpdateOverlayEvent;
import com.oracle.ccs.documents.android.util.GenericTaskConfirmationListener;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.Collections;

import oracle.webcenter.sync.client.ItemsService;
import oracle.webcenter.sync.client.SyncClient;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.User;
import oracle.webcenter.sync.exception.CannotReserveItemBeingEditedException;
import oracle.webcenter.sync.exception.ItemAlreadyReservedException;
import oracle.webcenter.sync.exception.ItemNotReservedException;
import oracle.webcenter.sync.exception.ReservedUserNotMatchedException;
import oracle.webcenter.sync.exception.SyncException;

public final class LockFileTask extends SyncClientAsyncTask<ItemsUpdatedEvent>
{
    /**
     * True to lock, false to unlock; this flag also picks the generic error message and the action
     * tag on the resulting event.
     */
    private final boolean locking;
    private File file;

    public LockFileTask(File file, boolean shouldLock)
    {
        // Generic error message id given to the base task, matching the requested action.
        super(shouldLock ? R.string.lock_error_generic : R.string.unlock_error_generic);
        this.file = file;
        this.locking = shouldLock;
    }

    @Override
    protected ItemsUpdatedEvent performOperation() throws SyncException
    {
        // The client is picked by the file's server account, so each file goes to its own
        // account's server.
        SyncClient syncClient = SyncClientManager.getClient(file.getServerAccountId());
        ItemsService itemsService = syncClient.getItemsService();

        if (locking)
        {
            // The reservation is placed on the file's resolved id, with null passed as the second
            // argument.
            itemsService.setReservation(file.getResolvedId(), null);
        }
        else
        {
            try
            {
                String lockedBy = null;
                // The holder's id comes from the local file copy, so it reflects whoever held the
                // lock when that copy was fetched; it stays null when the copy shows no holder.
                if (file.getReservedBy() != null)
                {
                    lockedBy = file.getReservedBy().getId();
                }
                itemsService.clearReservation(file.getResolvedId(), lockedBy, null);
            }
            catch(ItemNotReservedException e)
            {
                // Not an error ... if we're clearing the reservation on an item that isn't currently
                // reserved, then that's exactly what we want
            }
        }
        //get fresh copy of item after reservation update
        File updatedFile = itemsService.getFile(file.getId());

        // Favorite state is marked on the refetched file before the file goes into the event.
        syncClient.getFavoritesService().markFavorites(Collections.singletonList(updatedFile));

        // The action tag tells listeners whether the update was a lock or an unlock.
        return new ItemsUpdatedEvent(updatedFile, locking ? ItemsUpdatedEvent.UpdateActionEnum.LOCK :
                ItemsUpdatedEvent.UpdateActionEnum.UNLOCK);
    }

    @Override
    protected SyncAsyncTaskFailure handle(SyncException e)
    {
        Context context = ContentApplication.appCtx();

        // Each known refusal gets a message naming the file and, where the server reports one, the
        // lock holder's full name. Any other exception falls back to the base handling and its
        // generic message.
        if (e instanceof ReservedUserNotMatchedException)
        {
            ReservedUserNotMatchedException ex = (ReservedUserNotMatchedException) e;
            // Message arguments are the holder known locally, the file name, and the holder's full
            // name as reported by the server.
            return new SyncAsyncTaskFailure(context.getString(R.string.locked_user_not_matched_error,
                    file.getReservedBy().getName(),
                    file.getName(), ex.getReservedByFullName()), e);
        }

        if (e instanceof ItemAlreadyReservedException)
        {
            ItemAlreadyReservedException ex = (ItemAlreadyReservedException) e;
            return new SyncAsyncTaskFailure(context.getString(R.string.item_already_locked_error,
                    file.getName(), ex.getReservedByFullName()), e);
        }

        if (e instanceof CannotReserveItemBeingEditedException)
        {
            return new SyncAsyncTaskFailure(context.getString(R.string.item_office_online_locked_fail_error,
                    file.getName()),e);
        }
        else
        {
            return super.handle(e);
        }

    }

    @Override
    protected void onPostExecuteSuccess(ItemsUpdatedEvent result)
    {
        super.onPostExecuteSuccess(result);
        // The overlay event carries the file this task was created with, not the refetched copy.
        BusProvider.eventBus().post(new UpdateOverlayEvent(file));
    }

    public static void lock(File file)
    {
        // Starts a lock immediately, with no confirmation step.
        new LockFileTask(file, true).executeConcurrent();
    }

    public static void unlock(File file)
    {
        new LockFileTask(file, false).executeConcurrent();
    }

    /**
     * Unlocks without asking when the current user holds the lock, asks first when someone else
     * holds it, and does nothing when the file shows no holder.
     */
    public static void confirmUnlock(Context context, File file)
    {
        SyncClient syncClient = SyncClientManager.getClient(file.getServerAccountId());

        User currentUser = syncClient.getUserService().getCurrentUser();
        User fileReservedByUser = file.getReservedBy();
        if (fileReservedByUser != null)
        {
            if (fileReservedByUser.equals(currentUser))
            {
                unlock(file);
            }
            else
            {
                // The task is built now but runs only if the confirm button is pressed, and then
                // on the shared thread pool executor.
                LockFileTask task = new LockFileTask(file, false);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.confirm_unlock_title)
                        .setMessage(context.getString(
                                R.string.confirm_unlock,
                                file.getName(),
                                fileReservedByUser.getName()))
                        .setPositiveButton(R.string.confirm_unlock_button,
                                new GenericTaskConfirmationListener(task, AsyncTask.THREAD_POOL_EXECUTOR))
                        .setNegativeButton(R.string.button_cancel, null)
                        .show();
            }
        }
    }
}
