/*
 * Background task that creates a conversation on a Documents file or folder, reloads that item and
 * returns both in an ItemConversationCreatedEvent. The error string resource is handed to
 * SyncClientAsyncTask. createAndExecuteTask builds a task and starts it with executeConcurrent.
 */
package com.oracle.ccs.documents.android.item;

import com.oracle.ccs.documents.android.api.SyncClientAsyncTask;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.webcenter.cloud.documents.android.R;

import oracle.webcenter.sync.client.ItemsService;
import oracle.webcenter.sync.client.SyncClient;
import oracle.webcenter.sync.data.Conversation;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.ResourceId;
import oracle.webcenter.sync.exception.SyncException;
import oracle.webcenter.sync.impl.IdMapper;

import org.apache.commons.lang3.StringUtils;

public class CreateItemConversationTask extends SyncClientAsyncTask<ItemConversationCreatedEvent> {
	
	public static void createAndExecuteTask(ResourceId resourceId, String conversationName) {
		new CreateItemConversationTask(resourceId, conversationName).executeConcurrent();
	}
	
	private final ResourceId resourceId;
	private final String conversationName;
	
	public CreateItemConversationTask(final ResourceId resourceId, final String conversationName) {
		super(R.string.create_conversation_error);
		this.resourceId = resourceId;
		this.conversationName = conversationName;
	}
	
	@Override
	protected ItemConversationCreatedEvent performOperation() throws SyncException {
		final SyncClient client = SyncClientManager.getClient(resourceId.serverAccountId);
		final Conversation conversation = client.getConversationService().createConversation(resourceId.id, conversationName);
		// A null or blank id from the server becomes 0 instead of reaching parseLong. A non-blank
		// id that is not numeric still throws NumberFormatException.
		long conversationId = StringUtils.stripToNull(conversation.getId()) != null ? Long.parseLong(conversation.getId()) : 0;
		final ItemsService itemsService = client.getItemsService();
		final Item item;
		// IdMapper decides whether the id names a file; any other id is fetched as a folder.
		if (IdMapper.isFileId(resourceId.id)) {
			item = itemsService.getFile(resourceId.id);
		} else {
			item = itemsService.getFolder(resourceId.id);
		}
		
		// The new id is written only when the fetched item has none, meaning zero or negative; for
		// example, an item still reporting 0 gets the new id. An existing positive id is kept.
		if (item.getConversationId() <= 0) {
			item.setConversationId(conversationId);
		}
		
		return new ItemConversationCreatedEvent(resourceId, conversation, item);
	}

}
