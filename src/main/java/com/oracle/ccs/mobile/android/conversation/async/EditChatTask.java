/*
 * Replaces the text of an existing chat on the server. doInBackground reads the chat id and new
 * text from the first Bundle and sends them in one editChat call, passing null as the third
 * argument. Any exception from the call goes to onExecuteFail with the edit error message.
 */
package com.oracle.ccs.mobile.android.conversation.async;

import android.os.Bundle;

import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.async.AsyncCallbackTask;
import com.oracle.ccs.mobile.android.async.IAsyncTaskCallback;
import com.oracle.webcenter.cloud.documents.android.R;

import welvatec.common.modules.chat.XChatModule;
import welvatec.core.api.XAPI;
import welvatec.core.id.XObjectID;

/**
 * Edits a post.
 */
public final class EditChatTask extends AsyncCallbackTask<Bundle, Void, Void>
{
	public EditChatTask(IAsyncTaskCallback callback)
	{
		super(callback, R.id.osn_callback_id_asynctask_edit_post);
	}

	@Override
	protected Void doInBackground(Bundle... params)
	{
		final Bundle extras = params[0];
		// A missing chat id reads as 0 and is still sent to the server.
		final long lChatId = extras.getLong("osn.intent.chat.id");
		final String strMessage = extras.getString("osn.intent.chat.text");
		final XObjectID chatId = XObjectID.valueOf(lChatId);

		try
		{
			final XAPI api = Welvatec.getAPI();
			final XChatModule.Server serverModule = api.call(XChatModule.Server.class);
			serverModule.editChat(chatId, strMessage, null);
		}
		catch (Exception e)
		{
			onExecuteFail(e, R.string.error_chat_edit);
		}
		return null;
	}
}
