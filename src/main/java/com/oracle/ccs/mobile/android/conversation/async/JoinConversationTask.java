/*
 * Joins a discoverable conversation whose id is passed as the task's first parameter, using one
 * server call. doInBackground returns true when the call completes. It returns false after
 * reporting the exception through onExecuteFail.
 */
package com.oracle.ccs.mobile.android.conversation.async;

import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.async.AsyncCallbackTask;
import com.oracle.ccs.mobile.android.async.IAsyncTaskCallback;
import com.oracle.webcenter.cloud.documents.android.R;

import welvatec.common.modules.conversation.XConversationModule;
import welvatec.core.api.XAPI;
import welvatec.core.id.XObjectID;

/**
 * Joins a public conversation.
 */
public final class JoinConversationTask extends AsyncCallbackTask<Long, Void, Boolean>
{
	/**
	 * Constructs a new <code>JoinConversationTask</code>.
	 * @param callback the callback for this task
	 */
	public JoinConversationTask(IAsyncTaskCallback callback)
	{
		super(callback, R.id.osn_callback_id_asynctask_join_conversation);
	}

	@Override
	protected Boolean doInBackground(Long... params)
	{
		boolean result = true;
		// Unboxing params[0] means a null Long throws before the try block, so that case is never
		// reported through onExecuteFail.
		long lObjectId = params[0];
		try
		{
			final XAPI api = Welvatec.getAPI();
			final XConversationModule.Server serverModule = api.call(XConversationModule.Server.class);
			serverModule.joinDiscoverableConversation(XObjectID.valueOf(lObjectId));
		}
		catch (Exception e)
		{
			result = false;
			onExecuteFail(e, R.string.error_conversation_join_public);
		}

		return result;
	}
}
