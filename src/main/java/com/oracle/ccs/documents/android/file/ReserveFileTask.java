/*
 * Reserves or unreserves a server file in the background, then refetches it and returns an update
 * event, which the superclass handles before an overlay update is posted on the event bus.
 * Reservation conflicts become specific user-facing messages, and other sync failures use the
 * superclass handling. Static helpers start the task directly, while confirmUnreserve asks first
 * when another user holds the reservation.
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

public final class ReserveFileTask extends SyncClientAsyncTask<ItemsUpdatedEvent> {
  private File file;
  private final boolean reserve;
  /** @param reserve false for unreserve */
  public ReserveFileTask(File file, final boolean reserve) {
    // The generic error string given to the superclass follows the direction, so an unexpected
    // failure names reserve or unreserve.
    super(reserve ? R.string.reserve_error_generic : R.string.unreserve_error_generic);
    this.file = file;
    this.reserve = reserve;
  }

  @Override
  protected ItemsUpdatedEvent performOperation() throws SyncException {
    SyncClient client = SyncClientManager.getClient(file.getServerAccountId());
    ItemsService items = client.getItemsService();
    if (reserve) {
      items.setReservation(file.getResolvedId(), null);
    }
    else {
      try {
        // Sends the id of the user the local file object records as holder, or null when none is
        // recorded.
        final String reserver = file.getReservedBy() != null ? file.getReservedBy().getId() : null;
        // ItemNotReservedException is swallowed, so unreserving an item that is already free still
        // ends in success.
        items.clearReservation(file.getResolvedId(), reserver, null);
      } catch (ItemNotReservedException e) {/*ignore*/}
    }
    // The file is fetched again by id after the change, so the event carries the server's current
    // reservation state; favorite marking is applied to that fresh copy before it is returned.
    File resolved = items.getFile(file.getId());
    client.getFavoritesService().markFavorites(Collections.singletonList(resolved));
    return new ItemsUpdatedEvent(resolved, reserve ? ItemsUpdatedEvent.UpdateActionEnum.RESERVE : ItemsUpdatedEvent.UpdateActionEnum.UNRESERVE);
  }

  @Override protected SyncAsyncTaskFailure handle(final SyncException ex) {
    final ContentApplication app = ContentApplication.appCtx();
    final String msg;
    if (ex instanceof ReservedUserNotMatchedException) {
      ReservedUserNotMatchedException unreserveEx = (ReservedUserNotMatchedException)ex;
      // Combines the holder named on the local file object with the full name reported by the
      // server, so both appear in the message.
      msg = app.getString(R.string.reserved_user_not_matched_error, file.getReservedBy().getName(), file.getName(), unreserveEx.getReservedByFullName());
    }
    else if (ex instanceof ItemAlreadyReservedException) {
      ItemAlreadyReservedException reserveEx = (ItemAlreadyReservedException)ex;
      msg = app.getString(R.string.item_already_reserved_error, file.getName(), reserveEx.getReservedByFullName());
    }
    else if (ex instanceof CannotReserveItemBeingEditedException) {
      msg = app.getString(R.string.item_office_online_reserved_fail_error, file.getName());
    }
    else {
      // Only the three cases above build their own SyncAsyncTaskFailure, keeping the original
      // exception alongside the message.
      return super.handle(ex); //default processing
    }
    return new SyncAsyncTaskFailure(msg, ex);
  }

  @Override protected void onPostExecuteSuccess(final ItemsUpdatedEvent item) {
    super.onPostExecuteSuccess(item);
    // The overlay event carries the original file object, not the refetched one in the update
    // event.
    BusProvider.eventBus().post(new UpdateOverlayEvent(file));
  }

  public static void  reserve(final File file) { new ReserveFileTask(file, true /*reserve*/).executeConcurrent(); }
  public static void  unreserve(final File file) { new ReserveFileTask(file, false /*reserve*/).executeConcurrent(); }
  public static void confirmUnreserve(final Context ctx, final File file) {
    final SyncClient client = SyncClientManager.getClient(file.getServerAccountId());
    final User currentUser = client.getUserService().getCurrentUser();
    final User reservedBy = file.getReservedBy();
    // Nothing happens when no holder is recorded. When the current user holds the reservation, it
    // is released at once; otherwise a dialog names the holder, and the prepared task runs on
    // AsyncTask.THREAD_POOL_EXECUTOR only through the positive button.
    if (reservedBy != null) {
      if (reservedBy.equals(currentUser)) { unreserve(file); }
      else {
        final ReserveFileTask task = new ReserveFileTask(file, false /*reserve*/);
        new AlertDialog.Builder(ctx)
            .setTitle(R.string.confirm_unreserve_title)
            .setMessage(ctx.getString(R.string.confirm_unreserve, file.getName(), reservedBy.getName()))
            .setPositiveButton(R.string.confirm_unreserve_button, new GenericTaskConfirmationListener(task, AsyncTask.THREAD_POOL_EXECUTOR))
            .setNegativeButton(R.string.button_cancel, null)
            .show();
      }
    }
  }
}
