package com.oracle.ccs.mobile.android.conversation.async;

import android.os.Bundle;

import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.async.AsyncCallbackTask;
import com.oracle.ccs.mobile.android.async.IAsyncTaskCallback;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.logging.Level;

import welvatec.common.modules.chat.XChatModule;
import welvatec.common.modules.chat.infos.XChatReadInfo;
import welvatec.core.api.XAPI;
import welvatec.core.id.XObjectID;

/**
 * A task to refresh the list of read chats in an existing conversation
 */
public final class ChatsReadRetrievalTask extends AsyncCallbackTask<Long, Void, XChatReadInfo>
{
	/**
	 * Constructs a new <code>ChatsReadRetrievalTask</code>.
	 * @param callback the callback for this task
	 */
	public ChatsReadRetrievalTask(IAsyncTaskCallback callback)
	{
		super(callback, R.id.osn_callback_id_asynctask_chats_read_retrieval);
		m_readInfo    = null;
	}

	@Override
	protected XChatReadInfo doInBackground(Long... params)
	{
		long lOSNId = params[0];
		try
		{
			XAPI api = Welvatec.getAPI();
			// The result is kept in a field as well as returned because getCallbackExtras builds
			// the callback bundle from it.
			m_readInfo = api.call(XChatModule.Server.class).getChatsRead(XObjectID.valueOf(lOSNId));
		}
		catch (Exception e)
		{
			// Do not report errors by using onExecuteFail.
			// Do not bother users with messages.
			s_logger.log(Level.SEVERE, "Unable to refresh the list of read chats for this conversation", e);
		}
		// Stays null when the call fails, and the callback then receives null under the same key.
		return m_readInfo;
	}

	/**
	 * Gets a bundle of data to send to the callback
	 * @return a bundle of data to send to the callback
	 */
	@Override
	protected Bundle getCallbackExtras()
	{
		Bundle bundle = new Bundle();
		// The callback reads the read-chat info from this key. It may be null.
		bundle.putSerializable("osn.intent.conversation.chats.read", m_readInfo);
		return bundle;
	}

	private XChatReadInfo         m_readInfo;
}
