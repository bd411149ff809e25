/*
 * Applies the difference between an old and a new comma-separated tag string in the background. It
 * then returns a TagsUpdatedEvent holding the original item and a freshly fetched copy.
 * Utils.determineIdsToAddAndRemove yields the tags to add at index 0 and those to remove at index
 * 1. Items of type "asset" get both lists in one asset repository call; every other item goes
 * through the items service. There, one call adds the joined tags and then each removal is a
 * separate call. errorMsg is shared with handle: after failed removals it names them, and handle
 * reports it instead of the default error.
 */
package com.oracle.ccs.documents.android.item;

import com.oracle.ccs.documents.android.ContentApplication;
import com.oracle.ccs.documents.android.api.SyncAsyncTaskFailure;
import com.oracle.ccs.documents.android.api.SyncClientAsyncTask;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.util.Utils;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.ArrayList;

import oracle.webcenter.sync.client.AssetRepositoryService;
import oracle.webcenter.sync.client.ItemsService;
import oracle.webcenter.sync.data.Asset;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.exception.SyncException;

import org.apache.commons.lang3.StringUtils;

/**
 * An asynchronous task that modifies the tags.
 */
public final class TagsModifyTask extends SyncClientAsyncTask<TagsUpdatedEvent> {

	private final String oldTags;
	private final String newTags;
	private final Item item;
	private final String DELIMITER = ",";
	/**
	 * Stays empty unless a tag removal fails; while empty, handle uses the default failure.
	 */
	private String errorMsg = "";


	private TagsModifyTask(Item item, String oldTags, String newTags) {
		super(R.string.item_tag_modify_default_error);
		this.item = item;
		this.oldTags = oldTags;
		this.newTags = newTags;
	}

	public static void createAndExecute(Item item, String oldTags,
			String newTags) {
		new TagsModifyTask(item, oldTags, newTags).executeConcurrent();
	}

	protected TagsUpdatedEvent performOperation() throws SyncException {

		ArrayList<String>[] idsAddRemove = Utils.determineIdsToAddAndRemove(oldTags, newTags);
		final ArrayList<String> tagsAdd = idsAddRemove[0];
		final ArrayList<String> tagsRemove = idsAddRemove[1];

		// Only "asset" uses the asset repository here; "content_item" and everything else go to
		// the items service.
		if("asset".equals(item.getType())){
			return performOperationAR(tagsRemove, tagsAdd);
		} else {
			return performOperationDAM(tagsRemove, tagsAdd);
		}
	}

	private TagsUpdatedEvent performOperationDAM(final ArrayList<String> tagsRemove, final ArrayList<String> tagsAdd) {
		ItemsService itemsService = SyncClientManager.getClient(item.getServerAccountId()).getItemsService();
		if (!tagsAdd.isEmpty()) {
			// All new tags go in one call, for example ["a","b"] is sent as "a,b". Additions are
			// made before any removal.
			String tagsToAdd = StringUtils.join(tagsAdd.toArray(new String[tagsAdd.size()]), DELIMITER);
			itemsService.addTag(item.getResolvedId(), tagsToAdd);
		}
		if (!tagsRemove.isEmpty()) {
			Throwable t = null;
			String failedTagsListStr = "";
			// Each removal is tried on its own, so one failing tag does not stop the rest; failed
			// tags are collected with trailing commas.
			for (String tag : tagsRemove) {
				try {
					itemsService.removeTag(item.getResolvedId(), tag);
				} catch (SyncException se) {
					t = se;
					failedTagsListStr += tag;
					failedTagsListStr += DELIMITER;
				}
			}
			if(!failedTagsListStr.isEmpty()){
				// Drops the final comma, for example "x,y," becomes "x,y".
				failedTagsListStr = failedTagsListStr.substring(0, failedTagsListStr.length() - 1);
				errorMsg = ContentApplication.appCtx()
					.getString(R.string.item_tag_remove_error, failedTagsListStr);
				// Rethrows the last caught exception only after errorMsg is set, so handle can
				// report the failed tags.
				throw (SyncException) t;
			}
		
		}
		// Re-reads the item so the event carries the server's state after the change, using the
		// file or folder lookup as appropriate.
		Item updatedItem;
		if(item.isFile()){
			updatedItem = itemsService.getFile(item.getResolvedId());
		} else {
			updatedItem = itemsService.getFolder(item.getResolvedId());
		}
		return new TagsUpdatedEvent(item, updatedItem);
	}

	private TagsUpdatedEvent performOperationAR(final ArrayList<String> tagsRemove,  final ArrayList<String> tagsAdd) {

		final AssetRepositoryService assetRepositoryService = SyncClientManager.getClient(item.getServerAccountId()).getAssetRepositoryService();

		// Both lists are joined even when empty; an empty list gives "".
		String tagsToAdd = StringUtils.join(tagsAdd, DELIMITER);
		String tagsToRemove = StringUtils.join(tagsRemove, DELIMITER);
		assetRepositoryService.updateAssetTags(item.getId(), tagsToAdd, tagsToRemove);

		// Re-reads the asset by item id after the update so the event reflects the new tags.
		Asset updatedAsset = assetRepositoryService.getAssetInfo(item.getId());
		return new TagsUpdatedEvent(item, updatedAsset);
	}

	@Override
	protected SyncAsyncTaskFailure handle(SyncException t) {
		// Only the DAM removal-failure path fills errorMsg; otherwise the base class builds the
		// failure.
		if (!errorMsg.isEmpty()) {
			return new SyncAsyncTaskFailure(errorMsg, t);
		} else {
			return super.handle(t);
		}
	}
}
