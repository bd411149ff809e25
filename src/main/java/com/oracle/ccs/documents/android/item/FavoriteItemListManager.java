/*
 * Lists the user's favorites for one server account. It points the base list manager at a fixed
 * pseudo-folder id and answers its item requests from the favorites service.
 */
package com.oracle.ccs.documents.android.item;

import android.content.Context;

import com.oracle.ccs.documents.android.api.SyncClientManager;

import oracle.webcenter.sync.client.FolderBrowseRequest;
import oracle.webcenter.sync.data.ItemList;
import oracle.webcenter.sync.data.ResourceId;
import oracle.webcenter.sync.exception.SyncException;

/**
 * Specialized {@link AbstractItemListManager} to load the user's favorites.
 *
 */
public final class FavoriteItemListManager extends AbstractItemListManager
{
    /**
     * Combined with the account id, this fixed id forms the ResourceId that the base class uses.
     */
    public static final String FAVORITES_ID = "athena-favorites-folder-id";
    public FavoriteItemListManager(Context c, String serverAccountId)
    {
        super(c, new ResourceId(serverAccountId, FAVORITES_ID));
    }

    @Override
    protected ItemList executeGetItemsRequest(FolderBrowseRequest frequest) throws SyncException
    {
        return SyncClientManager.getClient(getAccountId()).getFavoritesService().getFavorites(frequest);
    }
}
