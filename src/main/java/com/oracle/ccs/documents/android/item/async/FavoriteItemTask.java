/*
 * Adds a list of items to the user's favorites or removes them, in one server call. It then sets
 * each item's local favorite flag to match and returns an ItemFavoritedEvent. The favorite and
 * unfavorite entry points create and start the task with the direction fixed, and that direction
 * also picks the add or remove form of every error message. After a successful run, a count task
 * is started to refresh the favorites total.
 */
package com.oracle.ccs.documents.android.item.async;

import com.oracle.ccs.documents.android.api.SyncAsyncTaskFailure;
import com.oracle.ccs.documents.android.api.SyncClientAsyncTask;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.dashboard.GetNumDocsFavoritesTask;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.List;

import oracle.webcenter.sync.client.FavoritesService;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.Resource;
import oracle.webcenter.sync.exception.AccessDeniedException;
import oracle.webcenter.sync.exception.ResourceIsInTrashException;
import oracle.webcenter.sync.exception.ResourceNotFoundException;
import oracle.webcenter.sync.exception.SyncException;

/**
 * Async task that sets or unsets item as favorite.
 */
public final class FavoriteItemTask extends SyncClientAsyncTask<ItemFavoritedEvent> {
    private final List<Item> items;
    private final boolean favorite;

    public static void favorite(List<Item> items) {
        new FavoriteItemTask(items, true).executeConcurrent();
    }
    
    public static void unfavorite(List<Item> items) {
        new FavoriteItemTask(items, false).executeConcurrent();
    }
    
    private FavoriteItemTask(List<Item> items, boolean favorite) {
        // The generic error message follows the direction of the change; for example, favorite
        // false gives favorites_remove_error_generic.
        super(favorite ? R.string.favorites_add_error_generic : R.string.favorites_remove_error_generic);
        this.items = items;
        this.favorite = favorite;
    }
 
    @Override
    protected ItemFavoritedEvent performOperation() throws SyncException {
        final FavoritesService favService = SyncClientManager.getClient(Resource.getAccountId(items)).getFavoritesService();
        final List<String> ids = Item.getResolvedIds(items);
        if (favorite) {
            favService.addFavorites(ids);
        } else {
            favService.removeFavorites(ids);
        }
        // Local flags change only after the server call returns; if that call throws, the items
        // keep their old state.
        for (Item item : items) {
            item.setFavorite(favorite);
        }

        return new ItemFavoritedEvent(items, favorite);
    }

    @Override
    protected SyncAsyncTaskFailure handle(SyncException exception) {
        // Each known exception picks the add or remove form of its message. For example, a
        // ResourceNotFoundException while unfavoriting gives
        // favorites_remove_error_item_not_exist, and any unlisted exception goes to the
        // superclass.
        int errorMessage;

        if (exception instanceof ResourceIsInTrashException) {
            errorMessage = favorite ? R.string.favorites_add_error_item_in_trash : R.string.favorites_remove_error_item_in_trash;
        } else if (exception instanceof ResourceNotFoundException) {
            errorMessage = favorite ? R.string.favorites_add_error_item_not_exist : R.string.favorites_remove_error_item_not_exist;
        } else if(exception instanceof AccessDeniedException) {
            errorMessage = favorite ? R.string.favorites_add_error_item_no_permission : R.string.favorites_remove_error_item_no_permission;
        } else {
            return super.handle(exception);
        }
        
        return new SyncAsyncTaskFailure(errorMessage, exception);
    }
    
    @Override
    protected void onPostExecuteSuccess(ItemFavoritedEvent res) {
        super.onPostExecuteSuccess(res);
        
        // Runs after the superclass success handling, so the favorites count is refreshed once the
        // change has completed.
        GetNumDocsFavoritesTask.createAndExecute();
    }
}
