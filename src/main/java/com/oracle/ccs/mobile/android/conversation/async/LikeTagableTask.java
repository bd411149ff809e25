/*
 * Likes or unlikes one object on the server, with the choice fixed at construction by a flag.
 * doInBackground makes a single like or unlike call and returns SUCCESS, or FAIL on any exception.
 * The constructor takes no callback, so failures are only logged, using the localized like or
 * unlike error text as the log message.
 */
package com.oracle.ccs.mobile.android.conversation.async;

import android.content.Context;

import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.async.PooledAsyncTask;
import com.oracle.ccs.mobile.android.async.ResultType;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.logging.Level;
import java.util.logging.Logger;

import welvatec.common.modules.like.XLikeModule;
import welvatec.core.api.XAPI;
import welvatec.core.id.XObjectID;

/**
 * A task to like or unlike taggable.
 */
public final class LikeTagableTask extends PooledAsyncTask<Void, Void, ResultType>
{
	private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

	/**
	 * Constructs a new <code>LikeTagableTask</code>.
	 * @param chatId the tagable id
	 * @param bLike <code>true</code> to like, <code>false</code> to unlike
	 */
	public LikeTagableTask(XObjectID chatId, boolean bLike)
	{
		m_chatId = chatId;
		m_bLike = bLike;
	}

	@Override
	protected ResultType doInBackground(Void... params)
	{
		ResultType result = ResultType.SUCCESS;
		try
		{
			final XAPI api = Welvatec.getAPI();
			if (m_bLike)
			{
				api.call(XLikeModule.Server.class).like(m_chatId);
			}
			else
			{
				api.call(XLikeModule.Server.class).unlike(m_chatId);
			}
		}
		catch (Exception e)
		{
			// Do not report errors by using onExecuteFail.
			result = ResultType.FAIL;
			// The same flag that chose the call picks the error text, so a failed unlike logs the
			// remove message.
			final int resourceId = (m_bLike == true) ? R.string.error_chat_like_add : R.string.error_chat_like_remove;
	    final Context context = GlobalContext.getContext();
			// The message is resolved through the global context because the task holds no Context
			// of its own.
			s_logger.log(Level.SEVERE, context.getString(resourceId), e);
		}
		return result;
	}

	private final XObjectID   m_chatId;
	private final boolean m_bLike;
}
