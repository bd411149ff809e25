/*
 * Looks up, in the background, the conversation associated with an asset id. doInBackground reads
 * the asset id from the first parameter and calls getConversationId, keeping the numeric id in a
 * field. getCallbackExtras then sends that number to the callback.
 */
package com.oracle.ccs.documents.android.item;

import android.os.Bundle;

import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.async.AsyncCallbackTask;
import com.oracle.ccs.mobile.android.async.IAsyncTaskCallback;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import welvatec.common.modules.conversation.XConversationModule;
import welvatec.core.api.XAPI;
import welvatec.core.id.XObjectID;

/**
 * Worker thread to handle "get associated conversations for asset" API
 */
public class GetAssetConversationsTask extends AsyncCallbackTask<String, Void, XObjectID>{


	/**
	 * Stays -1 when no conversation is found or the lookup fails, so the callback bundle then
	 * carries -1.
	 */
	long m_conversationId = -1L;

	public GetAssetConversationsTask(){
		super(null, R.id.osn_callback_id_asynctask_get_associated_conversations);
	}

	public GetAssetConversationsTask(IAsyncTaskCallback callback){
		super(callback, R.id.osn_callback_id_asynctask_get_associated_conversations);
	}

	@Override
	protected XObjectID doInBackground(String... params) {
		
		// Only the first parameter is read; any further parameters are ignored.
		XObjectID conversationId = getConversationId(params[0]);
		
		if (conversationId != null){
			m_conversationId = conversationId.toLong();
		}
		
		return conversationId;
		
	}

	public XObjectID getConversationId(String assetId){

		XObjectID objId = null;

		try{

			XAPI api = Welvatec.getAPI();

			// Without an API instance the lookup is skipped and null is returned.
			if(api == null){
				s_logger.severe("[conv] api is null when Attempting to get conversation for asset:" + assetId);
				return null;
			}

			List<String> assetIds = new ArrayList<String>();
			assetIds.add(assetId);
			// The server call takes a list of ids; a one-element list is sent and the result map
			// is then read by the same asset id.
			Map<String, XObjectID> convIdMap = api.call(XConversationModule.Server.class).getAssociatedConversationIDs(assetIds);

			if(convIdMap != null)
				objId = convIdMap.get(assetId);

			if(objId != null){
				s_logger.log(Level.INFO, "[conv]Retrieved conversation id for asset using its ID = "+assetId +", conversationId = "+objId.toLong());
			}

		}
		catch (Exception e){
			// Any exception is logged and swallowed, leaving objId null.
			s_logger.log(Level.SEVERE, "[conv]Unable to get associated conversation for asset",e);
		}

		return objId;
	}
	
	
	@Override
	protected Bundle getCallbackExtras() {
		Bundle data = new Bundle();
		// The callback reads the conversation id from this key; the value is -1 when none was
		// found.
		data.putLong("osn.intent.conversation.id", m_conversationId);
		return data;
	}	

}
