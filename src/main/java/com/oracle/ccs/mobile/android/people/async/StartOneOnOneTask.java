/*
 * Opens the signed-in user's one-on-one conversation with another user, or a new one if none
 * exists yet. doInBackground fills in whichever of member id and display name is missing: it looks
 * the user up by login name when no id was given, or fetches the display name when only an id was
 * given. It then asks the wall module for an existing one-on-one conversation. onPostExecute posts
 * UnableToStart1On1Event on failure, or else starts a conversation-detail screen, either for a new
 * conversation (id -1L) or for the existing one.
 */
package com.oracle.ccs.mobile.android.people.async;

import android.content.Context;
import android.content.Intent;

import com.oracle.ccs.documents.android.async.BusProvider;
import com.oracle.ccs.mobile.ObjectType;
import com.oracle.ccs.mobile.android.application.OSNIntentGenerator;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.async.PooledAsyncTask;
import com.oracle.ccs.mobile.android.log.LogCategory;

import java.util.logging.Level;
import java.util.logging.Logger;

import welvatec.common.modules.conversation.infos.XConversationGetInfo;
import welvatec.common.modules.user.XUserModule;
import welvatec.common.modules.user.infos.XUserInfo;
import welvatec.common.modules.user.infos.XUserSearchInfo;
import welvatec.common.modules.wall.XWallModule;
import welvatec.core.api.XAPI;
import welvatec.core.id.XObjectID;

/**
 * Asynchronous task for starting/opening a one on one conversation.
 */
public class StartOneOnOneTask extends PooledAsyncTask<Void, Void, XConversationGetInfo>
{
    protected static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());
	private Context m_context;
	private XObjectID m_memberId;
	private String m_userName;
	private String m_loginName;
	/**
	 * Needed because a failure and "no existing conversation" both leave the result null;
	 * onPostExecute tells them apart by this flag.
	 */
	private boolean m_failed = false;

	/**
	 * The login name doubles as the display name until a later lookup would replace it.
	 */
	public StartOneOnOneTask(Context context, String loginName)
	{
		m_context = context;
		m_memberId = null;
		m_userName = loginName;
		m_loginName = loginName;
	}
	
	public StartOneOnOneTask(Context context, String loginName, String displayName)
	{
		m_context = context;
		m_memberId = null;
		m_userName = displayName;
		m_loginName = loginName;
	}

	public StartOneOnOneTask(Context context, XObjectID memberID)
	{
		m_context = context;
		m_memberId = memberID;
		m_userName = null;
		m_loginName = null;
	}
	
	/**
	 * The display name is also stored as the login name, but m_loginName is only read when
	 * m_memberId is null.
	 */
	public StartOneOnOneTask(Context context, XObjectID memberID, String displayName)
	{
		m_context = context;
		m_memberId = memberID;
		m_userName = displayName;
		m_loginName = displayName;
	}

	@Override
	protected XConversationGetInfo doInBackground(Void... params)
	{		
		XConversationGetInfo result = null;
		try
		{
			XAPI api = Welvatec.getAPI();
			XUserSearchInfo userInfo = null;
			
			// Name lookup path: a null user sets the failure flag and stops. Otherwise m_memberId
			// is filled in, so the conversation query and onPostExecute can use it.
			if (m_memberId == null)
			{
				userInfo = api.call(XUserModule.Server.class).getUserByNameEx(m_loginName);
				if (userInfo == null)
				{
				    m_failed = true;
				    s_logger.log(Level.SEVERE, "Unable to retrieve user for " + m_loginName);
	                return null;
				}
				m_memberId = userInfo.ID;
			}
			else if (m_userName == null)
			{
			    XUserInfo user = api.call(XUserModule.Server.class).getUser(m_memberId);
			    m_userName = user.DisplayName;
			}
			
			// A null result here, with m_failed still false, leads onPostExecute to open a new
			// conversation.
			result = api.call(XWallModule.Server.class).getMyOneOnOneConversationIfExists(m_memberId);
		}
		catch (Exception e)
		{
			// An exception marks the task as failed, so onPostExecute does not treat it as "no
			// existing conversation".
			m_failed = true;
			s_logger.log(Level.SEVERE, "Unable to retrieve the 1:1", e);
		}
		
		return result;
	}
	
	@Override
	protected void onPostExecute(XConversationGetInfo result)
	{
		if (m_failed)
		{
			// Listeners on the event bus get UnableToStart1On1Event when the user lookup by
			// name found nobody or a server call failed.
			BusProvider.eventBus().post(new UnableToStart1On1Event());
		}
		else if (result == null)
		{
			// For a new conversation the id passed is -1L with the ONE_ON_ONE type. The peer's
			// name goes in as both person and conversation name, together with the resolved member
			// id.
			Intent intent = OSNIntentGenerator.buildIntentForConversationDetail(-1L, ObjectType.ONE_ON_ONE);
			intent.putExtra("osn.intent.person.name", m_userName);
			intent.putExtra("osn.intent.conversation.name", m_userName);
			intent.putExtra("osn.intent.person.id", m_memberId.toLong());
			intent.putExtra("osn.intent.conversation.type", ObjectType.ONE_ON_ONE.toString());
			m_context.startActivity(intent);
			// Clearing m_context drops the task's reference to the Context once the screen has
			// been started.
			m_context = null;
		}
		else
		{
			// An existing conversation builds its intent from the returned info; only the type
			// extra is added here.
			Intent intent = OSNIntentGenerator.buildIntentForConversationDetail(result);
			intent.putExtra("osn.intent.conversation.type", ObjectType.ONE_ON_ONE.toString());
			m_context.startActivity(intent);
			m_context = null;
		}
	}
	
	/**
	 * Carries no data; listeners react to the event's type alone.
	 */
	public static class UnableToStart1On1Event {}
	
}
