/*
 * Loads a folder's items for the base list manager. Three special ids are served by the
 * personal-items call. Any other folder gets a request flag cleared and a warning shown before the
 * folder-items call. Either way, the favorites service marks favorites on the returned items
 * before they are returned.
 */
package com.oracle.ccs.documents.android.item;

import android.content.Context;

import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.preview.FilePreviewFragmentContainer;
import com.oracle.ccs.mobile.android.log.LogCategory;

import java.util.logging.Logger;

import oracle.webcenter.sync.client.FolderBrowseRequest;
import oracle.webcenter.sync.client.ItemsService;
import oracle.webcenter.sync.client.SyncClient;
import oracle.webcenter.sync.data.ItemList;
import oracle.webcenter.sync.data.ResourceId;
import oracle.webcenter.sync.exception.SyncException;

/**
 * Specialized {@link AbstractItemListManager} to load personal and other folder-based locations.
 *
 */
public final class FolderItemListManager extends AbstractItemListManager
{
	private static final Logger s_logger = Logger.getLogger(LogCategory.PERF.getCategory());
	
	/**
	 * Writes to the performance log category at warning level with a "[file]" prefix.
	 */
	public static void log(String log){
		s_logger.warning("[file]"+log);
	}
	
    public FolderItemListManager(Context c, ResourceId folderid)
    {
        super(c, folderid);
    }

    @Override
    protected ItemList executeGetItemsRequest(FolderBrowseRequest frequest) throws SyncException
    {
        final SyncClient client = SyncClientManager.getClient(getAccountId());
        final ItemList itemList;
        final ItemsService itemService = client.getItemsService();

        String folderId = getFolderResourceId().id;
	
        // Exact, case-sensitive match on the three special ids; every other id, including real
        // folder ids, takes the else branch.
        if (folderId.equals("@cloudHome") || folderId.equals("@me") || folderId.equals("@sharedWithMe")) {
        	itemList = itemService.getPersonalItems(frequest);
        }
        else {
        	// This changes the caller's request object, so the cleared flag stays set on it after
        	// this call.
        	frequest.addDAMFrameworkByDefault = false;
        	FilePreviewFragmentContainer.showExternalAccessWarning();
        	itemList = itemService.getFolderItems(frequest);
        }
                
        // Marking runs on the fetched list in place, before it is handed to the base class.
        client.getFavoritesService().markFavorites(itemList.getItems());
        return itemList;
    }

}
