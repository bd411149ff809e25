/*
 * Fetches an item's tags in the background as one comma-separated string and wraps it with the
 * item in a TagsFetchedEvent. createAndExecute sets the request context before running the task
 * concurrently. performOperation sends "asset" and "content_item" types to the asset repository
 * service, keyed by item id. All other items go to the items service, keyed by resolved id. Only
 * the items-service result is re-sorted.
 */
package com.oracle.ccs.documents.android.item;

import android.text.TextUtils;

import com.oracle.ccs.documents.android.api.SyncClientAsyncTask;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.Arrays;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.exception.SyncException;

/**
 * An asynchronous task that fetches the tags.
 */
public final class TagsFetchTask extends SyncClientAsyncTask<TagsFetchedEvent> {

	private final Item item;

	public static void createAndExecute(Item item, RequestContext reqCtx){
		TagsFetchTask task = new TagsFetchTask(item);
		task.setRequestContext(reqCtx);
		task.executeConcurrent();
	}

	private TagsFetchTask(Item item){
		// String resource the base task uses as its default error message.
		super(R.string.item_tag_fetch_default_error);
		this.item = item;
	}

	protected TagsFetchedEvent performOperation() throws SyncException {

		String type = item.getType();
		if("asset".equals(type) || "content_item".equals(type)) {
			return performOperationAR();
		} else {
			return performOperationItems();
		}
	}

	private TagsFetchedEvent performOperationItems() throws SyncException {
		String tags = SyncClientManager.getClient(item.getServerAccountId())
			.getItemsService().getItemTags(item.getResolvedId());

		// A null or empty result skips sorting and is passed on as is.
		if(tags != null && !tags.isEmpty()) {
			String[] tagArr = tags.split(",");
			// Example: "beta,Alpha,gamma" becomes "Alpha,beta,gamma", because case is ignored.
			Arrays.sort(tagArr, String.CASE_INSENSITIVE_ORDER); // display tags in sorted order
			tags = TextUtils.join(",",tagArr);
		}
		return new TagsFetchedEvent(item, tags);
	}

	private TagsFetchedEvent performOperationAR() throws SyncException {

		// Asset tags come back in server order, looked up by item id rather than resolved id.
		String tags = SyncClientManager.getClient(item.getServerAccountId())
			.getAssetRepositoryService().getAssetTags(item.getId());

		return new TagsFetchedEvent(item, tags);
	}
}
