/*
 * Removes the caller's own membership from a conversation on the server and reports the outcome as
 * a ResultType. The conversation id is fixed at construction. doInBackground makes one call to the
 * conversation server module and returns SUCCESS, or FAIL after passing the exception to
 * onExecuteFail.
 */
package com.oracle.ccs.mobile.android.conversation.async;

import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.async.AsyncCallbackTask;
import com.oracle.ccs.mobile.android.async.IAsyncTaskCallback;
import com.oracle.ccs.mobile.android.async.ResultType;
import com.oracle.webcenter.cloud.documents.android.R;

import welvatec.common.modules.conversation.XConversationModule;
import welvatec.core.api.XAPI;
import welvatec.core.id.XObjectID;

/**
 * Discards a conversation.
 */
public final class DiscardConversationTask extends AsyncCallbackTask<Void, Void, ResultType>
{
	/**
	 * Constructs a new <code>DiscardConversationTask</code>.
	 * @param callback the callback for this task
	 */
	public DiscardConversationTask(IAsyncTaskCallback callback, long lConverastionId)
	{
		super(callback, R.id.osn_callback_id_asynctask_discard_conversation);

		m_lConverastionId = lConverastionId;
	}

	@Override
	protected ResultType doInBackground(Void... params)
	{
		ResultType result = ResultType.SUCCESS;
		try
		{
			final XAPI api = Welvatec.getAPI();
			final XConversationModule.Server serverModule = api.call(XConversationModule.Server.class);
			serverModule.removeSelfFromConversation(XObjectID.valueOf(m_lConverastionId));
		}
		catch (Exception e)
		{
			// Only an exception from the API lookup or the removal call turns the result into
			// FAIL.
			result = ResultType.FAIL;
			onExecuteFail(e, R.string.error_conversation_join_public);
		}

		return result;
	}

	/**
	 * The field is final and set once in the constructor, so each task instance serves exactly one
	 * conversation.
	 */
	private final long m_lConverastionId;
}
