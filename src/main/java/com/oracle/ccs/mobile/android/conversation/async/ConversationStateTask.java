/*
 * Opens or closes a conversation on the server and mirrors the new state in the local conversation
 * store. The constructor takes the conversation id and its current ConversationState.
 * doInBackground receives the target server state and sends it. It then recomputes the local state
 * with ConversationState.setOpenOrClosed and writes that state through ConversationProvider.
 * getCallbackExtras hands the state held in the field to the callback.
 */
package com.oracle.ccs.mobile.android.conversation.async;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

import com.oracle.ccs.mobile.ConversationState;
import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.async.AsyncCallbackTask;
import com.oracle.ccs.mobile.android.async.IAsyncTaskCallback;
import com.oracle.ccs.mobile.android.contentprovider.conversation.ConversationProvider;
import com.oracle.webcenter.cloud.documents.android.R;

import welvatec.common.modules.conversation.XConversationModule;
import welvatec.common.modules.conversation.enums.XConversationState;
import welvatec.core.api.XAPI;
import welvatec.core.id.XObjectID;

/**
 * Changes the conversation state to be open or closed.
 */
public final class ConversationStateTask extends AsyncCallbackTask<XConversationState, Void, Void>
{
	/**
	 * Constructs a new <code>ConversationStateTask</code>.
	 * @param callback the callback for this task
	 */
	public ConversationStateTask(IAsyncTaskCallback callback, long lConversationId, ConversationState eConverstationState)
	{
		super(callback, R.id.osn_callback_id_asynctask_conversation_open_closed);

		m_lConversationId    = lConversationId;
		m_conversationState  = eConverstationState;
	}

	@Override
	protected Void doInBackground(XConversationState... params)
	{
		// open or close
		final XConversationState newState  = params[0];

		try
		{
			final XAPI api = Welvatec.getAPI();
			final XConversationModule.Server serverModule =api.call(XConversationModule.Server.class);
			serverModule.setConversationState(XObjectID.valueOf(m_lConversationId), newState, "");

			// The local state is recomputed only after the server call returns, so a failed call
			// leaves the constructor's state in the field.
			m_conversationState = ConversationState.setOpenOrClosed(m_conversationState, newState.isOpen());

			// save state in db
			final ConversationProvider provider = ConversationProvider.INSTANCE;
			final Context context = GlobalContext.getContext();
			final ContentResolver resolver = context.getContentResolver();
			// If the server call succeeds but this database update throws, the exception still
			// reaches onExecuteFail. At that point the field already holds the new state.
			provider.updateConversationForState(resolver, m_lConversationId, m_conversationState);
		}
		catch (Exception e)
		{
			onExecuteFail(e, R.string.error_conversation_state_change);
		}
		return null;
	}

	@Override
	protected Bundle getCallbackExtras()
	{
		final Bundle bundle = new Bundle();
		// The callback receives whatever state the field holds, whether or not the change
		// succeeded.
		bundle.putSerializable("osn.intent.conversation.calculated_state", m_conversationState);
		return bundle;
	}

	private long              m_lConversationId;
	private ConversationState m_conversationState;
}
